// Replacement for xUtils 2's com.lidroid.xutils.http.RequestParams: query string, form/multipart body parameters or a raw body entity.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    final List<String[]> queryParams = new ArrayList<String[]>();
    final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    HttpEntity bodyEntity;
    String contentType;

    public RequestParams() {
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(List<NameValuePair> nameValuePairs) {
        if (nameValuePairs != null) bodyParams.addAll(nameValuePairs);
    }

    /** The request goes out as multipart/form-data once a file is added. */
    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /** Sent as the whole request body, instead of the body parameters. */
    public void setBodyEntity(HttpEntity entity) {
        bodyEntity = entity;
    }

    /** Content-Type header of the request body. */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
