// Stand-in for the maker's file helper (xhcore): the MD5 of a file's content.
package com.xh.xhcore.common.util;

import com.xh.xhcore.common.http.archi.MD5Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class XHFileUtil {

    /** The MD5 of the file at path as lower-case hex; null when it can't be read. */
    public static String getFileMD5ToString(String path) {
        MessageDigest digest = MD5Util.digest();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(path)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return MD5Util.toHex(digest.digest());
    }
}
