/*
 * Bridge object that a WebView exposes to page scripts. signReady saves a drawn signature and
 * closes the signing screen, and setPage stores the current page and the total page count the page
 * reports in static fields. WebView calls these methods on its own background thread, not the UI
 * thread.
 */
package never.slave.again.pdf.modify;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class JavascriptInt {
    Context mContext;
    public static String html;
    /**
     * Written only through setPage, and they hold the last values the page reported.
     */
    public static int pagePointed;
    public static int totalPage;
    public static String html64;
    public static MainActivity mainActivity;
    public static CreateSignActivity activity;

    /** Instantiate the interface and set the context */
    JavascriptInt(Context c) {
        mContext = c;
    }


    /**
     * Strips the data-URL prefix so only base64 is left, decodes it into PNG bytes and writes
     * editorPdf/signature.png. RESULT_OK is set only if the write succeeds, but the static
     * activity is finished either way, so it must be set before the page calls this.
     */
    @JavascriptInterface
    public void signReady(String sign){
        File file=new File(MainActivity.sdcard+"/editorPdf/signature.png");
        byte[] decodedString = Base64.decode(sign.replaceAll("data:image/png;base64,",""), Base64.DEFAULT);
        try {
            FileUtils.writeByteArrayToFile(file,decodedString);
            activity.setResult(Activity.RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
        }
        activity.finish();



    }

    @JavascriptInterface
    public void setPage(int pagePointed,int totalPage)throws Exception{
        JavascriptInt.pagePointed=pagePointed;
        JavascriptInt.totalPage=totalPage;

    }
}
