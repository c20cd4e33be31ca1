// Stand-in: maker's web server address.
package com.citta.core.model;

import java.io.Serializable;
import java.net.URI;
import java.util.*;

public class WebBaseUrl implements Serializable {
    public static final String DATA_TYPE_BASE_PATH = "datatype/";
    private final String authToken;
    private final String baseUrl;
    private final String wsBaseUrl;
    private final Map<String, String> headers;
    private final String cookies;

    public WebBaseUrl(String authToken, String baseUrl, String wsBaseUrl) {
        this(authToken, baseUrl, wsBaseUrl, new HashMap<>(), null);
    }

    public WebBaseUrl(String authToken, String baseUrl, String wsBaseUrl, Map<String, String> headers, String cookies) {
        this.authToken = authToken;
        this.baseUrl = baseUrl;
        this.wsBaseUrl = wsBaseUrl;
        this.headers = headers;
        this.cookies = cookies;
    }

    public static String getAuthToken(String accessToken) {
        return accessToken == null ? null : accessToken.replaceFirst("^Bearer ", "");
    }

    public WebBaseUrl createNewWithRefreshedToken(String authToken, String sessionString) {
        return new WebBaseUrl(authToken, baseUrl, wsBaseUrl, headers, sessionString);
    }

    public WebBaseUrl createNewWithUpdatedBasePath(String path) {
        return new WebBaseUrl(authToken, URI.create(baseUrl).resolve(path).toString(), wsBaseUrl, headers, cookies);
    }

    public WebBaseUrl createNewWithAddedHeader(Map<String, String> addedHeaders) {
        HashMap<String, String> allHeaders = new HashMap<>(headers);
        allHeaders.putAll(addedHeaders);
        return new WebBaseUrl(authToken, baseUrl, wsBaseUrl, allHeaders, cookies);
    }

    public String getAuthToken() { return authToken; }
    public String getBaseUrl() { return baseUrl; }
    public String getWsBaseUrl() { return wsBaseUrl; }
    public Map<String, String> getHeaders() { return headers; }
    public String getCookies() { return cookies; }
}
