/*
 * Decodes the page picture passed as JPEG bytes into the static bitmap and shows it in a
 * CropImageView. When the menu item is chosen, the crop is compressed to PNG and written to
 * junk/newFile.png, which PdfMaker.doPdf reads. The path doPdf returns is then toasted. Afterwards
 * the editor held in JavascriptInt.mainActivity and this screen are both finished.
 */
package never.slave.again.pdf.modify;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Shows the picture of the page (extra "BitmapImage", JPEG bytes) for cropping. The menu's item
 * saves the crop as junk/newFile.png, puts it in the PDF in place of the edited page, then closes
 * this screen and the editor, so that the viewer reloads at that page.
 */
public class CropActivity extends Activity {
    static Bitmap bitmap;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        byte[] image = getIntent().getByteArrayExtra("BitmapImage");
        // The intent must carry "BitmapImage"; decodeByteArray gives null for bytes it cannot
        // decode.
        bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        cropImageView = findViewById(R.id.CropImageView);
        cropImageView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_settings saves; any other item goes to the default handling.
        if (item.getItemId() != R.id.action_settings) {
            return super.onOptionsItemSelected(item);
        }
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 has no effect.
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, stream);
            FileUtils.writeByteArrayToFile(new File(MainActivity.sdcard, "/editorPdf/junk/newFile.png"), stream.toByteArray());
            Toast.makeText(this, "Saved in " + PdfMaker.doPdf(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed after the try, so the editor and this screen close whether or not the save
        // succeeded.
        JavascriptInt.mainActivity.finish();
        finish();
        return true;
    }
}
