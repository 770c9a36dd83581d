package matchers;

import CVS.core.engine.filter.grammar.parser.Matcher;
import CVS.core.engine.filter.grammar.token.ParsedToken;

import java.util.Vector;

/**
 * Accepts tokens flagged isAnd, the AND counterpart of OrMatcher.
 */
public class AndMatcher extends Matcher
 {

	@Override
	protected boolean matches(Object token)
	 {
		return ((ParsedToken) token).isAnd();
	 }

	@Override
	public String describe(Vector words)
	 {
		return "AND";
	 }
 }
