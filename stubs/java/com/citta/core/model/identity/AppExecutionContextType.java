// Stand-in: maker's execution context types.
package com.citta.core.model.identity;

public enum AppExecutionContextType {
    WEB, AGENT
}
