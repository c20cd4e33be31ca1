/*
 * Exposes one app object as a Spark batch table that reads and writes through the server's REST
 * clients. A scan fetches all rows in one task and converts them to Spark's internal rows. A write
 * starts a write state on the driver, buffers each task's rows and sends them at task commit, then
 * validates and commits on the driver. The inner scan and write classes hold a reference to this
 * table, which is why the table's fields travel with them to executors.
 */
package cloud.prirolix.spark.providers.appobject;

import com.citta.core.model.WebBaseUrl;
import com.citta.spark.model.datatype.sparkwrite.*;
import com.citta.spark.web.client.*;

import java.io.Serializable;
import java.util.*;

import org.apache.spark.sql.*;
import org.apache.spark.sql.catalyst.*;
import org.apache.spark.sql.connector.catalog.*;
import org.apache.spark.sql.connector.read.*;
import org.apache.spark.sql.connector.write.*;
import org.apache.spark.sql.execution.datasources.v2.PartitionReaderFromIterator;
import org.apache.spark.sql.types.StructType;
import org.apache.spark.sql.util.CaseInsensitiveStringMap;

import scala.collection.JavaConverters;

/** The Spark table of one app object; Serializable as its scan and writer factory go to tasks. */
public class AppObjectTable implements SupportsRead, SupportsWrite, Serializable {
    private final StructType schema;
    private final AppObjectDataSourceVO appObjectDataSourceVO;
    private final WebBaseUrl webBaseUrl;

    public AppObjectTable(StructType schema, AppObjectDataSourceVO appObjectDataSourceVO, WebBaseUrl webBaseUrl) {
        this.schema = schema;
        this.appObjectDataSourceVO = appObjectDataSourceVO;
        this.webBaseUrl = webBaseUrl;
    }

    @Override
    public String name() {
        // For example, struct type id 1 gives app_object_1.
        return "app_object_" + appObjectDataSourceVO.getStructTypeId();
    }

    @Override
    public StructType schema() {
        return schema;
    }

    @Override
    public Set<TableCapability> capabilities() {
        // Only batch reads and batch writes are declared; no streaming or overwrite capability is
        // offered.
        return Set.of(TableCapability.BATCH_READ, TableCapability.BATCH_WRITE);
    }

    @Override
    public ScanBuilder newScanBuilder(CaseInsensitiveStringMap options) {
        // Options are ignored and no columns or filters are pushed in, so every scan reads the
        // full schema.
        return AppObjectScan::new;
    }

    @Override
    public WriteBuilder newWriteBuilder(LogicalWriteInfo info) {
        // The queryId ties the write VO to the Spark query that started it.
        return new AppObjectWrite(new AppObjectWriteVO(appObjectDataSourceVO, info.queryId()));
    }

    /**
     * One object serves as the scan, the batch, the only input partition and that partition's
     * reader factory.
     */
    private class AppObjectScan implements Scan, Batch, InputPartition, PartitionReaderFactory {
        @Override
        public StructType readSchema() {
            return schema;
        }

        @Override
        public Batch toBatch() {
            return this;
        }

        @Override
        public InputPartition[] planInputPartitions() {
            // A single partition means the whole app object is read by one task.
            return new InputPartition[]{this};
        }

        @Override
        public PartitionReaderFactory createReaderFactory() {
            return this;
        }

        @Override
        public PartitionReader<InternalRow> createReader(InputPartition partition) {
            // Builds a converter from external Java values to Spark's internal forms, for example
            // String to UTF8String.
            scala.Function1<Object, Object> toCatalyst = CatalystTypeConverters.createToCatalystConverter(schema);
            // Runs on the executor: fetches all rows for the struct type in one call, wraps each
            // as a Row in schema field order and converts it lazily as the reader iterates.
            return new PartitionReaderFromIterator<>(JavaConverters.asScalaIterator(new AppObjectReadResourceClient(webBaseUrl)
                    .readAppObject(appObjectDataSourceVO.getStructTypeId(), schema.fieldNames()).stream()
                    .map(row -> (InternalRow) toCatalyst.apply(RowFactory.create(row))).iterator()));
        }
    }

