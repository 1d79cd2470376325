/*
 * Opens the URL given in the intent extras inside an embedded WebView. onCreate reads the stored
 * primary and secondary colours, applies them to the system bars, the toolbar and the loading
 * spinner, sets the title and subtitle extras on the toolbar, and starts loading. The
 * WebViewClient keeps followed links inside the view and hides the spinner when a page finishes
 * loading. The back key goes back through the page history first, and the up arrow closes the
 * screen directly.
 */
package me.mibenia.destinationservices.Viewers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import me.mibenia.destinationservices.R;

/**
 * Shows the page named by the "url" extra in a WebView, under a toolbar carrying the "title" and
 * "subtitle" extras (terms, support, vendor and bookings pages, agents' links, buy links).
 */
public class BrowserView extends AppCompatActivity {

    /**
     * SharedPreferences file holding the red, green and blue parts of both theme colours.
     */
    private static final String FWL_COLORS = "colors";

    /**
     * Filled by createPrimaryColor and createSecondaryColor; these must run before the values are
     * used below.
     */
    private int primary_color;
    private int secondary_color;

    private WebView webView;
    private CircularProgressView spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_view);

        // Runs first because the window and toolbar code below reads primary_color.
        createPrimaryColor();
        createSecondaryColor();

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(primary_color);
        }

        // Each value stays null when there are no extras or a key is absent.
        String url = null;
        String title = null;
        String subtitle = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            title = extras.getString("title");
            subtitle = extras.getString("subtitle");
        }

        Typeface SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        Typeface SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(SLEEKL);
        mTitle.setTextSize(16);
        // A null title or subtitle shows as empty text.
        mTitle.setText(title);

        TextView mSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        mSubtitle.setTypeface(SLEEKB);
        mSubtitle.setAlpha(0.6f);
        mSubtitle.setTextSize(12);
        mSubtitle.setText(subtitle);

        spinner = findViewById(R.id.spinner);
        spinner.setColor(secondary_color);

        webView = findViewById(R.id.webView);
        // JavaScript is turned on so that script-driven pages work.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view; the spinner runs until a page has finished.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, including links followed inside the view, so the
                // spinner stays hidden after the first page.
                spinner.stopAnimation();
                spinner.setVisibility(View.GONE);
            }
        });

        // With no URL nothing is loaded and the spinner is never started.
        if (url != null) {
            spinner.startAnimation();
            spinner.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen even when the WebView has history; only the back key
        // steps back through pages.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.slide_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history and closes the screen only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    /**
     * Reads the primary colour parts, each defaulting to 0, into an opaque colour.
     */
    private void createPrimaryColor() {
        SharedPreferences sharedPref = getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        primary_color = Color.argb(255, sharedPref.getInt("primary_r", 0),
                sharedPref.getInt("primary_g", 0), sharedPref.getInt("primary_b", 0));
    }

    /**
     * Same as the primary colour but from the secondary keys; the only user is the spinner.
     */
    private void createSecondaryColor() {
        SharedPreferences sharedPref = getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        secondary_color = Color.argb(255, sharedPref.getInt("secondary_r", 0),
                sharedPref.getInt("secondary_g", 0), sharedPref.getInt("secondary_b", 0));
    }
}
