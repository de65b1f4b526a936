// Stand-in for the servers the app names (not their real software): the vendor's base-URL answer
// (vendor.example/m_apps/) and push registration (vendor.example/v2/zpush/reg), and the news site
// (www.news.example, news.example), whose feeds and images are the files in stubs/site.
// start() serves on a free local port and sends the app's own http and https URLs for those hosts
// to it; every other host is refused, so no run or test leaves this machine.
package com.solberen.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {

    private static final List<String> HOSTS = Arrays.asList("vendor.example", "www.news.example", "news.example");
    private static final File SITE = new File("stubs/site");
    private static final String[] REG_KEYS = {"app", "l", "p", "d", "regId"};

    /** What /m_apps/ answers: the news base URL. */
    public static volatile String baseUrl = "http://www.news.example/";
    /** The query of each registration received, in order. */
    public static final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());

    private static ServerSocket server;

    /** Starts the server and the forwarding once per JVM. */
    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // made before the factory is set, so it keeps the JDK's own handler
        final URL local = new URL("http://127.0.0.1:" + server.getLocalPort() + "/");
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-server");
        accept.setDaemon(true);
        accept.start();
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        if (!HOSTS.contains(url.getHost()))
                            throw new UnknownHostException(url.getHost() + " is not reached from here");
                        return new URL(local, url.getFile()).openConnection();
                    }
                });
    }

    private static void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            // the raw request target, taken as sent
            String target = in.readLine().split(" ")[1];
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            }
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? "" : target.substring(q + 1);

            String status = "200 OK";
            byte[] body;
            if (path.startsWith("/m_apps/")) {
                body = baseUrl.getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/v2/zpush/reg")) {
                body = register(query).getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(SITE, URLDecoder.decode(path.substring(1), "UTF-8"));
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else {
                    status = "404 Not Found";
                    body = status.getBytes(StandardCharsets.UTF_8);
                }
            }
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Keeps the registration; "Android Ok!" when app, l, p, d and regId are all given. */
    private static String register(String query) {
        registrations.add(query);
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        for (String key : REG_KEYS)
            if (params.getOrDefault(key, "").isEmpty())
                return "Error: " + key + " is missing";
        return "Android Ok!";
    }
}
