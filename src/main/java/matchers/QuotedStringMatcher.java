/*
 * Accepts a token when ParsedToken.isQuotedString() holds and always describes itself as
 * "QuotedString", whatever words it receives.
 */
package matchers;

import CVS.core.engine.filter.grammar.parser.Matcher;
import CVS.core.engine.filter.grammar.token.ParsedToken;

import java.util.Vector;

public class QuotedStringMatcher extends Matcher
 {

	@Override
	protected boolean matches(Object token)
	 {
		return ((ParsedToken) token).isQuotedString();
	 }

	@Override
	public String describe(Vector words)
	 {
		return "QuotedString";
	 }
 }
