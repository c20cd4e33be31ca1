// Stand-in: server's application user context resource.
package com.citta.spark.web.client;

import com.citta.core.model.*;
import com.citta.core.model.context.versioning.BaseVersion;

public class ContextApplicationUserResourceClient {
    private final WebBaseUrl webBaseUrl;

    public ContextApplicationUserResourceClient(WebBaseUrl webBaseUrl) {
        this.webBaseUrl = webBaseUrl;
    }

    public BaseVersion getCurrentVersion() {
        SparkWebVersionedBaseUrl versionedBaseUrl = (SparkWebVersionedBaseUrl) webBaseUrl;
        return new BaseVersion(versionedBaseUrl.getVersionTagId(), versionedBaseUrl.getVersionId());
    }
}
