// Stand-in for MMKV (com.tencent:mmkv), the key-value store: its served AAR needs a native library that
// can't load on the JVM. Only initialize is called: it makes the store's root directory and answers it.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
