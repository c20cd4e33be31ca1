// Stand-in: maker's error code constants.
package com.citta.core.model;

public final class ErrorCodeConstants {
    public static final String UNKNOWN_ERROR_CODE = "UNKNOWN_ERROR";
}
