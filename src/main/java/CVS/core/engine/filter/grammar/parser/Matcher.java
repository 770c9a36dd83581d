package CVS.core.engine.filter.grammar.parser;

import CVS.core.engine.filter.grammar.token.ParsedToken;

import java.util.Vector;

/**
 * Reads one token of the kind its subclass accepts and pushes that token on the result.
 */
public abstract class Matcher extends FilterParser {

    @Override
    protected boolean read(ParseRequest request, ParseResult result) {
        ParsedToken token = request.peek();
        if (token == null || !matches(token)) {
            return false;
        }
        request.setPosition(request.getPosition() + 1);
        result.push(token);
        return true;
    }

    /** True when the token, a ParsedToken, is of the kind this matcher reads. */
    protected abstract boolean matches(Object token);

    @Override
    public abstract String describe(Vector words);
}
