// Stand-in: maker's database engine types.
package com.citta.core.model;

public enum DBEngineType {
    APP_OBJECT_POSTGRES
}
