/*
 * Shows the terms page in a WebView, loading the URL stored as terms_url in the mainDelegate
 * preferences, with a spinner until the page finishes loading. The agree and cancel buttons finish
 * the screen and return RESULT_OK or RESULT_CANCELED to the caller. The button labels come from
 * Localize with the Login/Terms keys and fall back to the text in the layout.
 */
package me.mibenia.destinationservices.Login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;

public class TermsActivity extends AppCompatActivity {
    private static final String MAIN_DELEGATE = "mainDelegate";
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        final Typeface SLEEKL = Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisl.ttf");
        final Typeface SLEEKB = Typeface.createFromAsset(getAssets(),"fonts/weblysleekuisb.ttf");

        TextView decline_text = findViewById(R.id.decline_text);
        TextView agree_text = (TextView)findViewById(R.id.agree_text);

        String translated;
        // When no translation exists, the label keeps the text the layout gave it.
        translated = Localize.translate(this, "Login", "Terms", "cancelButton");
        if (translated == null) {
            translated = decline_text.getText().toString();
        }
        decline_text.setText(translated);

        translated = Localize.translate(this, "Login", "Terms", "agreeButton");
        if (translated == null) {
            translated = agree_text.getText().toString();
        }
        agree_text.setText(translated);

        decline_text.setTypeface(SLEEKL);
        decline_text.setTextSize(15);

        agree_text.setTypeface(SLEEKB);
        agree_text.setTextSize(15);

        // Cancel and agree buttons return their result to the caller
        Button cancelButton = findViewById(R.id.cancel_button);
        Button agreeButton = findViewById(R.id.agree_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();

                // Called right after finish so that the closing screen leaves with the slide_down
                // animation.
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();

                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });

        final CircularProgressView progress_view = (CircularProgressView)findViewById(R.id.progress_view);
        // The spinner runs from the start and is hidden only in onPageFinished.
        progress_view.startAnimation();
        progress_view.setVisibility(View.VISIBLE);

        WebView webView = (WebView)findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);

        SharedPreferences preferences = getSharedPreferences(MAIN_DELEGATE, PREFERENCE_MODE_PRIVATE);
        String terms_url = preferences.getString("terms_url", null);

        // With no stored URL the method returns early, so the page stays blank and the spinner
        // keeps turning; the buttons still work because their listeners are already set.
        if (terms_url == null) {
            return;
        }

        webView.loadUrl(terms_url);

        // This client is what stops and hides the spinner once the page has loaded.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){

                progress_view.stopAnimation();
                progress_view.setVisibility(View.GONE);
            }
        });
    }
}
