/*
 * Static helpers for picked files that keep no state: they resolve a Uri to a path, choose an icon
 * and a MIME type from an extension, and format a byte count.
 */
package com.evdezo.btalk.myUtils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evdezo.btalk.R;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.Locale;

public class FileUtil {
    /**
     * The file path behind a picked Uri: a content Uri's _data column, a file Uri's path, else
     * null.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        // Scheme checks ignore case; a null scheme matches neither branch and gives null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            // A null cursor gives a null path.
            if (cursor == null) return null;
            try {
                int index = cursor.getColumnIndex("_data");
                // Only the first row is read; a missing _data column or an empty result gives
                // null.
                return index >= 0 && cursor.moveToFirst() ? cursor.getString(index) : null;
            } finally {
                // Runs on every return, including an exception from getString.
                cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * The icon of a file type by its extension (without the dot), e.g. "jpg" gives file_image.
     */
    public static Drawable getFileExtensionDrawable(Context context, String ext) {
        // Locale.US keeps lower-casing stable in locales such as Turkish, where "I" lowercases
        // differently; a null extension is treated as empty and gets file_etc.
        String e = ext == null ? "" : ext.toLowerCase(Locale.US);
        int id = R.drawable.file_etc;
        // matches needs the whole string to equal one alternative, so "jpg" matches but "jpgx" or
        // ".jpg" fall through to file_etc.
        if (e.matches("jpg|jpeg|png|gif|bmp|webp")) id = R.drawable.file_image;
        else if (e.matches("mp4|avi|mkv|mov|wmv|3gp|flv")) id = R.drawable.file_video;
        else if (e.matches("mp3|wav|m4a|aac|ogg|wma|amr")) id = R.drawable.file_audio;
        else if (e.matches("doc|docx|hwp|txt|rtf|xls|xlsx|csv|ppt|pptx")) id = R.drawable.file_doc;
        else if (e.equals("pdf")) id = R.drawable.file_pdf;
        else if (e.matches("zip|rar|7z|alz|egg|tar|gz")) id = R.drawable.file_zip;
        return context.getResources().getDrawable(id);
    }

    public static String getFileMimeType(String ext) {
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        return type == null ? "*/*" : type;
    }

    /**
     * e.g. 1234567 gives "1.2 MB".
     */
    public static String readableFileSize(long size) {
        // Zero and negative sizes both read "0 B", which also keeps log10 away from 0 and negative
        // numbers.
        if (size <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The group is floor of log base 1024 of the size, capped at TB: 1234567 gives 6.09 / 3.01
        // = 2.02, so group 2 (MB); 1023 gives 0.9997, so group 0 (B).
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        // 1234567 / 1024^2 = 1.177, shown with at most one decimal; 1023 in group 0 prints with
        // grouping as "1,023 B", the separators following the default locale.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }
}
