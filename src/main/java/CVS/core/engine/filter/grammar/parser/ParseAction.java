package CVS.core.engine.filter.grammar.parser;

/**
 * Work done on the result once the parser that it was added to has read its part of the text:
 * it pops the values that parser left and pushes what they stand for.
 */
public abstract class ParseAction {

    public abstract void execute(ParseResult result);
}
