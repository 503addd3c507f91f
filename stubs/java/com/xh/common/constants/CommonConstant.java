// Stand-in for the maker's com.xh.common library class com.xh.common.constants.CommonConstant.
package com.xh.common.constants;

public final class CommonConstant {
    public static final String APP_SERVICE_ID = "app_service";
    public static final String CLASS_ID = "class_service";
}
