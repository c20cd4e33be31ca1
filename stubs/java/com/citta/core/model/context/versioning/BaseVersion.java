// Stand-in for the maker's version of a versioned context; nothing here reads its ids.
package com.citta.core.model.context.versioning;

public class BaseVersion {
    public BaseVersion(Long versionTagId, Long versionId) {
    }
}
