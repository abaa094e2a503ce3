package com.dratatro.ricettario.api.requests;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What ClientService needs to send one API call: method, URL, body and the response type to parse
 * the reply into. It travels to the service as an intent extra, so it is Serializable. Multipart
 * requests put their form fields and files into getParams() instead of a body.
 */
public abstract class BaseRequest implements Serializable {
    private String method;
    private String url;
    private Class returnType;
    private boolean bodyJson;
    private boolean isMultipartBody;
    private HashMap<String, Object> params = new HashMap<>();

    public BaseRequest() {
    }

    public abstract String getBody();

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Class getReturnType() {
        return returnType;
    }

    public void setReturnType(Class returnType) {
        this.returnType = returnType;
    }

    public void setBodyJson(boolean bodyJson) {
        this.bodyJson = bodyJson;
    }

    public boolean isMultipartBody() {
        return isMultipartBody;
    }

    public void setIsMultipartBody(boolean isMultipartBody) {
        this.isMultipartBody = isMultipartBody;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }
}
