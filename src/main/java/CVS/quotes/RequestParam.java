package CVS.quotes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One parameter of a DDF history request, written as "name=value" with the value URL-encoded.
 */
class RequestParam {
    private final String name;
    private final String value;

    RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        try {
            return name + "=" + (value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return name + "=" + value;
        }
    }
}
