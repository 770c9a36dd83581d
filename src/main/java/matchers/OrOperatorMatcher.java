/*
 * Accepts a token when ParsedToken.isOrOperator() holds, the test SymbolAction uses, and always
 * describes itself as "OR".
 */
package matchers;

import CVS.core.engine.filter.grammar.parser.Matcher;
import CVS.core.engine.filter.grammar.token.ParsedToken;

import java.util.Vector;

public class OrOperatorMatcher extends Matcher
 {

	@Override
	protected boolean matches(Object token)
	 {
		return ((ParsedToken) token).isOrOperator();
	 }

	@Override
	public String describe(Vector words)
	 {
		return "OR";
	 }
 }
