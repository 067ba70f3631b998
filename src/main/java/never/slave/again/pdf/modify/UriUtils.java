/*
 * Resolves a file or content Uri to a filesystem path. Any other scheme, a provider that returns
 * no row, or a query that fails gives null.
 */
package never.slave.again.pdf.modify;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds a file path for a Uri: a file Uri's own path, or the _data column that a content provider
 * gives. Null when the Uri has none.
 */
public class UriUtils {

    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // The try-with-resources closes the cursor; a null cursor is allowed and falls through
            // to null.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
