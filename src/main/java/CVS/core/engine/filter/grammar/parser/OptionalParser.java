package CVS.core.engine.filter.grammar.parser;

import java.util.Vector;

/**
 * Reads its parser when it can, and reads nothing otherwise; never fails.
 */
public class OptionalParser extends FilterParser {

    private final FilterParser parser;

    public OptionalParser(FilterParser parser) {
        this.parser = parser;
    }

    @Override
    protected boolean read(ParseRequest request, ParseResult result) {
        parser.parse(request, result);
        return true;
    }

    @Override
    public String describe(Vector words) {
        return "[" + parser.describe(words) + "]";
    }
}
