// Stand-in for the maker's validation error entry.
package com.citta.core.model;

public class ValidationError {
    private final String code;
    private final String message;

    public ValidationError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
