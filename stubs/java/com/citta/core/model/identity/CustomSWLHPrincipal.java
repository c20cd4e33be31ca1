// Stand-in: maker's principal of a launcher message.
package com.citta.core.model.identity;

import com.citta.core.model.WebBaseUrl;

import java.time.ZoneId;
import java.util.Locale;

public class CustomSWLHPrincipal extends BasePrincipal {
    public CustomSWLHPrincipal(WebBaseUrl webBaseUrl, ZoneId zoneId, Locale locale) {
        super(new MapPrincipalCustomProperties());
        setProperty("zsaws.webBaseUrl", webBaseUrl);
    }
}
