package cloud.prirolix.spark.schema;

import com.citta.spark.model.datatype.persisted.StructTypePersisted;
import com.citta.spark.model.datatype.sparkwrite.AppObjectDataSourceVO;

import org.apache.spark.sql.types.StructType;

/** The Spark view of a persisted struct type, whose fields are kept as Spark DDL. */
public class SparkStructType {
    private final StructTypePersisted structTypePersisted;

    public SparkStructType(StructTypePersisted structTypePersisted, AppObjectDataSourceVO.AppObjectReadWriteMode appObjectReadWriteMode) {
        this.structTypePersisted = structTypePersisted;
    }

    public StructType toDataType() {
        return StructType.fromDDL(structTypePersisted.getFieldsDdl());
    }
}
