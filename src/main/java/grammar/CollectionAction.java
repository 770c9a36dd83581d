/*
 * Drains the whole result stack into a new FilterBuilder and pushes that builder as the only
 * remaining entry; an empty stack yields an empty builder.
 */
package grammar;

import CVS.G.f.c.expression.FilterBuilder;
import CVS.G.f.c.expression.FilterCondition;
import CVS.core.engine.filter.grammar.parser.ParseAction;
import CVS.core.engine.filter.grammar.parser.ParseResult;

class CollectionAction extends ParseAction
 {

	@Override
	public void execute(ParseResult result)
	 {
		FilterBuilder builder = new FilterBuilder();
		while (!result.isEmpty())
		 {
			// Every entry left on the stack must be a FilterCondition, or this cast fails.
			FilterCondition condition = (FilterCondition) result.pop();
			// Pops come out last-first, so prepending restores source order: stack A, B pops B
			// then A and ends as A, B.
			builder.prepend(condition);
		 }
		result.push(builder);
	 }
 }
