/*
 * Resolves a URI to a filesystem path. File URIs give their path directly. Document-provider URIs
 * are decoded per provider, and other content URIs are queried for their data column. Null comes
 * back whenever no path is found.
 */
package app.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** Turns file, media and document URIs back into file paths. */
public class PathUtils {

    /** The file path behind uri, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form "type:rest", e.g. "primary:DCIM/a.jpg" or "image:42".
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                if (!"primary".equalsIgnoreCase(split[0])) {
                    return null;
                }
                // "primary:DCIM/a.jpg" gives the external storage directory plus "/DCIM/a.jpg";
                // any other volume gives null.
                return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // An id with the raw prefix already holds the path, e.g. "raw:/storage/x.pdf"
                // gives "/storage/x.pdf".
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                long id;
                try {
                    // A numeric id is looked up in the public downloads table; any other id gives
                    // null.
                    id = Long.parseLong(docId);
                } catch (NumberFormatException e) {
                    return null;
                }
                return queryData(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id), null, null);
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // The prefix picks the table, with images for any prefix other than video or
                // audio; "image:42" queries images for _id 42.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return queryData(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        return queryData(context, uri, null, null);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            // No cursor or no row gives null; a missing data column throws, is caught, and also
            // gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
