/*
 * Turns a file or content Uri into a filesystem path the caller can open directly. A file Uri
 * gives its own path. A content Uri is resolved by Android version: below API 19 the media DATA
 * column is queried. From 19 through 28 the content is copied into the app's files directory under
 * its display name. From 29 on it is copied there under a generated name, with an extension taken
 * from the MIME type. Both copy routes return the path of the new copy, not of the source.
 */
package com.jallavel.uniplugin;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /**
     * 根据Uri获取文件的真实路径
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        String path = null;

        // Schemes other than content and file, including a null scheme, fall through and return
        // null.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            // 4.4以下
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                path = getRealPathFromUriBelowAPI19(context, uri);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path = getRealPathFromUriAboveApi29(uri, context);
            } else {
                path = getFilePathForN(context, uri);
            }
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Returns the absolute path of the app's internal files directory, or an empty string when the
     * context is null or the lookup throws. The API 29+ copy uses it as its target folder.
     */
    public static String getCachePath(Context context) {
        if (context == null) {
            return "";
        }
        try {
            return context.getFilesDir().getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 4.4以下的获取真实路径
     */
    public static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Queries the DATA column of the given Uri and returns the first row's value. It returns null
     * when the query gives no cursor or no rows, or when it throws, because every exception is
     * swallowed. The finally block closes the cursor on every path.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;

        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                path = cursor.getString(column_index);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }


    /**
     * Copies a content Uri into the files directory under the provider's display name and returns
     * the copy's path. A later copy with the same display name overwrites the earlier file. Any
     * exception is printed and yields null.
     */
    public static String getFilePathForN(Context context, Uri uri) {
        try {
            Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            // keep only the last path segment so the name cannot leave the files directory
            File file = new File(context.getFilesDir(), new File(returnCursor.getString(nameIndex)).getName());
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            FileOutputStream outputStream = new FileOutputStream(file);
            int read = 0;
            int maxBufferSize = 1 * 1024 * 1024;
            int bytesAvailable = inputStream.available();

            // The buffer size only sets the chunk size, not how much is copied, because the loop
            // below reads until end of stream. For example, available() of 300000 gives a
            // 300000-byte buffer, while 5000000 is capped at 1048576.
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            // available() may report 0; a zero-length buffer would never advance the stream
            if (bufferSize <= 0) {
                bufferSize = 1024;
            }

            final byte[] buffers = new byte[bufferSize];
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }
            returnCursor.close();
            inputStream.close();
            outputStream.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Copies a content Uri into the files directory and returns the absolute path of the copy. A
     * file Uri returns its own path and a null Uri returns an empty string. Any other scheme, or
     * an IOException during the copy, returns null.
     */
    public static String getRealPathFromUriAboveApi29(Uri contentUri, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String path = null;
        if (contentUri == null) {
            return "";
        }
        if (contentUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            return contentUri.getPath();
        } else if (contentUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            String type= contentResolver.getType(contentUri);

            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            //文件后缀
            String extension = mimeTypeMap.getExtensionFromMimeType(type);


            // random lies in [1000, 2000), so its rounded value, 1000 to 2000, is added
            // numerically to the millisecond clock before string conversion. For example,
            // 1700000000000 + 1500 with type image/png gives the name 1700000001500.png.
            double random = (Math.random()+1)*1000;
            String fileName = System.currentTimeMillis()+Math.round(random)+"."+extension;


            File cache = new File(FileUtil.getCachePath(context), fileName);
            try (InputStream is = context.getContentResolver().openInputStream(contentUri);
                 FileOutputStream fos = new FileOutputStream(cache)) {
                // FileUtils.copy exists only from API 29, which getFilePathByUri checks before
                // calling this method; try-with-resources closes both streams.
                FileUtils.copy(is, fos);
                path = cache.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }


}
