/*
 * Home screen that checks for a network, fetches a remote text value and sends the user on to the
 * editing, viewing, scanning and OCR screens. onCreate sets up a WebView with the JavascriptInt
 * bridge and creates the working folders. Only when a network is active does it attach the menu
 * listeners and handle a document the activity was launched with. Picked PDFs are copied by
 * getAbsolutePath into one working file under editorPdf/junk, and that path goes to MainActivity
 * or ViewerMainActivity. Camera shots are rotated, rewritten and turned into a PDF, then
 * askScannerAgain offers another page. The static fields activity, webView, sdcard and
 * copyOriginalPath are shared with the static helpers, so onCreate must run first.
 */
package never.slave.again.pdf.modify;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class HomeMainActivity extends Activity {


    /**
     * Filled by GetWhereToPost with the body of a remote text file; it stays null until that
     * background fetch succeeds, so readers must handle null.
     */
    public static String WHERE_TO_POST;
    private static final int REQUEST_PERMISSION = 2342;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Both permissions are asked for together under REQUEST_EXTERNAL_STORAGE, but
     * onRequestPermissionsResult looks only at the first result.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    private static final int TAKE_PHOTO_SCANNER = 2321;
    private static final int FILE_SELECT_CODE = 234;
    private static final int RESULT_LOAD_FILE_EDIT = 3243;
    private static final int RESULT_LOAD_FILE_EDIT_HOME = 14534;
    private static final int RESULT_LOAD_FILE_SIGN_AND_PAINT = 1243;
    private static final int RESULT_LOAD_FILE_PAINT = 33210;
    private static final int RESULT_CROP = 922;
    private static final int TAKE_PHOTO_OCR = 21;
    /**
     * Set in onCreate and used as the Context by the static path helpers and the dialogs; it is
     * null before the first onCreate.
     */
    private static HomeMainActivity activity;
    static WebView webView;
    /**
     * Root of the working folders; it starts as the legacy external storage path, and onCreate
     * switches it to the app-specific Documents folder from Android 10 (Q) on.
     */
    static String sdcard = Environment.getExternalStorageDirectory().getPath();
    private String path;
    private String ip;
    private FloatingActionButton startEditor;
    private FloatingActionButton startSignature;
    private FloatingActionButton startPaint;
    private FloatingActionButton startEdit;
    private String timestamp;
    private WebSettings settings;
    private Button button1main;
    private Button button2main;
    private FloatingActionButton startScanner;
    private FloatingActionButton startOcr;
    private FloatingActionButton exit;
    private FloatingActionMenu mainMenu;
    private Uri imageUri;
    /**
     * Path of the working copy made most recently by getAbsolutePath; it is written both by the
     * callers and inside that static method.
     */
    static String copyOriginalPath;

    /**
     * Shows the exit dialog with a WebView page as its body; OK ends the whole process through
     * System.exit, Cancel only dismisses, and the neutral button opens the app's store listing.
     */
    private void sayGoodbye() {
        WebView myWebView = new WebView(this);
        myWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath("");
        webSettings.setSupportMultipleWindows(true);
        myWebView.loadUrl("https://www.pdfservice.example/serverads-exit.html");
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        System.exit(0);


                        break;

                    case DialogInterface.BUTTON_NEGATIVE:


                        dialogInterface.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:

                        Intent goMarket = new Intent(Intent.ACTION_VIEW);
                        goMarket.setData(Uri.parse("market://details?id=never.slave.again.pdf.modify"));
                        startActivity(goMarket);


                        break;


                }

            }
        };
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle(getResources().getString(R.string.exit))

                .setPositiveButton("OK", dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener)
                .setNeutralButton(R.string.rate, dialogClickListener)
                .setView(myWebView).show();

        // All three buttons start invisible and are posted to reappear after 1 ms on this thread's
        // Handler, which is after show() has returned.
        final Button confirmNewButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        confirmNewButton.setVisibility(View.INVISIBLE);

        final Button cancelNewButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelNewButton.setVisibility(View.INVISIBLE);

        final Button neutralNewButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        neutralNewButton.setVisibility(View.INVISIBLE);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                confirmNewButton.setVisibility(View.VISIBLE);
                cancelNewButton.setVisibility(View.VISIBLE);
                neutralNewButton.setVisibility(View.VISIBLE);


            }
        }, 1);

    }

    /**
     * True for any active network that is connected or connecting, Wi-Fi or not.
     */
    public boolean isWifiEnabled() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Returns null with no network and an empty string otherwise; noWifi tests only for null, so
     * the empty string is what lets onCreate go on.
     */
    public String getLocalIpAddress() {
        if (!isWifiEnabled()) {
            return null;
        }
        return "";
    }

    /**
     * Both pickers open a chooser limited to openable PDFs; only the request code decides in
     * onActivityResult whether MainActivity in edit mode or ViewerMainActivity gets the copy.
     */
    protected void openFileManagerRemote() {
        Intent chooseFile;
        Intent intent;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("application/pdf");
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        intent = Intent.createChooser(chooseFile, getResources().getString(R.string.choosePage2Edit));
        startActivityForResult(intent, RESULT_LOAD_FILE_EDIT);
    }

    protected void openFileManagerRemoteSignatureAndPaint() {
        Intent chooseFile;
        Intent intent;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("application/pdf");
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        intent = Intent.createChooser(chooseFile, getResources().getString(R.string.choosePage2Edit));
        startActivityForResult(intent, RESULT_LOAD_FILE_SIGN_AND_PAINT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the storage request is handled; a denial, or an empty result when the dialog is
            // cancelled, closes the screen.
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Permission Denied
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT)
                            .show();
                    Toast.makeText(this, "Bye", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE but asks for both; the answer comes later in
     * onRequestPermissionsResult, so the code after this call runs before the permission is known.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Shows a waiting page, then, if the launching intent carried a data URI, copies that document
     * through getPath and opens ViewerMainActivity on the copy; without a URI only the waiting
     * page stays.
     */
    private void openFileFromStart(Activity activity) {
        webView.loadUrl("https://www.pdfservice.example/waitpdf.html");
        Uri uri = getIntent().getData();

        if (uri != null) {
            path = getPath(uri);
            copyOriginalPath = path;
            Intent intent = new Intent(activity, ViewerMainActivity.class);
            intent.putExtra("path", path);
            startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());


        setContentView(R.layout.activity_real_main_home);
        // Must come after setContentView; enableJs and noWifi both use this static.
        webView = findViewById(R.id.webViewRealHome);
        activity = HomeMainActivity.this;
        ip = getLocalIpAddress();
        // enableJs assigns the settings field, so it must run before the settings calls below.
        enableJs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        verifyStoragePermissions(this);
        createWorkingFolder();
        settings.setSupportZoom(true);
        // With no network this returns before any menu listener is attached and before
        // openFileFromStart, leaving only the notice page.
        if (noWifi()) return;

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                activity.setTitle(getResources().getString(R.string.loading));
                // Window progress runs from 0 to 10000, so WebView's 0 to 100 is multiplied by
                // 100; for example 50 becomes 5000.
                activity.setProgress(newProgress * 100);
                // The title switches back to the app name only once progress passes 98; every
                // earlier callback sets it to the loading text again.
                if (newProgress > 98) {
                    activity.setTitle(R.string.app_name);
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);

        activity = this;

        // Runs in the background; nothing here waits for WHERE_TO_POST to be filled.
        GetWhereToPost getWhereToPost = new GetWhereToPost();
        getWhereToPost.execute("");

        // The first createWorkingFolder call used the starting sdcard value, so after this switch
        // it runs again to make the folders under the new root as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sdcard = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        } else {
            sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        createWorkingFolder();
        mainMenu = findViewById(R.id.startButtonSingle);
        startEditor = findViewById(R.id.startOpen);


        startEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenu.close(true);
                openFileManagerRemote();
            }
        });
        startSignature = findViewById(R.id.startSignatureAndPaint);
        // Hidden, so the sign-and-paint picker cannot be reached from this menu.
        startSignature.setVisibility(View.GONE);
        startSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenu.close(true);
                openFileManagerRemoteSignatureAndPaint();

            }


        });
        startScanner = findViewById(R.id.startScanner);
        startScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenu.close(true);
                // The timestamp is taken when the button is pressed and later names the scanner
                // PDF in manageScanner.
                timestamp = createDate();
                openFileManagerRemoteScanner();

            }


        });
        startOcr = findViewById(R.id.startOcr);
        startOcr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenu.close(true);
                timestamp = createDate();
                openFileManagerRemoteOcr();

            }
        });
        exit = findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes at once, skipping both the goodbye dialog and the junk-folder cleanup
                // that onBackPressed does.
                finish();

            }
        });
        openFileFromStart(this);


    }

    /**
     * Builds the day_month_year_hour_minute_second stamp used in scanner file names; hh is the
     * 12-hour field (01 to 12).
     */
    public String createDate() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd_MM_yyyy_hh_mm_ss");
        return sdfDate.format(new Date());
    }

    public void askScannerAgain() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        openFileManagerRemoteScanner();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Saved in " + path, Toast.LENGTH_LONG).show();
                            }
                        });
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        File file = new File(path);
                        Uri uriUrl = Uri.fromFile(file);
                        intent.setDataAndType(uriUrl, "application/pdf");
                        Intent openPdf = Intent.createChooser(intent, "Pdf viewer...");
                        activity.startActivity(openPdf);


                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getResources().getString(R.string.another_page)).setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Maps the EXIF orientation tag to degrees for Matrix.postRotate: ROTATE_90 gives 90,
     * ROTATE_180 gives 180 and ROTATE_270 gives 270, while any other tag, a missing tag or an
     * unreadable file gives 0.
     */
    public static int getOrientation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Runs after the camera has written newFile.png. The image is rotated upright by its EXIF
     * angle and re-encoded as JPEG at quality 90 over the same file. PdfMaker.doPdfScannerMultiple
     * then makes the PDF whose path is kept in path. Any failure, such as decodeFile returning
     * null, is logged and ends the step without asking for another page.
     */
    private void manageScanner() {
        try {
            // Set before PdfMaker runs; pages added from askScannerAgain keep the timestamp from
            // the original button press.
            MainActivity.pageFileName = "scanner-" + timestamp + ".pdf";
            Bitmap bitmap = BitmapFactory.decodeFile(MainActivity.sdcard + "/editorPdf/junk/newFile.png");
            int rotate = getOrientation(MainActivity.sdcard + "/editorPdf/junk/newFile.png");

            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // Passing true filters the rotated pixels; with rotate at 0 the matrix is the identity
            // and only a copy is made.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            byte[] byteArray = stream.toByteArray();
            // The file keeps its .png name but now holds JPEG bytes; Bitmap.compress writes no
            // EXIF, so the rotation is applied only once.
            FileUtils.writeByteArrayToFile(new File(MainActivity.sdcard, "/editorPdf/junk/newFile.png"), byteArray);
            path = PdfMaker.doPdfScannerMultiple(1);
            askScannerAgain();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void openFileManagerRemoteScanner() {


        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path = new File(MainActivity.sdcard, "/editorPdf/junk/newFile.png");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
        imageUri = Uri.fromFile(path);
        startActivityForResult(intent, TAKE_PHOTO_SCANNER);
    }

    private static Intent getLollipopIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT);
    }

    /**
     * Lets the user pick any openable image through a chooser; when no app can handle it, the
     * ActivityNotFoundException becomes a toast.
     */
    protected void openFileManagerRemoteOcr() {
        Intent intent = getLollipopIntent();
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, activity.getResources().getString(R.string.select) + " jpg/png"), TAKE_PHOTO_OCR);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "INSTALL FILE MANAGER PLEASE", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates editorPdf and its junk subfolder under the current sdcard root; mkdirs also creates
     * missing parents.
     */
    private void createWorkingFolder() {

        File dir = new File(sdcard + "/editorPdf/");

        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(sdcard + "/editorPdf/junk");

        if (!dir.exists()) {
            dir.mkdirs();
        }

    }

    /**
     * Treats a null ip, meaning no active network when onCreate ran, as offline: it shows a toast
     * and an inline page asking for a restart, and the check is never repeated.
     */
    private boolean noWifi() {
        if (ip == null) {
            Toast.makeText(getApplicationContext(), "Please open wifi connection.", Toast.LENGTH_LONG).show();

            webView.loadData("<html><body><br><p><b>Did you open wi-fi connection?</p><p>Then restart.</p></body></html>", "text/html; charset=UTF-8", null);


            return true;
        }
        return false;
    }

    /**
     * Exposes a JavascriptInt to page scripts under the name Android and fills the settings field
     * that onCreate depends on; an initial scale of 40 means 40 percent.
     */
    private void enableJs() {
        JavascriptInt javascriptInt = new JavascriptInt(this);
        webView.addJavascriptInterface(javascriptInt, "Android");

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is tested on its own and only RESULT_OK is acted on; super is called
        // last for every code.
        if (requestCode == TAKE_PHOTO_OCR) {
            if (resultCode == RESULT_OK) {
                manageOCR(data);
            }
        }
        if (requestCode == RESULT_LOAD_FILE_SIGN_AND_PAINT) {
            switch (resultCode) {
                case RESULT_OK: {
                    // getPath copies the picked document into the working file and may return
                    // null, which is then passed on as the path extra.
                    Uri uri = data.getData();
                    if (requestCode == RESULT_LOAD_FILE_SIGN_AND_PAINT) {
                        createWorkingFolder();
                        path = getPath(uri);
                        copyOriginalPath = path;
                        Toast.makeText(activity, getResources().getString(R.string.copy_done), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(activity, ViewerMainActivity.class);
                        intent.putExtra("path", path);
                        startActivity(intent);

                    }
                }

                break;
            }

        }
        if (requestCode == RESULT_LOAD_FILE_EDIT) {
            switch (resultCode) {
                case RESULT_OK: {
                    Uri uri = data.getData();
                    if (requestCode == RESULT_LOAD_FILE_EDIT) {
                        createWorkingFolder();
                        path = getPath(uri);
                        copyOriginalPath = path;
                        Toast.makeText(activity, getResources().getString(R.string.copy_done), Toast.LENGTH_LONG).show();
                        // MainActivity gets the copy's path plus the strings "false", "false" and
                        // "true" as flags, not booleans, which selects edit mode.
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("path", copyOriginalPath);
                        intent.putExtra("sign", "false");
                        intent.putExtra("paint", "false");
                        intent.putExtra("edit", "true");
                        startActivity(intent);
                    }
                }
                break;
            }

        }

        if (requestCode == TAKE_PHOTO_SCANNER) {
            switch (resultCode) {
                // when scanner result is valid
                case RESULT_OK: {
                    manageScanner();

                }
                break;
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when the lowercased path contains none of jpg, png or jpeg. For example,
     * /pics/Photo.JPEG passes through jpeg, while /docs/a.gif is refused with a toast. The match
     * is a substring anywhere in the path, folders included. Exceptions such as a null path are
     * logged and give false, as does a successful hand-off to OCRCropActivity.
     */
    private boolean manageOCR(Intent data) {
        try {
            path = getPathImage(data.getData());
            if (path.toLowerCase(Locale.getDefault()).indexOf("jpg") == -1) {
                if (path.toLowerCase(Locale.getDefault()).indexOf("png") == -1) {
                    if (path.toLowerCase(Locale.getDefault()).indexOf("jpeg") == -1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, getResources().getString(R.string.select) + " png/jpg/jpeg,please", Toast.LENGTH_LONG).show();
                            }
                        });
                        return true;
                    }
                }
            }

            Intent intent = new Intent(activity, OCRCropActivity.class);
            intent.putExtra("path", path);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Both wrappers resolve the URI through UriUtils; getPath also copies the document into the
     * working file, while getPathImage returns the resolved path unchanged.
     */
    public static String getPath(Uri uri) {
        return getAbsolutePath(uri);
    }

    public static String getPathImage(Uri uri) {
        return getAbsolutePathImage(uri);
    }

    /**
     * Empties the junk folder under MainActivity.sdcard, then shows the goodbye dialog instead of
     * leaving; the activity stays until OK in that dialog ends the process.
     */
    @Override
    public void onBackPressed() {
        try {
            FileUtils.cleanDirectory(new File(MainActivity.sdcard + "/editorPdf/junk/"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        sayGoodbye();

    }

    /**
     * Copies a file path resolved by UriUtils with copyFile, or, when that gives null, streams the
     * content URI through the ContentResolver instead. Both branches write the same fixed
     * copy-file.pdf, so each pick overwrites the last copy, and both set copyOriginalPath.
     */
    private static String getAbsolutePath(Uri uri) {
        String path = UriUtils.getPathFromUri(activity, uri);
        File original = null;
        // the selected document is copied to this working file; null when it can't be
        String copyPath = sdcard + "/editorPdf/junk/copy-file.pdf";
        if (path == null) {
            try {
                // If opening or copying the stream fails, null is returned before copyOriginalPath
                // is changed.
                FileUtils.copyInputStreamToFile(activity.getContentResolver().openInputStream(uri), new File(copyPath));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            copyOriginalPath = copyPath;
            return copyPath;

        }
        try {
            File destination = new File(copyPath);
            original = new File(path);
            FileUtils.copyFile(original, destination);
            // Blocks the calling thread for 2 s after the copy; the callers onActivityResult and
            // onCreate run on the UI thread.
            Thread.sleep(2000);
        } catch (Exception e) {
            return null;
        }
        copyOriginalPath = copyPath;
        return copyPath;
    }

    private static String getAbsolutePathImage(Uri uri) {
        return UriUtils.getPathFromUri(activity, uri);
    }


    /**
     * Raw AsyncTask whose only effect is the static WHERE_TO_POST; on IOException the value stays
     * as it was, and the empty string it returns carries nothing.
     */
    class GetWhereToPost extends AsyncTask {


        protected Object doInBackground(Object... params) {

            try {
                WHERE_TO_POST = IOUtils.toString(new URL("https://www.pdfservice.example/pdfeditor.txt"), "UTF-8");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";

        }
    }
}
