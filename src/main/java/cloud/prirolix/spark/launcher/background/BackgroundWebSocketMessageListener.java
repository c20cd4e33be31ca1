/*
 * Runs one launcher-side websocket message at a time inside a per-message context, then clears
 * that context. It builds a principal from the message header and the configured time zone and
 * locale, and stores the message and agent execution details on it. For versioned bodies it can
 * extend the web base URL with bitemporal, time-label and job headers, and it loads the current
 * version and filter state. It then opens a spark session and hands the message to the subclass's
 * onMessageInternal. Any Throwable becomes validation errors plus a stack trace, sent back in the
 * subclass's error body over the launcher connection.
 */
package cloud.prirolix.spark.launcher.background;

import cloud.prirolix.spark.GuiceInjectorFactory;
import cloud.prirolix.spark.SparkSessionLocator;
import cloud.prirolix.spark.SparkSessionWrapper;
import cloud.prirolix.spark.launcher.LauncherWSConnectionSingleton;
import cloud.prirolix.spark.launcher.StreamingSparkLauncher;
import cloud.prirolix.spark.launcher.config.SectionalRootConfigProvider;
import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager;
import cloud.prirolix.spark.persistence.filter.CurrentFilterService;

import com.citta.core.model.ErrorCodeConstants;
import com.citta.core.model.ErrorCodes;
import com.citta.core.model.SerDeHelper;
import com.citta.core.model.SparkWebVersionedBaseUrl;
import com.citta.core.model.ValidationError;
import com.citta.core.model.ValidationErrorCollection;
import com.citta.core.model.ValidationException;
import com.citta.core.model.WebBaseUrl;
import com.citta.core.model.context.versioning.BaseVersion;
import com.citta.core.model.identity.AppExecutionContextType;
import com.citta.core.model.identity.BasePrincipal;
import com.citta.core.model.identity.BasePrincipalHelper;
import com.citta.core.model.identity.CustomSWLHPrincipal;
import com.citta.core.model.ws.messaging.Models;
import com.citta.spark.model.exec.ws.messaging.JobExecutingMessageBody;
import com.citta.spark.model.exec.ws.messaging.VersionedWebSocketMessageBody;
import com.citta.spark.web.client.ContextApplicationUserResourceClient;
import com.citta.util.ExceptionUtil;
import com.citta.util.RandomString;
import com.citta.websocket.WebSocketMessageListener;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base listener for websocket messages handled by the launcher. For every message it sets up the
 * current principal and spark session, delegates to {@link #onMessageInternal(Models.WebSocketMessageBody)}
 * and reports failures back through the error body returned by {@link #getErrorBody()}.
 */
public abstract class BackgroundWebSocketMessageListener<T extends Models.WebSocketMessageBody>
        extends WebSocketMessageListener<T> {
    private static final Logger logger = LogManager.getLogger(BackgroundWebSocketMessageListener.class);
    /**
     * Fetched from the Guice injector in the constructor, so the injector must be ready before any
     * listener is created; every send from this class goes through it.
     */
    private final LauncherWSConnectionSingleton webSocketConnectionSingleton;

    public BackgroundWebSocketMessageListener() {
        webSocketConnectionSingleton = GuiceInjectorFactory.getInjector().getInstance(LauncherWSConnectionSingleton.class);
    }

    @Override
    public void onMessage(Models.WebSocketMessage<T> webSocketMessage) {
        // The outer try/finally clears the session and principal after success, after a reported
        // failure, and also when error reporting itself throws.
        try {
            try {
                // The principal is set before anything else because every later step reads it back
                // through BasePrincipal.getCurrent().
                WebBaseUrl currentWebBaseUrl = getWebBaseUrl(webSocketMessage);
                TimeZone operatingTimeZone = TimeZone.getTimeZone(SparkCoreConfigurationManager.getOperatingTimeZone());
                Locale operatingLocale = Locale.forLanguageTag(SparkCoreConfigurationManager.getOperatingLocale());
                CustomSWLHPrincipal currentPrincipal = new CustomSWLHPrincipal(currentWebBaseUrl, operatingTimeZone.toZoneId(), operatingLocale);
                BasePrincipal.setCurrentPrincipal(currentPrincipal);

                T webSocketMessageBody = webSocketMessage.getWebSocketMessageBody();
                Config jobLevelConfig = getJobLevelConfig(webSocketMessageBody);
                BasePrincipal basePrincipal = BasePrincipal.getCurrent();
                basePrincipal.setProperty("spark.core.current_ws_message", webSocketMessage);
                basePrincipal.setProperty("CURRENT_EXECUTION_WEB_OR_AGENT_KEY", AppExecutionContextType.AGENT);
                if (webSocketMessageBody instanceof JobExecutingMessageBody) {
                    basePrincipal.setProperty("CURRENT_EXECUTING_JOB", webSocketMessageBody);
                }
                // The job-level config is opened as a provider and closed only after the handler
                // finishes, so the SparkCoreConfigurationManager reads below and the handler all
                // run while it is open.
                try (SectionalRootConfigProvider sectionalRootConfigProvider = new SectionalRootConfigProvider(jobLevelConfig)) {
                    if (webSocketMessageBody instanceof VersionedWebSocketMessageBody) {
                        Config biTemporalProps = SparkCoreConfigurationManager.getBiTemporalConfig();
                        String currentEffectiveTimeLabel = SparkCoreConfigurationManager.getEffectiveTimeLabel();
                        // The URL is rebuilt only when there is bitemporal config or a time label;
                        // otherwise the versioned URL from getWebBaseUrl is used unchanged for the
                        // version lookup below.
                        if (!biTemporalProps.isEmpty() || currentEffectiveTimeLabel != null) {
                            // Header names are compared without case, so an existing "TimeLabel"
                            // header is overwritten by the "timeLabel" entry put below instead of
                            // being sent twice.
                            TreeMap<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                            map.putAll(currentWebBaseUrl.getHeaders());
                            if (!biTemporalProps.isEmpty()) {
                                // The config is turned into JSON and then URL-safe Base64 so it
                                // can travel as a single header value.
                                map.put("biTemporalProps", SerDeHelper.getBase64EncodedURLSafe(SerDeHelper.convertConfToJsonFormat(biTemporalProps)));
                            }

                            if (currentEffectiveTimeLabel != null) {
                                map.put("timeLabel", currentEffectiveTimeLabel);
                            }

                            if (webSocketMessageBody instanceof JobExecutingMessageBody) {
                                JobExecutingMessageBody jobExecutingMessageBody = (JobExecutingMessageBody) webSocketMessageBody;
                                map.put("currentJobId", String.valueOf(jobExecutingMessageBody.getJobVO().getJobId()));
                            }

                            // Keeps the token, base URLs and cookies, swaps in the merged headers
                            // and adds the body's root DAG context, version tag and version ids;
                            // the result replaces the principal's "zsaws.webBaseUrl" property.
                            currentWebBaseUrl = new SparkWebVersionedBaseUrl(currentWebBaseUrl.getAuthToken(), currentWebBaseUrl.getBaseUrl(), currentWebBaseUrl.getWsBaseUrl(), map, currentWebBaseUrl.getCookies(), ((VersionedWebSocketMessageBody) webSocketMessageBody).getRootDAGContextId(), ((VersionedWebSocketMessageBody) webSocketMessageBody).getVersionTagId(), ((VersionedWebSocketMessageBody) webSocketMessageBody).getVersionId());
                            basePrincipal.setProperty("zsaws.webBaseUrl", currentWebBaseUrl);
                        }

                        // Uses the possibly rebuilt URL, so any headers added above reach the
                        // version request.
                        ContextApplicationUserResourceClient applicationUserResourceClient = new ContextApplicationUserResourceClient(currentWebBaseUrl);
                        BaseVersion currentVersion = applicationUserResourceClient.getCurrentVersion();
                        basePrincipal.setProperty("dagp.user.currentversion", currentVersion);
                        // Each versioned message gets a fresh random filter resolution key before
                        // the filter service is set up for this operation.
                        basePrincipal.setProperty("spark.core.current_filter_resolution_key", RandomString.getRandomCode());
                        CurrentFilterService.initAndGetForCurrentWSOperation();
                    }

                    // The session is created before the handler runs, and the wrapper is closed
                    // when the handler returns or throws.
                    try (SparkSessionWrapper sparkSessionWrapper = new SparkSessionWrapper()) {
                        SparkSessionLocator.createOrGetCurrentSparkSession();
                        this.onMessageInternal(webSocketMessage);
                    }

                }
            } catch (Throwable throwable) {
                // send to the server the error
                Models.WebSocketMessageBody errorBody = getErrorBody();
                // A chunked error body is marked EOF so the receiver treats the error as the last
                // chunk of the reply.
                if (errorBody instanceof Models.ChunkedWebSocketMessageBody) {
                    Models.ChunkedWebSocketMessageBody chunkedErrorBody = (Models.ChunkedWebSocketMessageBody) errorBody;
                    chunkedErrorBody.setChunkType(Models.ChunkType.EOF);
                }
                List<ValidationError> validationErrorList;
                // The checks run in order, so a ValidationException with a blank message gets the
                // generic unknown error, not its own list. A RuntimeException("wrap") whose cause
                // says "disk full" reports "disk full". An InvocationTargetException reports its
                // target's message.
                if (throwable instanceof InvocationTargetException) {
                    Throwable targetException = ((InvocationTargetException) throwable).getTargetException();
                    validationErrorList = Collections.singletonList(new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE,
                            targetException.getLocalizedMessage()));
                } else if (StringUtils.isBlank(throwable.getLocalizedMessage())) {
                    validationErrorList = Collections.singletonList(ErrorCodes.getError(ErrorCodeConstants.UNKNOWN_ERROR_CODE));
                } else if (throwable instanceof ValidationException) {
                    validationErrorList = ((ValidationException) throwable).getErrors().getErrors();
                } else if (throwable instanceof RuntimeException && throwable.getCause() != null) {
                    validationErrorList = Collections.singletonList(new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE,
                            throwable.getCause().getLocalizedMessage()));
                } else {
                    validationErrorList = Collections.singletonList(new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE,
                            throwable.getLocalizedMessage()));
                }
                // The full stack trace is always added as the last error, so the server gets both
                // the readable message and the trace.
                ValidationError validationErrorExceptionStackTrace = new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE,
                        ExceptionUtil.getStackTraceAsString(throwable));
                List<ValidationError> allValidationErrorsIncludingStacktrace = Stream.concat(validationErrorList.stream(), Stream.of(validationErrorExceptionStackTrace)).collect(Collectors.toUnmodifiableList());
                errorBody.setErrors(new ValidationErrorCollection(allValidationErrorsIncludingStacktrace));
                send(errorBody);
                // The operations key is read here while the principal is still set; the finally
                // block removes it right after.
                logger.error("Exception while trying to process a message with operations key: " + BasePrincipalHelper.getCurrentWSMessageOperationsKey(), throwable);
                return;
            }
        } finally {
            SparkSessionLocator.clearCurrentSession();
            BasePrincipal.removeCurrentPrincipal();
        }

    }

    /**
     * By default no job-level settings are added; subclasses override this to feed per-job config
     * into the sectional provider.
     */
    protected Config getJobLevelConfig(T webSocketMessageBody) {
        return ConfigFactory.empty();
    }

    /**
     * Starts from the launcher's initial URL and refreshes it with an auth token made from the
     * header's access token and session string. Versioned bodies also get their root DAG context,
     * version tag and version ids attached.
     */
    private WebBaseUrl getWebBaseUrl(Models.WebSocketMessage<T> webSocketMessage) {
        Models.WebSocketMessageHeader webSocketMessageHeader = webSocketMessage.getWebSocketMessageHeader();
        String accessToken = webSocketMessageHeader.getAccessToken();
        String authToken = WebBaseUrl.getAuthToken(accessToken);
        WebBaseUrl initWebBaseUrl = StreamingSparkLauncher.getInitWebBaseUrl();
        WebBaseUrl currentWebBaseUrl = initWebBaseUrl.createNewWithRefreshedToken(authToken, webSocketMessageHeader.getSessionString());
        if (!(webSocketMessage.getWebSocketMessageBody() instanceof VersionedWebSocketMessageBody)) {
            return currentWebBaseUrl;
        } else {
            VersionedWebSocketMessageBody versionedWebSocketMessageBody = (VersionedWebSocketMessageBody) webSocketMessage.getWebSocketMessageBody();
            return new SparkWebVersionedBaseUrl(currentWebBaseUrl, versionedWebSocketMessageBody.getRootDAGContextId(), versionedWebSocketMessageBody.getVersionTagId(), versionedWebSocketMessageBody.getVersionId());
        }
    }

    protected <U extends Models.WebSocketMessageBody> void send(U webSocketMessageBody) {
        this.webSocketConnectionSingleton.send(webSocketMessageBody);
    }

    /**
     * Does nothing by default; subclasses that can stop work override it.
     */
    public void onCancel(Models.WebSocketMessage webSocketMessage) {
    }

    /**
     * Strips the header and passes only the body to the subclass handler.
     */
    public void onMessageInternal(Models.WebSocketMessage<T> webSocketMessage) {
        this.onMessageInternal(webSocketMessage.getWebSocketMessageBody());
    }

    public abstract void onMessageInternal(T webSocketMessageBody);

    public abstract Models.WebSocketMessageBody getErrorBody();

    /**
     * Prints the text to stdout and sends it through the error body as a single error with the
     * unknown error code. Unlike the failure path, the body is not marked EOF here.
     */
    protected void printAndSendMessage(String startMessage) {
        System.out.println(startMessage);
        Models.WebSocketMessageBody errorBodyStart = this.getErrorBody();
        errorBodyStart.setErrors(new ValidationErrorCollection(Collections.singletonList(new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE, startMessage))));
        this.send(errorBodyStart);
    }
}
