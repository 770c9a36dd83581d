/*
 * Accepts a token when ParsedToken.isAttribute() holds and always describes itself as "Attribute",
 * whatever words it receives.
 */
package matchers;

import CVS.core.engine.filter.grammar.parser.Matcher;
import CVS.core.engine.filter.grammar.token.ParsedToken;

import java.util.Vector;

public class AttributeMatcher extends Matcher
 {

	@Override
	protected boolean matches(Object token)
	 {
		return ((ParsedToken) token).isAttribute();
	 }

	@Override
	public String describe(Vector words)
	 {
		return "Attribute";
	 }

 }
