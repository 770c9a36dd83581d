package CVS.core.engine.filter.grammar.parser;

import CVS.core.engine.filter.grammar.token.ParsedToken;
import CVS.core.engine.filter.grammar.token.TokenList;

/**
 * The tokens of one filter text to be parsed, and how far the parsers have read them.
 */
public class ParseRequest {

    private final TokenList tokens;
    private int position;

    public ParseRequest(String text) {
        this.tokens = new TokenList(text);
        this.position = 0;
    }

    /** The next token to read, or null when all are read. */
    ParsedToken peek() {
        return position < tokens.size() ? tokens.get(position) : null;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    boolean atEnd() {
        return position >= tokens.size();
    }
}
