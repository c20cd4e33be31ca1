// Stand-in: maker's exception helpers.
package com.citta.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

public final class ExceptionUtil {
    public static String getStackTraceAsString(Throwable throwable) {
        return ExceptionUtils.getStackTrace(throwable);
    }
}
