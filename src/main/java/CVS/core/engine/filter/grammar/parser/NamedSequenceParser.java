package CVS.core.engine.filter.grammar.parser;

/**
 * A sequence that is shown under its own name, such as a comparison.
 */
public class NamedSequenceParser extends SequenceParser {

    public NamedSequenceParser(String name) {
        super(name);
    }
}
