// Stand-in: maker's validation error entry.
package com.citta.core.model;

public record ValidationError(String code, String message) {
    public String getMessage() { return message; }
}
