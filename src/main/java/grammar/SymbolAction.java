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
		result.push(Operator.fromSymbol(token.toString()));
	 }

 }
