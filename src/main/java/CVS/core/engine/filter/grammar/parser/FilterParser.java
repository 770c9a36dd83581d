package CVS.core.engine.filter.grammar.parser;

import java.util.ArrayList;
import java.util.Vector;

/**
 * One rule of the filter grammar. It reads tokens from a request, leaves its values on the result
 * and then runs its actions on them. A rule that fails leaves request and result as they were.
 */
public abstract class FilterParser {

    /** The name shown for this rule, or null for a rule that is described by its parts. */
    protected String name;
    private final ArrayList<ParseAction> actions = new ArrayList<>();

    protected FilterParser() {
        this(null);
    }

    protected FilterParser(String name) {
        this.name = name;
    }

    /**
     * Adds an action, run in the order added each time this rule has been read.
     */
    public void add(ParseAction action) {
        actions.add(action);
    }

    /**
     * Parses the whole text of the request. Returns null when this rule does not read all its
     * tokens.
     */
    public ParseResult parse(ParseRequest request) {
        ParseResult result = new ParseResult();
        request.setPosition(0);
        if (!parse(request, result) || !request.atEnd()) {
            return null;
        }
        return result;
    }

    /**
     * Reads this rule from the request's position on and runs the actions. On failure the
     * position and the result are put back.
     */
    boolean parse(ParseRequest request, ParseResult result) {
        int start = request.getPosition();
        ArrayList<Object> saved = result.save();
        if (!read(request, result)) {
            request.setPosition(start);
            result.restore(saved);
            return false;
        }
        for (ParseAction action : actions) {
            action.execute(result);
        }
        return true;
    }

    /**
     * Reads this rule's tokens and pushes its values, without the actions.
     */
    protected abstract boolean read(ParseRequest request, ParseResult result);

    /**
     * What this rule reads, for a reader of the grammar.
     *
     * @param words the words read so far
     */
    public String describe(Vector words) {
        return name;
    }

    @Override
    public String toString() {
        return describe(new Vector());
    }
}
