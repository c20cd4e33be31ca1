/*
 * Spark DataSource V2 provider, registered as "app-object", that reads and writes app-object data
 * through web resource clients. inferSchema, getSqlTableExpressions and executePushDown each first
 * call initTableProvider. That call makes sure a principal with a web base URL exists and resolves
 * the current app instance. It then builds a data-type URL carrying an appInstanceId header,
 * parses the options and derives the Spark schema. The results are kept in instance fields that
 * getTable and getPushDownParams read, so those need an earlier init on the same instance. Read
 * push-down returns SQL from the server; write push-down runs a staged start, execute and commit
 * sequence.
 */
package cloud.prirolix.spark.providers.appobject;

import cloud.prirolix.spark.providers.CustomTableProvider;
import cloud.prirolix.spark.providers.PushDownSqlGeneratingTableProvider;
import cloud.prirolix.spark.providers.PushDownSqlWritingTableProvider;
import cloud.prirolix.spark.providers.appobject.write.AppInstanceSqlExecutor;
import cloud.prirolix.spark.schema.SparkStructType;

import com.citta.core.model.DBEngineType;
import com.citta.core.model.ValidationException;
import com.citta.core.model.WebBaseUrl;
import com.citta.core.model.identity.AlphaPrincipal;
import com.citta.core.model.identity.BasePrincipal;
import com.citta.core.model.identity.MapPrincipalCustomProperties;
import com.citta.spark.model.datatype.persisted.ApplicationTypePersistedInstanceSchema;
import com.citta.spark.model.datatype.persisted.StructTypePersisted;
import com.citta.spark.model.datatype.sparkwrite.AppObjectDataSourceVO;
import com.citta.spark.model.datatype.sparkwrite.AppObjectWritePartitionVO;
import com.citta.spark.model.datatype.sparkwrite.AppObjectWriteVO;
import com.citta.spark.model.exec.ws.messaging.AppExtensionCustomScript;
import com.citta.spark.web.client.AppObjectReadResourceClient;
import com.citta.spark.web.client.AppObjectWriteResourceClient;
import com.citta.spark.web.client.ApplicationInstanceResourceClient;
import com.citta.spark.web.client.DataTypeResourceClient;
import com.citta.util.RandomString;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.spark.sql.connector.catalog.Table;
import org.apache.spark.sql.connector.catalog.TableProvider;
import org.apache.spark.sql.connector.expressions.Transform;
import org.apache.spark.sql.sources.DataSourceRegister;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;
import org.apache.spark.sql.util.CaseInsensitiveStringMap;
import org.jetbrains.annotations.NotNull;

