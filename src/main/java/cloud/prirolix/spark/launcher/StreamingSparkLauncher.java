/*
 * Entry point: builds the server address from the three arguments, registers the job listener on
 * the shared connection and connects.
 */
package cloud.prirolix.spark.launcher;

import cloud.prirolix.spark.GuiceInjectorFactory;
import cloud.prirolix.spark.launcher.background.JobExecutingWebSocketMessageListener;

import com.citta.core.model.WebBaseUrl;
import com.citta.spark.model.exec.ws.messaging.JobExecutingMessageBody;

/** Starts the launcher, which runs the jobs that the server sends over its websocket. */
public class StreamingSparkLauncher {
    private static WebBaseUrl initWebBaseUrl;

    public static void main(String[] args) throws InterruptedException {
        // Arguments are the auth token, the HTTP base URL and the websocket URL, in that order;
        // fewer than three throws ArrayIndexOutOfBoundsException.
        initWebBaseUrl = new WebBaseUrl(args[0], args[1], args[2]);
        LauncherWSConnectionSingleton connection = GuiceInjectorFactory.getInjector().getInstance(LauncherWSConnectionSingleton.class);
        // Registered before connecting, so the first job message already finds its listener.
        connection.register(JobExecutingMessageBody.class, new JobExecutingWebSocketMessageListener());
        connection.connect(initWebBaseUrl);
    }

    public static WebBaseUrl getInitWebBaseUrl() {
        return initWebBaseUrl;
    }
}
