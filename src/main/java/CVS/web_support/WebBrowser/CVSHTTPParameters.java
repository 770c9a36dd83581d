package CVS.web_support.WebBrowser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The query parameters sent with a browser request, in the order they were set.
 */
public class CVSHTTPParameters {

    private final Map<String, String> parameters = new LinkedHashMap<>();

    public synchronized void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public synchronized String getParameter(String name) {
        return parameters.get(name);
    }

    public synchronized Set getNames() {
        return new java.util.LinkedHashSet<>(parameters.keySet());
    }

    public synchronized void clearParameters() {
        parameters.clear();
    }

    public synchronized boolean isEmpty() {
        return parameters.isEmpty();
    }

    /**
     * The parameters as a URL query, without the leading '?': for example a=1&b=x%20y.
     */
    public synchronized String toQuery() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue() == null ? "" : e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
