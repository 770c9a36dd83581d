/*
 * Drains the whole stack into one list, wraps it in open and close brackets, and pushes a
 * FilterBuilder holding that single FilterCondition.
 */
package grammar;

import CVS.G.f.c.expression.Evaluable;
import CVS.G.f.c.expression.FilterBuilder;
import CVS.G.f.c.expression.FilterCondition;
import CVS.G.f.c.expression.Operator;
import CVS.core.engine.filter.grammar.parser.ParseAction;
import CVS.core.engine.filter.grammar.parser.ParseResult;

import java.util.LinkedList;

class SetAction extends ParseAction
 {

	@Override
	public void execute(ParseResult result)
	 {
		LinkedList entries = new LinkedList();
		while (!result.isEmpty())
		 {
			// Prepending keeps source order despite last-first pops.
			entries.addFirst((Evaluable) result.pop());
		 }
		// wrap the whole expression in brackets
		entries.addFirst(Operator.OPEN_BRACKET);
		// An empty stack still yields the bracket pair alone.
		entries.addLast(Operator.CLOSE_BRACKET);
		FilterBuilder builder = new FilterBuilder();
		builder.prepend(new FilterCondition(entries));
		result.push(builder);
	 }

 }
