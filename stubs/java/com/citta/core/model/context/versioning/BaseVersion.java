// Stand-in for the maker's version of a versioned context.
package com.citta.core.model.context.versioning;

public class BaseVersion {
    private final Long versionTagId;
    private final Long versionId;

    public BaseVersion(Long versionTagId, Long versionId) {
        this.versionTagId = versionTagId;
        this.versionId = versionId;
    }
}
