package CVS.core.engine.filter.grammar.parser;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Reads its parts one after the other; fails when any part fails.
 */
public class SequenceParser extends FilterParser {

    protected final ArrayList<FilterParser> parts = new ArrayList<>();

    public SequenceParser() {
        super();
    }

    public SequenceParser(String name) {
        super(name);
    }

    public void add(FilterParser parser) {
        parts.add(parser);
    }

    @Override
    protected boolean read(ParseRequest request, ParseResult result) {
        for (FilterParser part : parts) {
            if (!part.parse(request, result)) {
                return false;
            }
        }
        return true;
    }

    /** The name, or the descriptions of the parts in order. */
    @Override
    public String describe(Vector words) {
        if (name != null) {
            return name;
        }
        StringBuilder b = new StringBuilder();
        for (FilterParser part : parts) {
            if (b.length() > 0) {
                b.append(' ');
            }
            b.append(part.describe(words));
        }
        return b.toString();
    }
}
