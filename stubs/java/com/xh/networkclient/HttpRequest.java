// Stand-in for the maker's network client: its request methods (GET: params in the query; POST: a JSON
// body), which com.xh.common.http.HttpBusinessBaseReq takes.
package com.xh.networkclient;

public class HttpRequest {

    public enum RequestMethod {
        GET,
        POST
    }
}
