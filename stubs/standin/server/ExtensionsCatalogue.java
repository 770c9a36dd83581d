// Stand-in for the extensions (add-in) server, which can't be had here: the catalogue of add-ins and their packages, from the stand-in's data file, over HTTP.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Listens on this machine for the terminal's extensions manager (settings/config_extensions.xml names
 * the catalogue's address) and answers
 * <ul>
 * <li>GET /catalogue?os=..&amp;version=..: each add-in of the data file's extensions block, as
 * &lt;addins&gt;&lt;addin id version url/&gt;&lt;/addins&gt;, url naming its package below;</li>
 * <li>GET /addins/ID-VERSION.zip: the package of that add-in version, a zip of its file elements
 * (name and text).</li>
 * </ul>
 * and the vendor's web pages (VendorPages).
 * Any other path answers 404.
 */
final class ExtensionsCatalogue {
    private final Node extensions;
    private HttpServer server;

    ExtensionsCatalogue(StandInData data) {
        extensions = data.extensions;
    }

    /** Starts listening; port 0 takes a free port. Returns the port. */
    int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = null;
        if (path.equals("/catalogue")) {
            Node addins = new Node("addins");
            for (Node addin : addIns()) {
                addins.add(new Node("addin")).set("id", addin.get("id")).set("version", addin.get("version"))
                        .set("url", "addins/" + packageName(addin));
            }
            StringBuilder xml = new StringBuilder();
            addins.write(xml);
            body = xml.toString().getBytes(StandardCharsets.UTF_8);
            type = "text/xml; charset=UTF-8";
        } else if (path.startsWith("/addins/")) {
            for (Node addin : addIns()) {
                if (path.equals("/addins/" + packageName(addin))) {
                    body = zip(addin);
                    type = "application/zip";
                }
            }
        } else if (VendorPages.page(path, exchange.getRequestURI().getRawQuery()) != null) {
            body = VendorPages.page(path, exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=UTF-8";
        }
        System.out.println("extensions: " + exchange.getRequestURI() + (body == null ? " (not found)" : ""));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private java.util.List<Node> addIns() {
        return extensions == null ? java.util.List.of() : extensions.children("addin");
    }

    private static String packageName(Node addin) {
        return addin.get("id") + "-" + addin.get("version") + ".zip";
    }

    private static byte[] zip(Node addin) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Node file : addin.children("file")) {
                zip.putNextEntry(new ZipEntry(file.get("name")));
                zip.write(String.valueOf(file.content() == null ? "" : file.content()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
