// Replacement for xUtils 2's com.lidroid.xutils.http.client.HttpRequest: only the HttpMethod enum the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
