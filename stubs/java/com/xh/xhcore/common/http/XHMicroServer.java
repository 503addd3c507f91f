// Stand-in for the maker's micro-service address book (xhcore): every service id resolves to the course
// server given by the setting stub.server.url (see stubsettings.StubSettings).
package com.xh.xhcore.common.http;

import stubsettings.StubSettings;

public class XHMicroServer {

    private static final XHMicroServer INSTANCE = new XHMicroServer();

    public static XHMicroServer getInstance() {
        return INSTANCE;
    }

    /** The base url, without trailing slash; "" when the setting is unset. */
    public String getActualIp(String serviceId) {
        return StubSettings.get("stub.server.url", "").trim().replaceAll("/+$", "");
    }

    public String getActualIp(String serviceId, String subId) {
        return getActualIp(serviceId);
    }
}
