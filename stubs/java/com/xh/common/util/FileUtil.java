// Stand-in for the maker's com.xh.common library class com.xh.common.util.FileUtil.
package com.xh.common.util;

public final class FileUtil {
    private FileUtil() {
    }

    /** The last path segment of a url or path, without query or fragment; "" for null. */
    public static String getFileName(String urlOrPath) {
        if (urlOrPath == null) {
            return "";
        }
        String s = urlOrPath.replaceAll("[?#].*$", "");
        return s.substring(Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\')) + 1);
    }
}
