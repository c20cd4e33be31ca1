// Stand-in: maker's versioned message body.
package com.citta.spark.model.exec.ws.messaging;

import com.citta.core.model.ws.messaging.Models;

public class VersionedWebSocketMessageBody extends Models.ChunkedWebSocketMessageBody {
    private Long rootDAGContextId;
    private Long versionTagId;
    private Long versionId;

    public Long getRootDAGContextId() { return rootDAGContextId; }
    public Long getVersionTagId() { return versionTagId; }
    public Long getVersionId() { return versionId; }
}
