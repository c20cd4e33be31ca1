// Stand-in: maker's version of a versioned context.
package com.citta.core.model.context.versioning;

public record BaseVersion(Long versionTagId, Long versionId) {
}