public class AppObjectTableProvider implements TableProvider, DataSourceRegister, CustomTableProvider,
        PushDownSqlGeneratingTableProvider, PushDownSqlWritingTableProvider {
    /**
     * This field and the three below stay unset until initTableProvider runs and are overwritten
     * on each later call.
     */
    private StructType schema = null;
    private AppObjectDataSourceVO appObjectDataSourceVO = null;
    private WebBaseUrl webBaseUrl;
    private ApplicationTypePersistedInstanceSchema currentAppInstance;

    public StructType inferSchema(CaseInsensitiveStringMap options) {
        initTableProvider(options);
        return schema;
    }

    @Override
    public Table getTable(StructType schema, Transform[] partitioning, Map<String, String> properties) {
        // The table is built from state left by the last init. The assert checks by reference that
        // Spark passed back the schema inferSchema produced, and it only runs when assertions are
        // enabled.
        assert this.schema == schema;
        return new AppObjectTable(schema, appObjectDataSourceVO, webBaseUrl);
    }

    @Override
    public String shortName() {
        // The name used in spark.read().format(...) to select this provider.
        return "app-object";
    }

    /**
     * The principal must exist before the app-instance lookup and before its web base URL is read.
     * The URL then gets the data-type base path and an appInstanceId header, and the struct type
     * is looked up in the instance's application group instance.
     */
    private void initTableProvider(CaseInsensitiveStringMap options) {
        setWebBaseUrlInBasePrincipalIfNotExists(options);
        System.setProperty("NODE_TLS_REJECT_UNAUTHORIZED", "0");
        currentAppInstance = new ApplicationInstanceResourceClient().getCurrentAppInstance(options);
        webBaseUrl = BasePrincipal.getCurrent().getWebBaseUrl()
                .createNewWithUpdatedBasePath(WebBaseUrl.DATA_TYPE_BASE_PATH)
                .createNewWithAddedHeader(Map.of("appInstanceId", String.valueOf(currentAppInstance.getId())));
        this.appObjectDataSourceVO = new AppObjectDataSourceVO(options);
        StructTypePersisted structType = DataTypeResourceClient.getStructTypePersistedInAGI(appObjectDataSourceVO.getStructTypeId(), currentAppInstance.getApplicationGroupInstance());
        SparkStructType sparkStructType = new SparkStructType(structType, this.appObjectDataSourceVO.getAppObjectReadWriteMode());
        this.schema = getSchema(sparkStructType, structType);
    }

    /**
     * Acts only when no principal is current: it builds one from the authToken, baseUrl and
     * wsBaseUrl options with otherwise empty values. An existing principal is left untouched.
     */
    private static void setWebBaseUrlInBasePrincipalIfNotExists(CaseInsensitiveStringMap options) {
        System.out.println(MessageFormat.format("Options parsed are: {0}", options.toString()));
        if (BasePrincipal.getCurrent() == null) {
            System.out.println("Attempting to set web base url in base principal");
            String authToken = options.get("authToken");
            String baseUrl = options.get("baseUrl");
            String wsBaseUrl = options.get("wsBaseUrl");
            WebBaseUrl webBaseUrl = new WebBaseUrl(authToken, baseUrl, wsBaseUrl);
            BasePrincipal.setCurrentPrincipal(new AlphaPrincipal("", "", "", "", null, null, null, null, new MapPrincipalCustomProperties(), null));
            BasePrincipal.getCurrent().setProperty("zsaws.webBaseUrl", webBaseUrl);
        }
    }

    /**
     * For transactional, complete-snapshot or incremental-snapshot types the external-id field is
     * dropped, then every field is made nullable with its name, type and metadata kept. For
     * example, transactional fields (id, ext_id, name) with external id ext_id become (id, name),
     * both nullable.
     */
    private StructType getSchema(SparkStructType sparkStructType, StructTypePersisted structTypePersisted) {
        StructType schema = null;
        if (structTypePersisted.isTransactional() ||
                structTypePersisted.isCompleteSnapshot() ||
                structTypePersisted.isIncrementalSnapshot()) {
            schema = new StructType(Arrays.stream(sparkStructType.toDataType().fields())
                    .filter(field -> !field.name().equals(structTypePersisted.getExternalIdFieldName()))
                    .toArray(StructField[]::new));
        } else {
            schema = sparkStructType.toDataType();
        }
        StructField[] modifiedFieldsAsNullable = Arrays.stream(schema.fields())
                .map(structField -> new StructField(structField.name(), structField.dataType(), true, structField.metadata()))
                .toArray(StructField[]::new);
        return new StructType(modifiedFieldsAsNullable);
    }


    @Override
    public CaseInsensitiveStringMap modifyOptions(Map<String, String> options) {
        // The options are wrapped as given, with no keys added or removed.
        return new CaseInsensitiveStringMap(options);
    }

    @Override
    public Object listObjects(Map<String, String> options) {
        // Listing objects is not supported by this provider.
        throw new NotImplementedException("");
    }

    @Override
    public boolean canPushDown(DBEngineType dbEngineType) {
        // Only the app-object Postgres engine gets read push-down.
        return dbEngineType == DBEngineType.APP_OBJECT_POSTGRES;
    }

    @Override
    public Map<String, Object> getPushDownParams(DBEngineType dbEngineType) {
        // Returns the current app instance id as a one-element list under "appInstanceId", the
        // same key getAccessNeededToAppInstanceIds reads later. It needs a prior init, since
        // currentAppInstance is used.
        HashMap<String, Object> map = new HashMap<>();
        List<Long> appInstanceIdList = new ArrayList<>(Arrays.asList(currentAppInstance.getId()));
        map.put("appInstanceId", appInstanceIdList);

        return map;
    }

    @Override
    public String getSqlTableExpressions(Map<String, String> options) {
        // Init runs again with these options; only READ mode yields SQL, and any other mode throws
        // a ValidationException naming it.
        initTableProvider(new CaseInsensitiveStringMap(options));
        switch (appObjectDataSourceVO.getAppObjectReadWriteMode()) {
            case READ:
                return new AppObjectReadResourceClient(webBaseUrl).getStructTypeReadSql(appObjectDataSourceVO.getStructTypeId());
            default:
                throw new ValidationException("The mode " + appObjectDataSourceVO.getAppObjectReadWriteMode().name() +
                        " is not supported");
        }
    }

    @Override
    public boolean canPushDownWrite(DBEngineType dbEngineType) {
        // Write push-down is offered for the same single engine as read push-down.
        return dbEngineType == DBEngineType.APP_OBJECT_POSTGRES;
    }

    @Override
    public void executePushDown(DBEngineType dbEngineType, Map<String, String> options, String parentSqlTableExpressions, String parentFilterTableName, Map<String, Object> pushDownParams, Consumer<String> agentLogger, BiConsumer<String, Throwable> agentErrorLogger) {
        Random random = new Random(10000000);
        initTableProvider(new CaseInsensitiveStringMap(options));
        // Other app instances the script must reach are worked out before the write starts.
        List<Long> accessNeededToAppInstanceIds = getAccessNeededToAppInstanceIds(pushDownParams);

        // The mode is switched to WRITE before the write VO is built from this data source VO.
        this.appObjectDataSourceVO.setAppObjectReadWriteMode(AppObjectDataSourceVO.AppObjectReadWriteMode.WRITE);
        String upsertSql = new AppObjectWriteResourceClient(this.webBaseUrl).getInsertToStagingTableFromAgentPushDownSql(this.appObjectDataSourceVO.getStructTypeId());
        String upsertSqlWithPlaceholderReplaced = upsertSql.replace("###table_name_placeholder###", parentFilterTableName);
        // Joins the parent expressions as a CTE prefix. Parent "f AS (SELECT ...)" plus upsert
        // "INSERT ... FROM ###table_name_placeholder###" with table "f" gives "WITH f AS (SELECT
        // ...) INSERT ... FROM f".
        String sqlToExecute = String.format("WITH %s %s", parentSqlTableExpressions, upsertSqlWithPlaceholderReplaced);
        AppExtensionCustomScript appExtensionCustomScript = new AppExtensionCustomScript(currentAppInstance.getId(), sqlToExecute, false);

        AppObjectWriteResourceClient appObjectWriteResourceClient = new AppObjectWriteResourceClient(this.webBaseUrl);
        AppObjectWriteVO appObjectWriteVO = new AppObjectWriteVO(this.appObjectDataSourceVO, RandomString.getRandomCode());
        // One partition, since the whole write runs as a single SQL script.
        appObjectWriteVO.setNumPartitions(1);
        long appObjectWriteStateId = appObjectWriteResourceClient.appObjectWriteStart(appObjectWriteVO);

        // The state id from the start call is stored on the write VO before the partition VO is
        // built from it and before validate and commit use it.
        appObjectWriteVO.setAppObjectWriteStateId(appObjectWriteStateId);

        AppObjectWritePartitionVO appObjectWritePartitionVO = new AppObjectWritePartitionVO(appObjectWriteVO, random.nextInt(), random.nextLong());
        long appObjectWritePartitionStateId = appObjectWriteResourceClient.appObjectWritePartitionStart(appObjectWritePartitionVO);
        appObjectWritePartitionVO.setAppObjectWritePartitionStateId(appObjectWritePartitionStateId);

        // The script's operation id is the write's query id, which links the execution to this
        // write.
        appExtensionCustomScript.setOperationId(appObjectWriteVO.getQueryId());
        appExtensionCustomScript.setAccessNeededToAppInstanceIds(accessNeededToAppInstanceIds);
        AppInstanceSqlExecutor appInstanceSqlExecutor = new AppInstanceSqlExecutor(agentLogger, agentErrorLogger);
        appInstanceSqlExecutor.executeAppExtensionScript(appExtensionCustomScript, webBaseUrl);
        // Commit steps run in order: partition commit, validate, then write commit; if the script
        // throws, none of them run.
        appObjectWriteResourceClient.appObjectWritePartitionCommit(appObjectWritePartitionVO);
        appObjectWriteResourceClient.appObjectWriteValidate(appObjectWriteStateId, appObjectWriteVO);
        appObjectWriteResourceClient.appObjectWriteCommit(appObjectWriteVO.getAppObjectWriteStateId(), appObjectWriteVO);
    }

    @NotNull
    private List<Long> getAccessNeededToAppInstanceIds(Map<String, Object> pushDownParams) {
        List<Long> accessNeededToAppInstanceIds;
        // check for access needed to app instance
        Long currentAppInstanceId = currentAppInstance.getId();
        if (pushDownParams.containsKey("appInstanceId")) {
            Object appInstanceListObject = pushDownParams.get("appInstanceId");
            if (appInstanceListObject instanceof List && !((List<?>) appInstanceListObject).isEmpty() && ((List<?>) appInstanceListObject).get(0) instanceof Long) {
                List<Long> accessNeededToAppInstanceIdsIncludingSelf = (List<Long>) appInstanceListObject;
                accessNeededToAppInstanceIds = accessNeededToAppInstanceIdsIncludingSelf.stream()
                        .filter(appInstanceId -> !appInstanceId.equals(currentAppInstanceId))
                        .collect(Collectors.toUnmodifiableList());
            } else {
                accessNeededToAppInstanceIds = new ArrayList<>();
            }
        } else {
            accessNeededToAppInstanceIds = new ArrayList<>();

        }
        return accessNeededToAppInstanceIds;
    }
}
