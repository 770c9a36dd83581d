// Stand-in for the vendor's web site, which can't be had here: the pages that the terminal opens on the vendor's web address (the login's features url, this machine's web port).
package standin.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Answers, on the web port beside the add-in catalogue (ExtensionsCatalogue):
 * <ul>
 * <li>GET /videohelp/video_help.jsp?client=..&amp;version=..&amp;topic=..: Video Help's page for the
 * topic (VideoHelp.openTopic); no videos are kept here, so it names the topic asked for;</li>
 * <li>GET /: Live Help's chat (settings/config_live_help.xml points its host here); no agent answers
 * here.</li>
 * </ul>
 * Any other path gives null.
 */
final class VendorPages {
    private VendorPages() {
    }

    static String page(String path, String query) {
        if (path.equals("/videohelp/video_help.jsp")) {
            String topic = parameter(query, "topic");
            return "<html><head><title>Video Help</title></head><body><h2>Video Help: " + escape(topic)
                    + "</h2><p>No video for topic " + escape(topic) + " (client " + escape(parameter(query, "client"))
                    + ", version " + escape(parameter(query, "version")) + ") on this machine.</p></body></html>";
        }
        if (path.equals("/")) {
            return "<html><head><title>Live Help</title></head><body><h2>Live Help</h2>"
                    + "<p>No support agent is on line on this machine.</p></body></html>";
        }
        return null;
    }

    private static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
