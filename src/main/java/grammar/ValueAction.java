package grammar;

import CVS.G.f.c.expression.Literal;
import CVS.core.engine.filter.grammar.parser.ParseAction;
import CVS.core.engine.filter.grammar.parser.ParseResult;
import CVS.core.engine.filter.grammar.token.ParsedToken;

/**
 * This one action serves every value kind in value(): a number becomes a Long or a Double, any
 * other value its text.
 */
class ValueAction extends ParseAction
 {

	@Override
	public void execute(ParseResult result)
	 {
		ParsedToken token = (ParsedToken) result.pop();
		result.push(new Literal(token.getValue()));
	 }

 }