    /**
     * One object serves as the builder, the write, the batch write and the writer factory, so the
     * write state id set on the driver travels with it to the tasks.
     */
    private class AppObjectWrite implements WriteBuilder, Write, BatchWrite, DataWriterFactory {
        private final AppObjectWriteVO appObjectWriteVO;

        AppObjectWrite(AppObjectWriteVO appObjectWriteVO) {
            this.appObjectWriteVO = appObjectWriteVO;
        }

        @Override
        public Write build() {
            return this;
        }

        @Override
        public BatchWrite toBatch() {
            return this;
        }

        @Override
        public DataWriterFactory createBatchWriterFactory(PhysicalWriteInfo info) {
            // Runs on the driver before any task starts. The state id must be stored here, before
            // returning, because the serialized factory carries it to the writers; for example, a
            // DataFrame repartitioned to 2 records 2 partitions.
            appObjectWriteVO.setNumPartitions(info.numPartitions());
            appObjectWriteVO.setAppObjectWriteStateId(new AppObjectWriteResourceClient(webBaseUrl).appObjectWriteStart(appObjectWriteVO));
            return this;
        }

        @Override
        public DataWriter<InternalRow> createWriter(int partitionId, long taskId) {
            AppObjectWriteResourceClient appObjectWriteResourceClient = new AppObjectWriteResourceClient(webBaseUrl);
            AppObjectWritePartitionVO appObjectWritePartitionVO = new AppObjectWritePartitionVO(appObjectWriteVO, partitionId, taskId);
            // Each task registers its partition with the server before writing any row.
            appObjectWritePartitionVO.setAppObjectWritePartitionStateId(appObjectWriteResourceClient.appObjectWritePartitionStart(appObjectWritePartitionVO));
            scala.Function1<Object, Object> toScala = CatalystTypeConverters.createToScalaConverter(schema);
            // All rows of the task are buffered in memory until commit.
            List<Object[]> rows = new ArrayList<>();
            return new DataWriter<>() {
                @Override
                public void write(InternalRow internalRow) {
                    // Converts back to external values, for example UTF8String to String, and
                    // stores the row as an array in schema order.
                    rows.add(JavaConverters.seqAsJavaList(((Row) toScala.apply(internalRow)).toSeq()).toArray());
                }

                @Override
                public WriterCommitMessage commit() {
                    // Rows are sent in one call and then the partition is committed; the null
                    // commit message means the driver receives no per-partition data.
                    appObjectWriteResourceClient.appObjectWritePartitionRows(appObjectWritePartitionVO, schema.fieldNames(), rows);
                    appObjectWriteResourceClient.appObjectWritePartitionCommit(appObjectWritePartitionVO);
                    return null;
                }

                // abort and close do nothing, so a failed task sends no rows and no partition
                // commit.
                @Override
                public void abort() {
                }

                @Override
                public void close() {
                }
            };
        }

        @Override
        public void commit(WriterCommitMessage[] messages) {
            AppObjectWriteResourceClient appObjectWriteResourceClient = new AppObjectWriteResourceClient(webBaseUrl);
            // Validation runs before commit; if it throws, commit is skipped and the exception
            // ends the write.
            appObjectWriteResourceClient.appObjectWriteValidate(appObjectWriteVO.getAppObjectWriteStateId(), appObjectWriteVO);
            appObjectWriteResourceClient.appObjectWriteCommit(appObjectWriteVO.getAppObjectWriteStateId(), appObjectWriteVO);
        }

        /**
         * Driver-side abort makes no call to the server about the write state.
         */
        @Override
        public void abort(WriterCommitMessage[] messages) {
        }
    }
}
