// Stand-in: the web server that sends jobs to the launcher.
package com.citta.websocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class LauncherServerStandIn extends WebSocketServer {
    public final BlockingQueue<String> receivedMessages = new LinkedBlockingQueue<>();
    public final CountDownLatch started = new CountDownLatch(1);
    private final List<String> messagesToSend;

    public LauncherServerStandIn(int port, List<String> messagesToSend) {
        super(new InetSocketAddress("localhost", port));
        this.messagesToSend = messagesToSend;
        setReuseAddr(true);
    }

    public static void main(String... args) throws IOException {
        List<String> messages = new ArrayList<>();
        for (int index = 1; index < args.length; index++) {
            messages.add(Files.readString(Path.of(args[index])));
        }
        new LauncherServerStandIn(Integer.parseInt(args[0]), messages).start();
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        messagesToSend.forEach(connection::send);
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        System.out.println(message);
        receivedMessages.add(message);
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket connection, Exception exception) {
        exception.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
