/*
 * Turns a file into a content URI that other apps can open through FileProvider. getUriForFile
 * throws IllegalArgumentException for a file outside the provider's configured paths.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class UriUtil {

    /** content:// URI through the app's FileProvider, authority "<package>.fileprovider". */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
