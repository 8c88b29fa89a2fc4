/*
 * A stand-in for the update source, for running this project without it. Each GET is answered
 * with the newest version as the first line of its data file holds it (default
 * stubs/update-version.txt, read anew for every request).
 * Start: java -cp target/classes stubs.UpdateServerStub <port> [version file]   (listens on 127.0.0.1)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public final class UpdateServerStub {

    public static void main(String[] args) throws IOException {
        File file = new File(args.length > 1 ? args[1] : "stubs/update-version.txt");
        HttpServer server = start(Integer.parseInt(args[0]), file);
        System.out.println("Update source stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + "/version, serving " + file.getAbsolutePath());
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port); it answers on every path. */
    public static HttpServer start(int port, File versionFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, versionFile));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File versionFile) throws IOException {
        List<String> lines = versionFile.isFile() ? Files.readAllLines(versionFile.toPath(), StandardCharsets.UTF_8)
                : List.of();
        String version = lines.isEmpty() ? "" : lines.get(0).trim();
        if (version.isEmpty()) {
            LicenseServerStub.reply(exchange, 500, "error " + versionFile + " holds no version");
        } else {
            LicenseServerStub.reply(exchange, 200, version);
        }
    }
}
