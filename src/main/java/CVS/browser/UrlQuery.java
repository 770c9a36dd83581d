package CVS.browser;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Splits a URL into its address and its query parameters, so the parameters can be handed to the
 * browser apart from the address.
 */
class UrlQuery {

    private final String address;
    private final ObjectList parameters = new ObjectList();

    UrlQuery(String url) {
        int pos = url.indexOf('?');
        if (pos < 0) {
            address = url;
            return;
        }
        address = url.substring(0, pos);
        for (String pair : url.substring(pos + 1).split("&")) {
            // A pair without '=' is no parameter; "a=b=c" gives name "a" and value "b=c".
            int eq = pair.indexOf('=');
            if (eq > 0) {
                parameters.add(new QueryParam(pair.substring(0, eq), pair.substring(eq + 1)));
            }
        }
    }

    /**
     * The parameters of the query, in their order in the URL.
     */
    public ObjectListView getParameters() {
        return parameters.getView();
    }

    /**
     * The URL without its query.
     */
    public URL toUrl() throws MalformedURLException {
        return new URL(address);
    }

    public void release() {
        parameters.release();
    }
}
