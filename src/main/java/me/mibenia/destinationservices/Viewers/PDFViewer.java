/*
 * Shows a document whose URL comes in the url extra inside a WebView, through an embedded online
 * viewer, with a close button over it. onCreate reads the extra and, only when it is present,
 * shows the HUD and loads the viewer. The WebViewClient hides the HUD and fades in the close bar
 * when a page finishes. The back key steps back through the WebView's history before leaving the
 * activity.
 */
package me.mibenia.destinationservices.Viewers;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.R;

public class PDFViewer extends AppCompatActivity{

    private MibeniaHUD hud;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);

        final Bundle extras = getIntent().getExtras();
        String url = null;
        if (extras != null) {
            url = extras.getString("url");
        }

        final LinearLayout closeContainer = (LinearLayout) findViewById(R.id.closeContainer);
        ImageButton close = (ImageButton) findViewById(R.id.closeViewer);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Without a url nothing loads and webView stays null, leaving only the close button;
        // onKeyDown checks for that null.
        if (url != null) {
            showHUD();
            webView = (WebView) findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            // Uri.encode percent-escapes the document URL so its own ? and & characters stay
            // inside the viewer's url parameter.
            webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url));
            webView.setWebViewClient(new WebViewClient() {
                // Can run more than once per load; hideHUD only dismisses a dialog that is
                // showing, so later calls leave the HUD alone.
                public void onPageFinished(WebView view, String url) {
                    hideHUD();
                    AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 0.8f );
                    fadeIn.setDuration(500);
                    closeContainer.setAlpha(0.8f);
                    closeContainer.startAnimation(fadeIn);
                }
            });
        }
    }

    public void showHUD(){
        if(!isFinishing()){
            hud = new MibeniaHUD();
            hud.showDialog(PDFViewer.this);
        }
    }

    public void hideHUD(){
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back first walks the WebView history, returning to earlier pages before the activity
        // closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
