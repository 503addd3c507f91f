// Stand-in for the maker's com.xh.common library class com.xh.common.constants.CommonConstant.
package com.xh.common.constants;

/**
 * Service ids handed to XHMicroServer.getActualIp to find the base url of the app's services.
 */
public final class CommonConstant {
    private CommonConstant() {
    }

    /** Id of the app's business service. */
    public static final String APP_SERVICE_ID = "app_service";

    /** Id of the class (lesson) service. */
    public static final String CLASS_ID = "class_service";
}
