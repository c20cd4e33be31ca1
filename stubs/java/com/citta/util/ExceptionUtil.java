// Stand-in for the maker's exception helpers.
package com.citta.util;

import java.io.*;

public final class ExceptionUtil {
    public static String getStackTraceAsString(Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        return stackTrace.toString();
    }
}
