// Stand-in: maker's principal of a user.
package com.citta.core.model.identity;

import java.time.ZoneId;
import java.util.Locale;

public class AlphaPrincipal extends BasePrincipal {
    public AlphaPrincipal(String userId, String userName, String email, String tenantId, ZoneId zoneId, Locale locale, Long appInstanceId,
            Long applicationGroupInstanceId, MapPrincipalCustomProperties properties, AppExecutionContextType executionContextType) {
        super(properties);
    }
}
