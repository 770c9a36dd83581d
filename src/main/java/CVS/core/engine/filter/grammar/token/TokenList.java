package CVS.core.engine.filter.grammar.token;

import java.util.ArrayList;
import java.util.List;

/**
 * All tokens of a filter expression, in the order they are written.
 */
public class TokenList {

    private final List<ParsedToken> tokens = new ArrayList<>();

    public TokenList(String text) {
        TokenScanner scanner = new TokenScanner(text);
        for (ParsedToken t = scanner.next(); t != null; t = scanner.next()) {
            tokens.add(t);
        }
    }

    public int size() {
        return tokens.size();
    }

    public ParsedToken get(int index) {
        return tokens.get(index);
    }
}
