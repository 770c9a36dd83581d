/*
 * Accepts a token when ParsedToken.isPrice() holds and always describes itself as "Price",
 * whatever words it receives.
 */
package matchers;

import CVS.core.engine.filter.grammar.parser.Matcher;
import CVS.core.engine.filter.grammar.token.ParsedToken;

import java.util.Vector;

public class PriceMatcher extends Matcher
 {

	@Override
	protected boolean matches(Object token)
	 {
		return ((ParsedToken) token).isPrice();
	 }

	@Override
	public String describe(Vector words)
	 {
		return "Price";
	 }

 }
