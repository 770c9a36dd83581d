package CVS.core.engine.filter.grammar.parser;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Either a choice among alternatives, of which the one that reads the most tokens is taken (the
 * first of equals), or, when made with an item and a separator, a list of items with the
 * separator between them, which may be empty.
 */
public class ListParser extends FilterParser {

    private final ArrayList<FilterParser> alternatives = new ArrayList<>();
    private final FilterParser separator;

    public ListParser(String name) {
        super(name);
        this.separator = null;
    }

    public ListParser(FilterParser item, FilterParser separator) {
        super();
        alternatives.add(item);
        this.separator = separator;
    }

    public void add(FilterParser parser) {
        alternatives.add(parser);
    }

    @Override
    protected boolean read(ParseRequest request, ParseResult result) {
        if (separator == null) {
            return readOne(request, result);
        }
        if (!readOne(request, result)) {
            return true;
        }
        while (true) {
            int before = request.getPosition();
            ArrayList<Object> saved = result.save();
            if (!separator.parse(request, result) || !readOne(request, result)) {
                // a separator with no item after it is not part of the list
                request.setPosition(before);
                result.restore(saved);
                return true;
            }
        }
    }

    /**
     * Tries every alternative from the same place and keeps the one that read the most tokens.
     */
    private boolean readOne(ParseRequest request, ParseResult result) {
        int start = request.getPosition();
        ArrayList<Object> saved = result.save();
        int bestEnd = -1;
        ArrayList<Object> best = null;
        for (FilterParser alternative : alternatives) {
            if (alternative.parse(request, result)) {
                if (request.getPosition() > bestEnd) {
                    bestEnd = request.getPosition();
                    best = result.save();
                }
                request.setPosition(start);
                result.restore(saved);
            }
        }
        if (best == null) {
            return false;
        }
        request.setPosition(bestEnd);
        result.restore(best);
        return true;
    }

    /** The name, or the alternatives joined by "|". */
    @Override
    public String describe(Vector words) {
        if (name != null) {
            return name;
        }
        StringBuilder b = new StringBuilder();
        for (FilterParser alternative : alternatives) {
            if (b.length() > 0) {
                b.append(" | ");
            }
            b.append(alternative.describe(words));
        }
        return separator == null ? b.toString() : "{" + b + "}";
    }
}
