/*
 * Checks UriUtils.getPathFromUri against file and content URIs. A minimal provider registered
 * under the authority "gallery" answers every query with one row whose DATA column is built from
 * the URI's last segment, so a gallery URI resolves to a /storage/photos path. The test expects a
 * file URI to give its own path, and an unregistered authority or an https URI to give null.
 */
package never.slave.again.pdf.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UriUtilsTest {

    public static class Gallery extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{"/storage/photos/" + uri.getLastPathSegment()});
            return cursor;
        }

        /**
         * Only query is exercised, and the write-side methods report that nothing was inserted,
         * deleted or updated.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pathOfFileAndContentUris() {
        // Binds the provider to the "gallery" authority; "nobody" gets no provider, so resolving
        // it must return null rather than fail.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertEquals("/sdcard/a.png", UriUtils.getPathFromUri(context, Uri.parse("file:///sdcard/a.png")));
        assertEquals("/storage/photos/b.jpg", UriUtils.getPathFromUri(context, Uri.parse("content://gallery/images/b.jpg")));
        assertNull(UriUtils.getPathFromUri(context, Uri.parse("content://nobody/c.pdf")));
        assertNull(UriUtils.getPathFromUri(context, Uri.parse("https://example.org/d.pdf")));
    }
}
