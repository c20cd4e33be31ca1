// Stand-in: maker's versioned web server address.
package com.citta.core.model;

import java.util.Map;

public class SparkWebVersionedBaseUrl extends WebBaseUrl {
    private final Long versionTagId;
    private final Long versionId;

    public SparkWebVersionedBaseUrl(WebBaseUrl webBaseUrl, Long rootDAGContextId, Long versionTagId, Long versionId) {
        this(webBaseUrl.getAuthToken(), webBaseUrl.getBaseUrl(), webBaseUrl.getWsBaseUrl(), webBaseUrl.getHeaders(),
                webBaseUrl.getCookies(), rootDAGContextId, versionTagId, versionId);
    }

    public SparkWebVersionedBaseUrl(String authToken, String baseUrl, String wsBaseUrl, Map<String, String> headers,
                                    String cookies, Long rootDAGContextId, Long versionTagId, Long versionId) {
        super(authToken, baseUrl, wsBaseUrl, headers, cookies);
        this.versionTagId = versionTagId;
        this.versionId = versionId;
    }

    public Long getVersionTagId() { return versionTagId; }
    public Long getVersionId() { return versionId; }
}
