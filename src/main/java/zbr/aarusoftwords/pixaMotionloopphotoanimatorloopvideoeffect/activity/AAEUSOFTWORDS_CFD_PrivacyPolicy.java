/*
 * Loads the page whose address is held in the privacy_policy string resource into a WebView with
 * JavaScript and built-in zoom enabled. Back always opens the start activity and closes this
 * screen.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;

public class AAEUSOFTWORDS_CFD_PrivacyPolicy extends AppCompatActivity {
    WebView wv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_inactivity_privacy_policy);
        wv = findViewById(R.id.wv);
        WebSettings webSettings = wv.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(getResources().getString(R.string.privacy_policy));
    }

    /**
     * Any WebViewClient that does not override loading keeps tapped links inside this WebView
     * instead of handing them to a browser.
     */
    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view,url);
        }
    }
    /**
     * super.onBackPressed already finishes this activity; the start activity is then opened
     * explicitly, so back never returns to whatever screen launched this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in=new Intent(AAEUSOFTWORDS_CFD_PrivacyPolicy.this,AAEUSOFTWORDS_CFD_StartActivity.class);
        startActivity(in);
        finish();
    }
}
