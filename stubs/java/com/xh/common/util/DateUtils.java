// Stand-in for the maker's com.xh.common library class com.xh.common.util.DateUtils.
package com.xh.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /** "yyyy-MM-dd HH:mm" (default time zone); "" for null. */
    public static String getDate2MStr(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }
}
