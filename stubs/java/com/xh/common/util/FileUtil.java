// Stand-in for the maker's com.xh.common library class com.xh.common.util.FileUtil.
package com.xh.common.util;

/**
 * File names and paths.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * The last path segment of a url or path, without query or fragment; "" for null.
     */
    public static String getFileName(String urlOrPath) {
        if (urlOrPath == null) {
            return "";
        }
        String s = urlOrPath;
        int cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        int slash = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
        return slash >= 0 ? s.substring(slash + 1) : s;
    }
}
