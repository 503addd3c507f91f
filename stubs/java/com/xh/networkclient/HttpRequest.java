// Stand-in for the maker's network client: only its request-method kinds, which
// com.xh.common.http.HttpBusinessBaseReq takes to choose how a request is sent.
package com.xh.networkclient;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum RequestMethod {
        /** Parameters go in the query string. */
        GET,
        /** Parameters go in a JSON body. */
        POST
    }
}
