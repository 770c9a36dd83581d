/*
 * Holds a base URL, an authenticated flag and named string parameters; in this shown form it only
 * stores them and builds no query string.
 */
package CVS.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class UrlBuilder {

    private String url;

    private boolean authenticated;

    private Hashtable parameters;

    public UrlBuilder(String source) {
        url = source;
        authenticated = false;
        parameters = new Hashtable(0);
    }

    public String getUrl() {
        return url;
    }

    public void setAuthenticated(boolean yes) {
        authenticated = yes;
    }

    /**
     * Hashtable rejects a null name or value with NullPointerException; a repeated name replaces
     * the earlier value.
     */
    public void putParameter(String name, String value) {
        parameters.put(name, value);
    }

    public Enumeration parameterNames() {
        return parameters.keys();
    }

    public String getParameter(String name) {
        return (String) parameters.get(name);
    }
}
