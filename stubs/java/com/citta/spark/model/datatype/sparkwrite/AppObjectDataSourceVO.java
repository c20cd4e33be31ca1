// Stand-in: maker's app-object data source options.
package com.citta.spark.model.datatype.sparkwrite;

import java.io.Serializable;

import org.apache.spark.sql.util.CaseInsensitiveStringMap;

public class AppObjectDataSourceVO implements Serializable {
    private final Long structTypeId;
    private AppObjectReadWriteMode appObjectReadWriteMode;

    public AppObjectDataSourceVO(CaseInsensitiveStringMap options) {
        structTypeId = Long.valueOf(options.get("structTypeId"));
        appObjectReadWriteMode = AppObjectReadWriteMode.valueOf(options.getOrDefault("appObjectReadWriteMode", "READ"));
    }

    public Long getStructTypeId() { return structTypeId; }
    public AppObjectReadWriteMode getAppObjectReadWriteMode() { return appObjectReadWriteMode; }
    public void setAppObjectReadWriteMode(AppObjectReadWriteMode appObjectReadWriteMode) {
        this.appObjectReadWriteMode = appObjectReadWriteMode;
    }

    public enum AppObjectReadWriteMode {
        READ, WRITE
    }
}
