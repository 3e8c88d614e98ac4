// Stand-in for the theme/sticker content server behind ServerConfig.serviceUrl and
// ServerConfig.adminBaseUrl, for tests and local runs only (not part of the app's classes).
// It answers the SOAP 1.1 call GetAppsData with the file names of the asked folder (FolderName)
// under its content folder, and serves GET <adminBaseUrl><themePath><token>/<folder>/<name> from
// <content>/<folder>/<name>. It listens on 127.0.0.1 on a free port.
//
// Use:
//   ContentServer server = new ContentServer(contentRoot);
//   ContentServer.pointAt(server.start());   // sets ServerConfig.serviceUrl and adminBaseUrl
//   ...
//   server.stop();
package com.norrolin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

public class ContentServer {
    public static final String SERVICE_PATH = "/AppDataAccessService.asmx";
    public static final String ADMIN_PATH = "/admin/apps/";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final File contentRoot;
    private HttpServer server;

    public ContentServer(File contentRoot) {
        this.contentRoot = contentRoot;
    }

    /**
     * Starts listening and returns the base URL, e.g. http://127.0.0.1:PORT/ .
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(SERVICE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleSoap(exchange);
            }
        });
        server.createContext(ADMIN_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleFile(exchange);
            }
        });
        server.start();
        return getBaseUrl();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Points the app's ServerConfig at a server started at baseUrl.
     */
    public static void pointAt(String baseUrl) {
        ServerConfig.serviceUrl = baseUrl + SERVICE_PATH.substring(1) + "?WSDL";
        ServerConfig.adminBaseUrl = baseUrl + ADMIN_PATH.substring(1);
    }

    private void handleSoap(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Document request;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            request = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            sendFault(exchange, "soap:Client", "Unreadable request");
            return;
        }
        if (request.getElementsByTagNameNS("*", "GetAppsData").getLength() == 0) {
            sendFault(exchange, "soap:Client", "Unknown method");
            return;
        }
        NodeList folderNodes = request.getElementsByTagNameNS("*", "FolderName");
        String folder = folderNodes.getLength() == 0 ? "" : folderNodes.item(0).getTextContent();
        if (!isPlainName(folder)) {
            sendFault(exchange, "soap:Client", "Bad FolderName");
            return;
        }

        StringBuilder reply = new StringBuilder();
        reply.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        reply.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        reply.append("<GetAppsDataResponse xmlns=\"GetAppsData\"><GetAppsDataResult>");
        String[] names = new File(contentRoot, folder).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (new File(new File(contentRoot, folder), name).isFile()) {
                    reply.append("<string>").append(escape(name)).append("</string>");
                }
            }
        }
        reply.append("</GetAppsDataResult></GetAppsDataResponse>");
        reply.append("</soap:Body></soap:Envelope>");
        send(exchange, 200, "text/xml; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves ADMIN_PATH + themePath + token/folder/name from contentRoot/folder/name.
     */
    private void handleFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String prefix = ADMIN_PATH + ServerConfig.themePath;
        File file = null;
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(prefix)) {
            // token/folder/name; the token may be empty.
            String[] parts = path.substring(prefix.length()).split("/", -1);
            if (parts.length == 3 && isPlainName(parts[1]) && isPlainName(parts[2])) {
                file = new File(new File(contentRoot, parts[1]), parts[2]);
            }
        }
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static boolean isPlainName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    private void sendFault(HttpExchange exchange, String code, String message) throws IOException {
        String fault = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
                + "<faultcode>" + code + "</faultcode><faultstring>" + escape(message) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
        send(exchange, 500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
