package CVS.util;

/**
 * Turns HTML text into plain text: tags are removed and the common character entities decoded.
 */
public final class HTMLDecode {

    private HTMLDecode() {
    }

    /**
     * Removes every tag, e.g. "<b>Oil</b> &amp; gas" gives "Oil & gas". Null gives "".
     */
    public static String HTMLTagStrip(String html) {
        if (html == null) {
            return "";
        }
        String text = html.replaceAll("(?s)<[^>]*>", "");
        return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }
}
