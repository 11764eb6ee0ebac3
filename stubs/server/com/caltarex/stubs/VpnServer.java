/*
 * Stand-in for the VPN server, which can't be had: listens on 127.0.0.1 at the port the client always uses
 * (443), accepts the transport's connections and keeps them open, reading and dropping what arrives. It
 * forwards nothing anywhere.
 */
package com.caltarex.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VpnServer {
    public static final int PORT = 443;

    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    public void start() throws IOException {
        server = new ServerSocket(PORT, 8, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    clients.add(client);
                    Thread reader = new Thread(() -> drain(client));
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void shutdown() throws IOException {
        server.close();
        for (Socket client : clients) client.close();
    }

    private static void drain(Socket client) {
        byte[] buffer = new byte[65536];
        try (InputStream in = client.getInputStream()) {
            while (in.read(buffer) >= 0) {
                // dropped
            }
        } catch (IOException closed) {
            // the client or shutdown closed it
        }
    }
}
