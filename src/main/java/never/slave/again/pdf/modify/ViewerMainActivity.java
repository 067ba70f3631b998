/*
 * Shows a PDF inside a WebView that runs a bundled JavaScript viewer page, and hands the document
 * to MainActivity in sign, paint or edit mode from a floating action menu. onCreate wires the menu
 * and configures the WebView through enableJs. Only when a network is connected does it start a
 * background fetch of WHERE_TO_POST and load the viewer, passing HomeMainActivity.copyOriginalPath
 * as the pdf query parameter. Sign and paint launch MainActivity for a result under RELOAD, and
 * onActivityResult then reloads the viewer at MainActivity.editPage. The static fields webView and
 * activity let callbacks reach the current instance.
 */
package never.slave.again.pdf.modify;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class ViewerMainActivity extends Activity {

    /**
     * Static and reassigned by every onCreate, so it always points at the most recently created
     * activity's view.
     */
    static WebView webView;
    final static String sdcard = Environment.getExternalStorageDirectory().getPath();
    private static final int RELOAD = 33210;
    /**
     * Null until GetWhereToPost completes; it stays unset when the fetch fails or when onCreate
     * takes the no-network branch.
     */
    public static String WHERE_TO_POST;
    /**
     * Written by managePaint and manageSignature just before they launch MainActivity.
     */
    static String displayNameCopyOriginalFile;
    private static ViewerMainActivity activity;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_PERMISSION = 2342;
    private static final int TAKE_PHOTO = 2321;
    private static final int TAKE_PHOTO_OCR = 21;
    private static final int RESULT_CROP = 922;
    private static final int RESULT_LOAD_FILE_SIGN = 1243;
    private static final int RESULT_LOAD_FILE_EDIT = 3243;
    private static final int RESULT_LOAD_FILE_EDIT_HOME = 14534;
    private static final int EDIT_WARNING = 8563;
    /**
     * Taken from the launching intent. Paint and signature forward it, while edit forwards
     * copyOriginalPath instead.
     */
    private String path;
    private FloatingActionMenu mainMenu;

    /**
     * Checks only that the active network, of whatever type, is connected or connecting. If no
     * network is active, netInfo is null and the result is false.
     */
    public boolean isWifiEnabled() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    // Returns an empty string when a network is available, null otherwise
    public String getLocalIpAddress() {
        return isWifiEnabled() ? "" : null;
    }

    /**
     * Assigned in enableJs, which must run before onCreate touches settings, or those calls throw
     * a NullPointerException.
     */
    private WebSettings settings;

    private FloatingActionButton startSignature;
    private FloatingActionButton startPaint;
    private FloatingActionButton startEdit;
    private Button button1main;
    private Button button2main;
    private String timestamp;
    /**
     * Null means no network, and this decides which branch onCreate takes.
     */
    private String ip;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first result is inspected. An empty grantResults array, as from a cancelled
        // request, counts as a denial and closes the activity.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                Toast.makeText(this, "Bye", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Throws if the activity is started without extras. A missing "path" key just leaves path
        // null.
        path = Objects.requireNonNull(getIntent().getExtras()).getString("path");
        setContentView(R.layout.activity_real_main);
        webView = findViewById(R.id.webViewReal);
        startSignature = findViewById(R.id.startSignature);
        startSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenu.close(true);
                // Both menu handlers pass the shared copyOriginalPath, not this activity's path
                // field.
                manageSignature(HomeMainActivity.copyOriginalPath);
            }
        });
        startPaint = findViewById(R.id.startPaint);
        startPaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenu.close(true);
                managePaint(HomeMainActivity.copyOriginalPath);
            }
        });
        startEdit = findViewById(R.id.startEdit);
        startEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenu.close(true);
                manageEdit(HomeMainActivity.copyOriginalPath);
            }
        });
        mainMenu = findViewById(R.id.startButton);
        mainMenu.open(true);
        activity = this;
        ip = getLocalIpAddress();
        // Must precede the settings calls below because it is what assigns settings.
        enableJs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            settings.setAllowFileAccessFromFileURLs(true);
        // The 40 percent initial scale is also set inside enableJs. This call repeats it after the
        // file-URL setting.
        webView.setInitialScale(40);
        settings.setSupportZoom(true);
        // With no network, a static hint page is shown, and neither the progress client nor the
        // WHERE_TO_POST fetch is set up.
        if (ip == null) {
            Toast.makeText(getApplicationContext(), "Please open wifi connection.", Toast.LENGTH_LONG).show();
            webView.loadData("<html><body><br><p><b>Did you open wi-fi connection?</p><p>Then restart.</p></body></html>", "text/html; charset=UTF-8", null);
        } else {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    activity.setTitle(getResources().getString(R.string.loading));
                    // Progress arrives as 0 to 100, and multiplying by 100 maps it onto the
                    // window's 0 to 10000 progress range. A value of 99 or 100 restores the app
                    // name.
                    activity.setProgress(progress * 100);
                    if (progress > 98)
                        activity.setTitle(R.string.app_name);
                }
            });
            activity = this;
            // Runs concurrently with the page load, so the page may already be interacting before
            // WHERE_TO_POST is set.
            new GetWhereToPost().execute("");
            // The path is appended as is, without URL encoding.
            webView.loadUrl("file:///android_asset/pdfviewer/index.html?pdf=" + HomeMainActivity.copyOriginalPath);
        }
    }

    private void enableJs() {
        JavascriptInt jInt = new JavascriptInt(this);
        // Registered before any page loads, so the viewer's scripts can reach JavascriptInt as the
        // global object Android from the first load.
        webView.addJavascriptInterface(jInt, "Android");
        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setDatabaseEnabled(true);
        settings.setSaveFormData(false);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath("");
        webView.setInitialScale(40);
    }

    /**
     * Uses plain startActivity, so returning from edit never triggers the RELOAD branch. Any
     * exception is ignored with no output.
     */
    private void manageEdit(String name) {
        try {
            Toast.makeText(activity, getResources().getString(R.string.copy_done), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("path", name);
            intent.putExtra("sign", "false");
            intent.putExtra("paint", "false");
            intent.putExtra("edit", "true");
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void managePaint(String name) {
        try {
            // Yields the decoded base name. For example, a name ending in "My%20Doc.pdf" gives
            // base "My%20Doc", which decodes to "My Doc". The built path ".../editorPdf/My
            // Doc.pdf" loses every ".pdf", gets one back, and getBaseName returns "My Doc". A
            // malformed percent escape makes decode throw, so nothing launches.
            displayNameCopyOriginalFile = FilenameUtils.getBaseName(
                            (sdcard + "/editorPdf/" + URLDecoder.decode(FilenameUtils.getBaseName(name), "UTF-8") + ".pdf").replaceAll("\\.pdf", "")
                            + ".pdf");
            Toast.makeText(activity, getResources().getString(R.string.copy_done), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("sign", "false");
            intent.putExtra("paint", "true");
            intent.putExtra("edit", "false");
            // Requesting a result under RELOAD makes onActivityResult reload the viewer on return.
            startActivityForResult(intent, RELOAD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void manageSignature(String name) {
        try {
            // Same derivation as in managePaint. Only the mode flags differ.
            displayNameCopyOriginalFile = FilenameUtils.getBaseName(
                            (sdcard + "/editorPdf/" + URLDecoder.decode(FilenameUtils.getBaseName(name), "UTF-8") + ".pdf").replaceAll("\\.pdf", "")
                            + ".pdf");
            Toast.makeText(activity, getResources().getString(R.string.copy_done), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("sign", "true");
            intent.putExtra("paint", "false");
            intent.putExtra("edit", "false");
            startActivityForResult(intent, RELOAD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // resultCode is never examined, so RELOAD reloads even when MainActivity returns
        // cancelled.
        if (requestCode == EDIT_WARNING) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.reload_pdf, Toast.LENGTH_LONG).show();
                }
            });
        } else if (requestCode == RELOAD) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reopens the viewer at MainActivity.editPage so the user returns to the page
                    // they were working on.
                    webView.loadUrl("file:///android_asset/pdfviewer/index.html?page=" + MainActivity.editPage + "&pdf=" + HomeMainActivity.copyOriginalPath);
                }
            });

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Reads the posting target from a remote text file
    class GetWhereToPost extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                WHERE_TO_POST = IOUtils.toString(new URL("http://www.config-host.example/pdfeditor.txt"), "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than deferring to the default back handling.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_real_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
