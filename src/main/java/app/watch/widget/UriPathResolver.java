/*
 * Resolves a content or file Uri to a filesystem path string. getPath takes the DocumentsContract
 * route from KitKat on and otherwise queries the Uri directly; both routes usually end in
 * queryDataColumn, which reads the "_data" column of the first matching row. Media documents are
 * looked up by id in the external images table, and downloads documents either carry the path
 * after "raw:" or are looked up by numeric id in public downloads.
 */
package app.watch.widget;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 文件路径管理
 */
public class UriPathResolver {
    /**
     * Returns null when the cursor is null or empty, the column is missing, or the query throws;
     * the cursor is closed on each of those paths.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws when "_data" is absent, which the catch below
                    // turns into null.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                    cursor.close();
                    return path;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getDocumentPath(context, uri);
        }
        return getLegacyPath(context, uri);
    }

    @SuppressLint({"NewApi"})
    public static String getDocumentPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // The document id has the form type:number; the part after the colon is used as
                // _id in the external images table whatever the type prefix.
                return queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{documentId.split(":")[1]});
            } else if (isDownloadsDocument(uri)) {
                // Newer systems give "raw:" followed by the file path, or other ids that are not
                // numeric and not in public_downloads; those give null.
                if (documentId.startsWith("raw:")) {
                    return documentId.substring(4);
                }
                try {
                    // Long.valueOf throws NumberFormatException on a non-numeric id, turned into
                    // null.
                    return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId)), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content Uri that is not a document is queried as is.
            return queryDataColumn(context, uri, null, null);
        } else {
            if ("file".equals(uri.getScheme())) {
                // A file Uri yields its path component; other schemes and document authorities not
                // matched above reach the null return.
                return uri.getPath();
            }
        }
        return null;
    }

    public static String getLegacyPath(Context context, Uri uri) {
        return queryDataColumn(context, uri, null, null);
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
