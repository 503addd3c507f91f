// Stand-in for the maker's micro-service address book (xhcore). Every service id resolves to the course
// server this machine runs, given by the setting stub.server.url (see stubsettings.StubSettings).
package com.xh.xhcore.common.http;

import stubsettings.StubSettings;

public class XHMicroServer {

    /** The setting holding the course server's base url, e.g. http://127.0.0.1:8089. */
    public static final String SERVER_URL_KEY = "stub.server.url";

    private static final XHMicroServer INSTANCE = new XHMicroServer();

    private XHMicroServer() {
    }

    public static XHMicroServer getInstance() {
        return INSTANCE;
    }

    /**
     * The base url (no trailing slash) of the service with this id. All services, the web pages
     * ("WEB002030") included, are served by the one course server; an unset setting gives "".
     */
    public String getActualIp(String serviceId) {
        String url = StubSettings.get(SERVER_URL_KEY, "").trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** The base url of a service addressed by service id and a sub id (see {@link #getActualIp(String)}). */
    public String getActualIp(String serviceId, String subId) {
        return getActualIp(serviceId);
    }
}
