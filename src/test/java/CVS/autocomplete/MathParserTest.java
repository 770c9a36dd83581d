package CVS.autocomplete;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.collections.ObjectList;
import CVS.indicator.builder.ReservedWordSet;

import org.junit.jupiter.api.Test;

/**
 * Plain formula text as the editor parses it when text is pasted: a function typed in upper case
 * with a space before its bracket, and an unclosed bracket, keep all that follows.
 */
class MathParserTest {

    private static String parsed(String text) {
        // the Indicator Builder's editor parses with its reserved words as the context
        ObjectList nodes = MathParser.parse(text, new ReservedWordSet(), new FontMetricsCache(), new HighlightBox());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < nodes.size(); i++) {
            out.append('[').append(((MathNode) nodes.get(i)).toExpressionString()).append(']');
        }
        return out.toString();
    }

    @Test
    void pastedTextKeepsWhatFollowsABracket() {
        assertEquals("[sqrt(x)][y]", parsed("SQRT (x)y"));
        assertEquals("[()][a][b]", parsed("(ab"));
        assertEquals("[sqrt()][x]", parsed("sqrt(x"));
    }
}
