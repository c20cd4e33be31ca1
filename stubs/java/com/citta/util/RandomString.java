// Stand-in: maker's random code generator.
package com.citta.util;

import java.util.UUID;

public final class RandomString {
    public static String getRandomCode() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
