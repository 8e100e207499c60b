/*
 * Returns the absolute path of a public external-storage directory of the given type, or an empty
 * string when external storage is not in the mounted state.
 */
package com.lanrerio.bd.daffodil.storage;

import android.os.Environment;

public class StorageUtils {

    public static String getPublicDirectory(String type) {

        if (isExternalStorageMounted()) {

            return Environment.getExternalStoragePublicDirectory(type).getAbsolutePath();
        } else return "";
    }


    public static boolean isExternalStorageMounted() {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            return true;
        } else return false;
    }
}
