/*
 * Pops the top parsed token and pushes a Variable built from its text, turning a matched attribute
 * into an expression variable.
 */
package grammar;

import CVS.G.f.c.expression.Variable;
import CVS.core.engine.filter.grammar.parser.ParseAction;
import CVS.core.engine.filter.grammar.parser.ParseResult;
import CVS.core.engine.filter.grammar.token.ParsedToken;

class AttributeAction extends ParseAction
 {

	@Override
	public void execute(ParseResult result)
	 {
		ParsedToken token = (ParsedToken) result.pop();
		result.push(new Variable(token.getText()));
	 }

 }
