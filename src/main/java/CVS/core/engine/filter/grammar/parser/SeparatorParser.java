package CVS.core.engine.filter.grammar.parser;

import CVS.core.engine.filter.grammar.token.ParsedToken;

import java.util.Vector;

/**
 * Reads the "," between two items of a list. It leaves nothing on the result.
 */
public class SeparatorParser extends FilterParser {

    @Override
    protected boolean read(ParseRequest request, ParseResult result) {
        ParsedToken token = request.peek();
        if (token == null || !token.isSymbol() || !token.getText().equals(",")) {
            return false;
        }
        request.setPosition(request.getPosition() + 1);
        return true;
    }

    @Override
    public String describe(Vector words) {
        return ",";
    }
}
