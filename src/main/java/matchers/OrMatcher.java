/*
 * Accepts a token when ParsedToken.isOr() holds and always describes itself as "OR", whatever
 * words it receives.
 */
package matchers;

import CVS.core.engine.filter.grammar.parser.Matcher;
import CVS.core.engine.filter.grammar.token.ParsedToken;

import java.util.Vector;

public class OrMatcher extends Matcher
 {

	@Override
	protected boolean matches(Object token)
	 {
		return ((ParsedToken) token).isOr();
	 }

	@Override
	public String describe(Vector words)
	 {
		return "OR";
	 }
 }
