/*
 * Sends an image file to a remote OCR endpoint and shows the returned text in an editable dialog,
 * from which it can be saved as a .txt file or shared. onCreate reads the file path from the
 * "path" intent extra and starts CreateOCR. Its background work posts a progress dialog to the UI
 * thread, uploads the file as a multipart POST and posts the result dialog back to the UI thread.
 * The progress dialog field is shared by the task and its UI runnables; it is closed in
 * onPostExecute or, on failure, from the catch block. Save and share end the activity, while close
 * only hides the dialog.
 */
package never.slave.again.pdf.modify;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class OCRCropActivity extends Activity {

    /**
     * Kept so the anonymous runnables and listeners can reach the activity as a Context and call
     * runOnUiThread on it.
     */
    OCRCropActivity activity;
    private ProgressDialog progress;
    CropImageView cropImageView = null;
    private Bitmap croppedImage;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        cropImageView = findViewById(R.id.CropImageView);
        activity = this;

        cropImageView.setGuidelines(1);
        String imagePath = getIntent().getStringExtra("path");
        new CreateOCR(imagePath).execute("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without doing anything; every other item goes to the
        // default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Raw AsyncTask: doInBackground always returns null, and onPostExecute only closes the
     * progress dialog.
     */
    class CreateOCR extends AsyncTask {

        String path;

        CreateOCR(String path) {
            this.path = path;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (progress != null) {
                progress.cancel();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Views may only be touched on the UI thread, so the dialog is built there. The
                // isFinishing check avoids showing a dialog for an activity that is already
                // closing.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progress = new ProgressDialog(activity);
                        progress.setTitle(getResources().getString(R.string.loading));
                        progress.setCancelable(false);
                        progress.setMessage(getResources().getString(R.string.bigFileNeedsMinutes));
                        if (!activity.isFinishing()) progress.show();
                    }
                });
                HttpClient httpclient = new DefaultHttpClient();
                // The file is sent as the multipart part named "file". A null path makes the File
                // constructor throw, and that lands in the catch block below.
                HttpPost httppost = new HttpPost(HomeMainActivity.WHERE_TO_POST + "/apps-v3/ocrtxt3");
                MultipartEntity reqEntity = new MultipartEntity();
                File file = new File(path);
                FileBody fileBody = new FileBody(file);
                reqEntity.addPart("file", fileBody);
                httppost.setEntity(reqEntity);
                HttpResponse resp = httpclient.execute(httppost);
                // BasicResponseHandler returns the body as a string and throws for status codes of
                // 300 and above. An error reply therefore also ends in the catch block, and no
                // result dialog is shown.
                final String responseString = new BasicResponseHandler().handleResponse(resp);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        final Dialog dialog = new Dialog(activity);
                        dialog.setContentView(R.layout.activity_dialog_ocr);
                        final EditText ocrResult = dialog.findViewById(R.id.ocrResult);
                        ocrResult.setBackgroundColor(Color.BLACK);
                        ocrResult.setTextColor(Color.WHITE);
                        ocrResult.setText(responseString);
                        Button saveButton = dialog.findViewById(R.id.createPdfButton);
                        // The timestamp is taken once, when the dialog is built, so saving twice
                        // from the same dialog writes to the same file name.
                        final String now = new SimpleDateFormat("dd.MM.yyyy.hh.mm.ss", Locale.getDefault()).format(new Date());
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    String savedPath = MainActivity.sdcard + "/editorPdf/newFile-" + now + ".txt";
                                    // The text written is whatever the EditText holds at click
                                    // time, so edits to the recognised text are kept.
                                    FileUtils.writeStringToFile(new File(MainActivity.sdcard, "/editorPdf/newFile-" + now + ".txt"), ocrResult.getText().toString());
                                    Toast.makeText(activity, "Saved as " + savedPath, Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                    Thread.sleep(1200);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        Button shareButton = dialog.findViewById(R.id.shareDialog);
                        shareButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                String myTextToSend = ocrResult.getText().toString();
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, myTextToSend);
                                // ACTION_SEND with type text/plain and EXTRA_TEXT lets the chooser
                                // offer any app that accepts plain text.
                                startActivity(Intent.createChooser(shareIntent, "Share via"));
                                dialog.dismiss();
                                try {
                                    Thread.sleep(1200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }
                        });
                        Button closeButton = dialog.findViewById(R.id.deleteDialog);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Closing only hides the dialog; the activity stays open with its
                                // crop view.
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            } catch (final Exception e) {
                // Any failure in the upload or in handling the response only closes the progress
                // dialog, and no message is shown.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progress != null) progress.dismiss();
                    }
                });
            }
            return null;
        }
    }
}
