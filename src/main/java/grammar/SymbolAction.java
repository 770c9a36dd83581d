package grammar;

import CVS.G.f.c.expression.Operator;
import CVS.core.engine.filter.grammar.parser.ParseAction;
import CVS.core.engine.filter.grammar.parser.ParseResult;
import CVS.core.engine.filter.grammar.token.ParsedToken;

/**
 * Maps the token's text to an Operator through fromSymbol.
 */
class SymbolAction extends ParseAction
 {

	@Override
	public void execute(ParseResult result)
	 {
		ParsedToken token = (ParsedToken) result.pop();
		// "&", "|" and "and"/"or" in any case have no symbol of their own: they are AND and OR.
		if (token.isAndOperator()) result.push(Operator.AND);
		else if (token.isOrOperator()) result.push(Operator.OR);
		else result.push(Operator.fromSymbol(token.toString()));
	 }

 }
