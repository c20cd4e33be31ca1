// Stand-in: maker's principal of the current thread.
package com.citta.core.model.identity;

import com.citta.core.model.WebBaseUrl;

public abstract class BasePrincipal {
    private static final ThreadLocal<BasePrincipal> currentPrincipal = new ThreadLocal<>();
    private final MapPrincipalCustomProperties properties;

    protected BasePrincipal(MapPrincipalCustomProperties properties) {
        this.properties = properties;
    }

    public static void setCurrentPrincipal(BasePrincipal principal) {
        currentPrincipal.set(principal);
    }

    public static BasePrincipal getCurrent() {
        return currentPrincipal.get();
    }

    public static void removeCurrentPrincipal() {
        currentPrincipal.remove();
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public WebBaseUrl getWebBaseUrl() {
        return (WebBaseUrl) getProperty("zsaws.webBaseUrl");
    }
}
