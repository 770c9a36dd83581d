/*
 * Matches one fixed symbol: it builds a SYMBOL template token from the given text and accepts
 * incoming tokens that ParsedToken.equals judges equal to it.
 */
package matchers;

import CVS.core.engine.filter.grammar.parser.Matcher;
import CVS.core.engine.filter.grammar.token.ParsedToken;
import CVS.core.engine.filter.grammar.token.TokenType;

import java.util.Vector;

public class SymbolMatcher extends Matcher
 {

	/**
	 * Template built once in the constructor, with value 0.0, and reused for every match and
	 * description.
	 */
	protected ParsedToken token;

	public SymbolMatcher(String symbol)
	 {
		this.token = new ParsedToken(TokenType.SYMBOL, symbol, 0.0);
	 }

	@Override
	protected boolean matches(Object token)
	 {
		return this.token.equals((ParsedToken) token);
	 }

	@Override
	public String describe(Vector words)
	 {
		// The description is the template's own text form, so each symbol describes itself.
		return this.token.toString();
	 }

 }
