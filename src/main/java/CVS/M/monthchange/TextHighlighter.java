/*
 * Wraps each case-insensitive occurrence of a search term in an HTML span with a background
 * colour, and returns the text unchanged for an empty term.
 */
package CVS.M.monthchange;

import java.util.regex.Pattern;

public class TextHighlighter {

    public static String highlight(String text, String term) {
        if (term.length() == 0) {
            return text;
        }
        try {
            // Quoting treats the term as literal text, so a term such as "a.b" matches only those
            // three characters.
            String regex = "(?i)(" + Pattern.quote(term) + ")";

            text = text.replaceAll(regex, "<span style='background:rgb(230,230,0);'>$1</span>");
        } catch (Exception ex) {
            // leave the text unhighlighted
        }
        return text;
    }
}
