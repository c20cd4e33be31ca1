// Stand-in for the maker's error code catalogue.
package com.citta.core.model;

public final class ErrorCodes {
    public static ValidationError getError(String code) {
        return new ValidationError(code, ErrorCodeConstants.UNKNOWN_ERROR_CODE.equals(code) ? "An unknown error occurred" : code);
    }
}
