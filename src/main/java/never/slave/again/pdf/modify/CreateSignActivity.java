/*
 * Hosts the signature pad page in a WebView and gives its script a JavascriptInt named "Android",
 * through which the finished drawing comes back.
 */
package never.slave.again.pdf.modify;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The signature pad: a page whose Done hands the drawing to Android.signReady, which saves it as
 * editorPdf/signature.png and closes this screen.
 */
public class CreateSignActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the page loads, so a callback from the page finds this screen in
        // JavascriptInt.activity.
        JavascriptInt.activity = this;
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavascriptInt(this), "Android");
        setContentView(webView);
        webView.loadUrl("file:///android_asset/signature/index.html");
    }
}
