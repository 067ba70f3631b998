/*
 * Hosts the PDF editing screen. It takes a PDF path and a mode flag (sign, paint or edit) from the
 * launching intent, uploads either one page or the whole file to a server address fetched at
 * start-up, and shows the returned HTML in a web view. onCreate picks the layout for the mode,
 * wires the floating buttons, then starts GetWhereToPost and CountPage; CountPage sets editPage
 * and calls sendPDF2Server, which runs DoPostPDF. In paint mode a MyView overlay inside the web
 * view draws with one Paint shared with the menu handlers, and in sign mode draggable images of a
 * stored signature are dropped onto the page. The finish button captures the web view as a JPEG
 * for CropActivity, or in edit mode sends it to the print framework.
 */
package never.slave.again.pdf.modify;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {
    /**
     * Server base address, read as text by GetWhereToPost. DoPostPDF appends quality to it to
     * build the upload URL, so it stays null until that background read has completed.
     */
    public String WHERE_TO_POST;
    private static final int SRCATOP_MENU_ID = 5;
    private static final int Save = 6;
    static ProgressDialog progress;
    /**
     * Static button references shared by every instance. onCreate assigns each one only when the
     * current mode's layout provides it.
     */
    public static FloatingActionButton createpdf;
    public static FloatingActionButton paint;
    public static FloatingActionButton placesignature;
    public static FloatingActionButton createsignature;
    public static FloatingActionButton changecolor;
    public static FloatingActionButton erasepaint;
    public static boolean done;
    static MyWebView webView;
    /**
     * This activity, assigned in onCreate and used as the Context by listeners, dialogs and
     * background tasks.
     */
    MainActivity activity;
    /**
     * Path suffix appended to WHERE_TO_POST. DoPostPDF is started only from sendPDF2Server, which
     * always overwrites this first, so the initial value is never the one posted.
     */
    String quality = "/apps-v5/pdf2html";
    /**
     * Root of external storage. The signature image is read from editorPdf/signature.png and
     * single-page extracts are written under editorPdf/junk.
     */
    static final String sdcard = Environment.getExternalStorageDirectory().getPath();
    /**
     * Name of the single-page extract, "page-N.pdf" for editPage N. CountPage briefly sets it to
     * the full path, and DoPostPDF rebuilds it before use.
     */
    static String pageFileName;
    /**
     * 1-based page number to render. CountPage sets it from the page values, and DoPostPDF passes
     * it to selectPages outside edit mode.
     */
    static int editPage = 1;
    private InterstitialAd interstitialAd;
    private static final int FILE_SELECT_CODE = 0;
    /**
     * Request code for the signature creator, checked in onActivityResult so the new signature can
     * be placed on the page.
     */
    private static final int CREATE_SIGN = 1234;
    private static final int RESULT_CROP = 2342;
    AlertDialog alert = null;
    String html = "";
    private FloatingActionMenu mainMenu;
    private String path;
    private FloatingActionButton showMenu;
    private BlurMaskFilter mBlur;
    private EmbossMaskFilter mEmboss;
    private Paint mPaint;
    private MyView myView;
    private String ip;
    private WebSettings settings;
    private boolean paintBoolean;
    private boolean editBoolean;
    private Boolean signBoolean;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Every signature image placed so far. The paint button detaches their touch listeners so
     * touches reach the drawing instead of starting drags.
     */
    List<TouchImageView> listImageView = new ArrayList<TouchImageView>();
    /**
     * Brush width chosen in the picker, 3 to 18. The paint button applies it; the erase button
     * first saves the current width here and then switches to a 30-pixel eraser.
     */
    float strokeWidth = 3;
    /**
     * Print jobs started by createWebPrintJob, kept in the order they were created.
     */
    public List<PrintJob> mPrintJobs = new ArrayList<PrintJob>();
    private FloatingActionButton strokeWidthButton;
    private ImageView myImage;
    private Bitmap inImage;


    private RelativeLayout rr;
    /**
     * Ids of the brush options added in onCreateOptionsMenu and matched in onOptionsItemSelected:
     * color 1, emboss 2, blur 3, erase 4, SrcATop 5.
     */
    private static final int EMBOSS_MENU_ID = 2;
    private static final int BLUR_MENU_ID = 3;
    private static final int ERASE_MENU_ID = 4;
    private static final int COLOR_MENU_ID = 1;
    private int x;
    private int y;

    /**
     * MyView holds this same Paint object, so changing its color here affects the next strokes
     * drawn on the overlay.
     */
    public void colorChanged(int color) {
        mPaint.setColor(color);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * True when any active network is connected or connecting, whatever its type. False when there
     * is no active network.
     */
    public boolean isWifiEnabled() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Returns null when offline and an empty string otherwise; onCreate stores the result in ip.
     */
    public String getLocalIpAddress() {

        if (!isWifiEnabled()) {
            return null;
        } else {
            return "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == CREATE_SIGN && resultCode == RESULT_OK) {
            placesignature.performClick();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ip = getLocalIpAddress();


        // Initializes the ad library before the interstitial below is built and loaded.
        AudienceNetworkAds.initialize(this);

        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.d(TAG, "adError:" + adError.getErrorMessage());
            }

            // The ad is shown as soon as it finishes loading, so it appears whenever the load
            // requested later in onCreate completes.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };
        // Created before any layout is set. It becomes a child of the web view further down and
        // stays hidden until the paint, width, color or erase button shows it.
        myView = new MyView(this, activity);
        // Shared brush: an anti-aliased, dithered stroke with round joins and caps, red and 3
        // pixels wide by default.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3);

        // Created once so onOptionsItemSelected can toggle each filter by comparing it by
        // reference with the paint's current mask filter.
        mEmboss = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 4, 3.5f);
        mBlur = new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL);


        // Gives the overlay the very same Paint instance, so every later change to mPaint in this
        // class changes what MyView draws.
        myView.mPaint = mPaint;
        myView.setVisibility(View.INVISIBLE);

        // The launching intent must carry extras. Mode flags arrive as strings, and only the exact
        // text "true" turns one on; a missing extra counts as false.
        Intent intent = getIntent();
        path = intent.getExtras().getString("path");
        signBoolean = "true".equals(intent.getExtras().getString("sign"));
        paintBoolean = "true".equals(intent.getExtras().getString("paint"));
        editBoolean = "true".equals(intent.getExtras().getString("edit"));
        activity = MainActivity.this;
        JavascriptInt.mainActivity = this;

        // Sign mode takes precedence over paint, and paint over edit, when several flags are true.
        // Each mode has its own layout, and the later findViewById calls rely on that layout
        // containing the matching buttons.
        if (signBoolean) {
            setContentView(R.layout.activity_signature);
            clearCropView();

        } else if (paintBoolean) {
            setContentView(R.layout.activity_paint);

            mPaint.setStrokeWidth(strokeWidth);

            // In a newly created activity the list is still empty here, so this loop detaches
            // nothing.
            for (TouchImageView imageView : listImageView) {
                imageView.setOnTouchListener(null);
            }
            clearCropView();


        } else if (editBoolean) {
            setContentView(R.layout.activity_edit);
        }

        webView = findViewById(R.id.webView2);
        // Tapping the page opens the options menu that holds the brush effects.
        webView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openOptionsMenu();
            }
        });

        // As a child of the web view, the drawing overlay sits on top of the rendered page within
        // the web view's bounds.
        webView.addView(myView);


        // Starts the ad request; onAdLoaded above shows the ad when it arrives.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());


        // Settings for the server-rendered HTML: JavaScript and DOM storage are on, and a wide
        // viewport with overview mode fits the page to the screen in a single column.
        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDatabaseEnabled(true);
        settings.setSaveFormData(false);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath("");


        // The drawing cache lets the finish button snapshot the page. An initial scale of 1
        // percent, the smallest possible, lets overview mode fit the whole page width.
        webView.setDrawingCacheEnabled(true);
        webView.setInitialScale(1);

        // Zoom and its built-in controls are enabled only in edit mode.
        if (editBoolean) {
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
        }

        // Fetches the server address in the background; CountPage is started separately at the end
        // of onCreate.
        new GetWhereToPost().execute("");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int progress) {
                // WebChromeClient reports progress from 0 to 100, but Activity.setProgress expects
                // 0 to 10000, hence the factor of 100: 45 percent becomes 4500. At 100 the title
                // goes back to the app name.
                activity.setTitle(getResources().getString(R.string.loading));
                activity.setProgress(progress * 100);
                if (progress == 100)
                    activity.setTitle(R.string.app_name);
            }
        });


        mainMenu = findViewById(R.id.startButton);
        createpdf = findViewById(R.id.buttonStart);
        // Outside edit mode, the visible page is captured together with its child views (the
        // overlay and the signature images) and handed to CropActivity. In edit mode the web view
        // is printed instead.
        createpdf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenu.close(true);
                clearCropView();

                if (!editBoolean) {

                    webView.setDrawingCacheEnabled(true);
                    webView.buildDrawingCache(true);


                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    // The cached bitmap is compressed into memory as a JPEG at quality 80, then
                    // recycled and the cache released, so only the byte array is kept.
                    inImage = webView.getDrawingCache(true);
                    inImage.compress(Bitmap.CompressFormat.JPEG, 80, stream);


                    inImage.recycle();
                    webView.setDrawingCacheEnabled(false);
                    webView.buildDrawingCache(false);

                    Intent intent = new Intent(activity, CropActivity.class);
                    // The image is passed to CropActivity as a byte array extra under the key
                    // "BitmapImage".
                    intent.putExtra("BitmapImage", stream.toByteArray());
                    startActivity(intent);


                } else {
                    createWebPrintJob(webView);
                }


            }
        });

        if (editBoolean) {

            // Edit mode only: this button starts the web view's own action mode callback.
            showMenu = findViewById(R.id.showEditMenu);
            showMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    mainMenu.close(true);

                    activity.startActionMode(webView.mActionModeCallback);
                }
            });
        }

        if (signBoolean) {
            createsignature = findViewById(R.id.createSignatureButton);


            createsignature.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainMenu.close(true);

                    // If a signature image is already saved, a dialog lets the user reuse it,
                    // which places it straight away, or draw a new one. Otherwise the creator
                    // opens directly, and its result comes back through onActivityResult as
                    // CREATE_SIGN.
                    if (new File(sdcard + "/editorPdf/signature.png").exists()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info)
                                        .setTitle(R.string.signAndPaint)
                                        .setMessage(R.string.signature_present)
                                        .setPositiveButton(R.string.reuse_signature, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                placesignature.performClick();


                                            }
                                        })

                                        .setNegativeButton(R.string.create_sign, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(activity, CreateSignActivity.class);
                                                startActivityForResult(intent, CREATE_SIGN);
                                            }
                                        })
                                        .show();
                            }
                        });
                    } else {
                        Intent intent = new Intent(activity, CreateSignActivity.class);
                        startActivityForResult(intent, CREATE_SIGN);
                    }

                }
            });


            placesignature = findViewById(R.id.placeSignatureButton);


            // Each tap adds a new image view sized to the whole web view, so the signature is
            // scaled within that box. The images build up in listImageView and are never removed
            // here.
            placesignature.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainMenu.close(true);

                    final TouchImageView myImage = new TouchImageView(getApplicationContext());
                    listImageView.add(myImage);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(webView.getWidth(), webView.getHeight());

                    layoutParams.gravity = Gravity.BOTTOM;


                    myImage.setLayoutParams(layoutParams);

                    // The tag is the creation time in milliseconds as text, so every image created
                    // in a different millisecond gets a distinct tag.
                    myImage.setTag(System.currentTimeMillis() + "");
                    myImage.setOnTouchListener(new OnTouchListener() {
                        public boolean onTouch(View view, MotionEvent event) {

                            // Touching down starts a platform drag with the image view itself as
                            // the local state, and hides the original. The web view's drag
                            // listener shows it again on drop. All other actions return false and
                            // are not consumed.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                                view.startDrag(ClipData.newPlainText("", ""), shadowBuilder, view, 0);
                                view.setVisibility(View.INVISIBLE);
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                return false;
                            } else {
                                return false;
                            }
                        }
                    });


                    // Installed again, with the same logic, on every placement. The paint and
                    // erase buttons clear it, so images can only be dropped after this button is
                    // tapped again.
                    webView.setOnDragListener(new View.OnDragListener() {

                        public boolean onDrag(View layoutView, DragEvent dragEvent) {

                            int action = dragEvent.getAction();

                            final View view = (View) dragEvent.getLocalState();

                            switch (action) {
                                case DragEvent.ACTION_DRAG_ENTERED: {
                                    break;
                                }
                                case DragEvent.ACTION_DRAG_LOCATION: {
                                    break;
                                }
                                case DragEvent.ACTION_DRAG_EXITED: {
                                    break;
                                }
                                // Centres the dragged view on the drop point. A drop at x 500 with
                                // a view 200 wide puts its left edge at 400; the half width uses
                                // integer division.
                                case DragEvent.ACTION_DROP: {
                                    view.setX(dragEvent.getX() - view.getWidth() / 2);
                                    view.setY(dragEvent.getY() - view.getHeight() / 2);
                                    view.setVisibility(View.VISIBLE);

                                    view.invalidate();

                                    layoutView.invalidate();
                                    break;
                                }
                                case DragEvent.ACTION_DRAG_ENDED: {
                                    layoutView.invalidate();
                                    break;
                                }
                                default:
                                    break;
                            }
                            // Returning true for every event, including ACTION_DRAG_STARTED, keeps
                            // the web view receiving the rest of the drag, so the drop arrives.
                            return true;
                        }
                    });


                    webView.addView(myImage);

                    myImage.setVisibility(View.VISIBLE);
                    // The image view is added even when no signature file exists. It then stays
                    // empty, and a toast asks the user to create a signature.
                    if (!(new File(sdcard + "/editorPdf/signature.png")).exists()) {
                        Toast.makeText(activity, getResources().getString(R.string.create_sign), Toast.LENGTH_SHORT).show();
                    } else {
                        // The saved PNG is decoded each time. The background is set to transparent
                        // so only the signature strokes cover the page.
                        myImage.setImageBitmap(BitmapFactory.decodeFile(sdcard + "/editorPdf/signature.png"));//new file to bitmap object
                        myImage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, getResources().getString(R.string.move_or_pinch), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
        }

        if (paintBoolean) {


            paint = findViewById(R.id.paintButton);
            // Shows the overlay and resets the paint for normal drawing: it clears the eraser
            // transfer mode and restores full opacity and the chosen width. It also turns off
            // signature dragging so touches go to the drawing.
            paint.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    mainMenu.close(true);

                    myView.setVisibility(View.VISIBLE);
                    mPaint.setXfermode(null);
                    mPaint.setAlpha(0xFF);
                    mPaint.setStrokeWidth(strokeWidth);

                    webView.setOnDragListener(null);
                    for (TouchImageView imageView : listImageView) {
                        imageView.setOnTouchListener(null);
                    }

                }


            });
            // Clicked once right away, so paint mode opens ready to draw.
            paint.performClick();


            strokeWidthButton = findViewById(R.id.strokeWidthtButton);


            // The picker offers 3 to 18 and wraps around. Its value is copied into strokeWidth on
            // every change, so even Cancel keeps the last value scrolled to; OK runs the paint
            // button again to apply it.
            strokeWidthButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myView.setVisibility(View.VISIBLE);
                    final NumberPicker np = new NumberPicker(activity);
                    np.setMinValue(3);
                    np.setMaxValue(18);
                    np.setWrapSelectorWheel(true);
                    np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            strokeWidth = newVal;

                        }
                    });

                    final FrameLayout parent = new FrameLayout(activity);
                    parent.addView(np, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(true);
                    builder.setView(parent);

                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int buttonId) {

                            strokeWidth = np.getValue();
                            dialog.dismiss();
                            paint.performClick();
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel,null);
                    builder.create().show();
                    mainMenu.close(true);
                }


            });


            changecolor = findViewById(R.id.changeColorButton);


            // Applies the current width, then opens the color picker with the shared Paint.
            changecolor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    mainMenu.close(true);
                    myView.setVisibility(View.VISIBLE);

                    mPaint.setStrokeWidth(strokeWidth);

                    RainbowPickerDialog rainbowPickerDialog = new RainbowPickerDialog(activity, mPaint);
                    rainbowPickerDialog.show();
                }


            });


            erasepaint = findViewById(R.id.eraseButton);


            // The CLEAR transfer mode wipes overlay pixels under the finger instead of drawing.
            // The current width is saved into strokeWidth first so the paint button can restore
            // it, then a 30-pixel brush is used. Signature dropping is turned off, but the images
            // keep their touch listeners.
            erasepaint.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {


                    mainMenu.close(true);
                    myView.setVisibility(View.VISIBLE);
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    mPaint.setAlpha(0x80);
                    strokeWidth = mPaint.getStrokeWidth();
                    mPaint.setStrokeWidth(30);

                    webView.setOnDragListener(null);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, getResources().getString(R.string.drag_finger_erase), Toast.LENGTH_LONG).show();
                        }
                    });


                }


            });
        }

        activity = this;

        // Accepts only paths that contain "pdf" or "PDF": /docs/report.PDF passes and
        // /docs/report.Pdf does not. A null path, or any other path, shows the toast and finishes.
        if (path == null || (path.indexOf("pdf") == -1 && (path.indexOf("PDF") == -1))) {


            Toast.makeText(activity, "Choose a pdf or drive not supported", Toast.LENGTH_LONG).show();
            finish();
        }

        try {


            // The limit is checked in whole KiB. 8,388,608 bytes gives 8192 and passes; 9,000,000
            // bytes gives 8789 and is rejected. A file that does not exist reports length 0 and
            // passes this check.
            if ((new File(path).length() / 1024) > 8192L) {
                Toast.makeText(activity, "Max size 8 Mega...", Toast.LENGTH_LONG).show();

                finish();
                return;
            }

            pageFileName = "page-" + editPage + ".pdf";

            // CountPage chooses the page to render and starts the upload.
            new CountPage().execute("");

        } catch (Exception e) {
            // Any exception from the size check or from starting the task shows a toast and
            // finishes on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Pdf not compliant,sorry", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }


    }


    /**
     * Recycles the bitmap CropActivity keeps in a static field, releasing its pixel memory. It is
     * called on entering sign or paint mode, before a new capture, and on back.
     */
    private void clearCropView() {
        if (CropActivity.bitmap != null) {
            CropActivity.bitmap.recycle();
        }
    }

    /**
     * Sets the endpoint suffix and starts a new DoPostPDF, because an AsyncTask instance can run
     * only once. The task has to be started from the UI thread, which is why CountPage posts its
     * calls through runOnUiThread.
     */
    public void sendPDF2Server() {

        quality = "/apps-v5/pdfViewerEditable";
        new DoPostPDF().execute("");


    }


    /**
     * Uploads the PDF as the multipart part "file" to WHERE_TO_POST plus quality, reads the HTML
     * reply, and loads it into the web view, showing a blocking dialog in the meantime.
     */
    class DoPostPDF extends AsyncTask {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // A non-cancellable, indeterminate dialog blocks the screen during the upload. It is
            // dismissed after the response, and again in the finally block.
            dialog = new ProgressDialog(activity);
            dialog.setMessage(getResources().getString(R.string.bigFileNeedsMinutes));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();


        }

        @Override
        protected Object doInBackground(Object... param) {
            // Create a new HttpClient and Post Header

            try {
                final HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(WHERE_TO_POST + quality);


                MultipartEntity reqEntity = new MultipartEntity();


                try {

                    PdfReader reader = null;


                    PdfStamper stamper = null;
                    // The extract goes to editorPdf/junk/page-N.pdf, so editPage 3 gives
                    // page-3.pdf. If the junk folder is missing, creating the output stream throws
                    // and the catch shows the toast.
                    pageFileName = "page-" + editPage + ".pdf";
                    File temp = new File(sdcard + "/editorPdf/junk/" + pageFileName);




                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            activity.setTitle(getResources().getString(R.string.splitting));

                        }
                    });


                    if (!editBoolean) {

                        // keep only the page being edited
                        reader = new PdfReader(path);

                        // selectPages takes a range string, so editPage 3 becomes "3", and the
                        // stamper writes a one-page document to the extract file.
                        reader.selectPages("" + editPage);

                        stamper = new PdfStamper(reader, new FileOutputStream(temp));

                        // Closing the stamper finishes writing the extract, which has to be
                        // complete before it is attached below.
                        stamper.close();
                        reader.close();


                        reqEntity.addPart("file", new FileBody(temp));

                    } else {
                        // In edit mode the original file is sent whole, and editPage only affects
                        // the extract name.
                        File fileLarge = new File(path);

                        reqEntity.addPart("file", new FileBody(fileLarge));
                    }

                    httppost.setEntity(reqEntity);


                    HttpResponse response = httpclient.execute(httppost);


                    // The whole body is read as UTF-8 text into the html field. It is then loaded
                    // on the UI thread with no base URL, and in edit mode the action mode is
                    // started right after the load call.
                    html = stream2String(response.getEntity().getContent());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }


                            if (editBoolean)
                                webView.startActionMode(webView.mActionModeCallback);


                        }
                    });


                    if (temp.exists()) FileUtils.forceDelete(temp);


                    dialog.dismiss();
                    // A body containing "Cannot render" is treated as a failure. Throwing jumps to
                    // the catch, which shows the "too complex" toast, although the HTML has
                    // already been loaded by then.
                    if (html.contains("Cannot render")) {
                        throw new Exception("");
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            activity.setTitle("Editor pdf");

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Pdf too complex,sorry", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            finally {
                // Posts another dismiss to the UI thread in every outcome, including the error
                // path, so the blocking dialog does not stay on screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
            }
            return null;

        }

        /**
         * Copies the whole stream into memory, decoding it as UTF-8.
         */
        public String stream2String(InputStream in) throws Exception {
            StringWriter writer = new StringWriter();
            IOUtils.copy(in, writer, "UTF-8");
            return writer.toString();
        }
        }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Handle item selection
        switch (item.getItemId()) {
            // Reopens the color picker on the shared Paint.
            case COLOR_MENU_ID: {
                new RainbowPickerDialog(activity, mPaint).show();
                return true;
            }
            // Emboss and blur share the paint's single mask filter. Choosing one replaces the
            // other, and choosing the active one again removes it.
            case EMBOSS_MENU_ID: {
                if (mPaint.getMaskFilter() != mEmboss) {
                    mPaint.setMaskFilter(mEmboss);
                } else {
                    mPaint.setMaskFilter(null);
                }
                return true;
            }
            case BLUR_MENU_ID: {
                if (mPaint.getMaskFilter() != mBlur) {
                    mPaint.setMaskFilter(mBlur);
                } else {
                    mPaint.setMaskFilter(null);
                }
                return true;
            }
            // Unlike the erase button, this menu option keeps the current width and only switches
            // to CLEAR at half alpha.
            case ERASE_MENU_ID: {
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                mPaint.setAlpha(0x80);
                return true;
            }
            // With SRC_ATOP at half alpha, new strokes only show where the overlay already has
            // pixels, tinting earlier drawing.
            case SRCATOP_MENU_ID: {
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                mPaint.setAlpha(0x80);
                return true;
            }
            case R.id.exit_button: {

                // Confirming ends the whole process with System.exit instead of finishing only
                // this activity.
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.exit_value).setMessage("Confirm exit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        System.exit(0);
                    }
                }).setNegativeButton("No", null).show();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Reads the server base address as UTF-8 text from a fixed remote file. If the read fails, it
     * logs the error and leaves WHERE_TO_POST unchanged.
     */
    class GetWhereToPost extends AsyncTask {


        @Override
        protected Object doInBackground(Object... params) {

            try {
                WHERE_TO_POST = IOUtils.toString(new URL("https://pdfeditor.example/pdfeditor.txt"), "UTF-8");


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            }


            return "";
        }


    }

    /**
     * Sets editPage from page values held in JavascriptInt's static fields and starts the upload
     * on the UI thread. doInBackground only posts runnables and returns at once, so onPostExecute
     * dismisses this dialog before the upload ends.
     */
    class CountPage extends AsyncTask {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(getResources().getString(R.string.copy_done));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    activity.setTitle(getResources().getString(R.string.copy_done));

                }
            });

            // Temporarily holds the full path; DoPostPDF sets it back to the extract name before
            // any use.
            pageFileName = path;

            // Both values are read once here, from static fields set outside this class.
            final int count = JavascriptInt.pagePointed;
            final int totalPages = JavascriptInt.totalPage;


            // For more than one page, edit mode sets editPage to the total page count and uploads
            // the whole file, while other modes upload only the pointed page: pagePointed 4 of 10
            // sends page 4. A count of 1 or less, including 0, always uses page 1.
            if (totalPages > 1) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // The title is left alone when the activity is already finishing.
                        if (!activity.isFinishing()) {
                            activity.setTitle("Editor pdf");
                        }
                        if (editBoolean) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    activity.setTitle(getResources().getString(R.string.editing_whole_document));

                                }
                            });


                            editPage = totalPages;
                            sendPDF2Server();

                        } else {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    activity.setTitle(getResources().getString(R.string.editing_page) + " " + count);

                                }
                            });


                            editPage = count;
                            sendPDF2Server();

                        }
                    }
                }
                );
            } else {
                editPage = 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendPDF2Server();
                    }
                });
            }

            return null;
        }

        /**
         * Dismisses the copy dialog on the UI thread, unless the activity is finishing.
         */
        @Override
        protected void onPostExecute(Object o) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!activity.isFinishing()) {

                        if (dialog != null)
                            dialog.dismiss();
                    }

                }
            });
        }
    }


    /**
     * Adds the five brush options after the entries inflated from the menu resource. Returning
     * true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {


        getMenuInflater().inflate(R.menu.main, menu);
        menu.add(Menu.NONE, COLOR_MENU_ID, Menu.NONE, "Color");
        menu.add(Menu.NONE, EMBOSS_MENU_ID, Menu.NONE, "Emboss");
        menu.add(Menu.NONE, BLUR_MENU_ID, Menu.NONE, "Blur");
        menu.add(Menu.NONE, ERASE_MENU_ID, Menu.NONE, "Erase");
        menu.add(Menu.NONE, SRCATOP_MENU_ID, Menu.NONE, "SrcATop");


        return true;

    }


    /**
     * Builds the context menu from editor_menu; onContextItemSelected handles only its bold item.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.editor_menu, menu);
    }

    @Override
    public boolean onContextItemSelected( final MenuItem target) {

        switch (target.getItemId()) {
            // The bold item hides the paint overlay and opens the signature creator; its result is
            // handled in onActivityResult.
            case R.id.bold: {
                myView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(activity, CreateSignActivity.class);
                startActivityForResult(intent, CREATE_SIGN);
                return true;
            }
            default:
                return super.onContextItemSelected(target);
        }
    }




    /**
     * Hands the web view's print adapter to the system print service with A4 media, a 600 by 600
     * dpi resolution and no margins. The job is kept in mPrintJobs.
     */
    private void createWebPrintJob(WebView webView) {

        PrintManager printManager = (PrintManager) activity
                .getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name)
                + " Document";
        PrintAttributes printAttributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(
                        new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PrintJob printJob = printManager.print(jobName,
                webView.createPrintDocumentAdapter(jobName), printAttributes);
        mPrintJobs.add(printJob);
    }

    /**
     * Releases the crop bitmap, redraws the web view and finishes, replacing the base class's back
     * handling, which is not called.
     */
    @Override
    public void onBackPressed() {
        clearCropView();
        webView.invalidate();
        finish();
    }


}
