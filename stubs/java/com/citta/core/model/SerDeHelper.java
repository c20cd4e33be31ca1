// Stand-in: maker's serialization helpers.
package com.citta.core.model;

import com.typesafe.config.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class SerDeHelper {
    public static String convertConfToJsonFormat(Config config) {
        return config.root().render(ConfigRenderOptions.concise());
    }

    public static String getBase64EncodedURLSafe(String text) {
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
