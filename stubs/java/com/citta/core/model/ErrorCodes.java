// Stand-in: maker's error code catalogue.
package com.citta.core.model;

public final class ErrorCodes {
    public static ValidationError getError(String code) {
        return new ValidationError(code, "An unknown error occurred");
    }
}
