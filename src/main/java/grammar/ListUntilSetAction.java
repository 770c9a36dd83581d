/*
 * Pops entries until it reaches a PLUS or MINUS operator and wraps them, in source order, in a
 * FilterCondition pushed back onto the stack.
 */
package grammar;

import CVS.G.f.c.expression.Evaluable;
import CVS.G.f.c.expression.FilterCondition;
import CVS.G.f.c.expression.Operator;
import CVS.core.engine.filter.grammar.parser.ParseAction;
import CVS.core.engine.filter.grammar.parser.ParseResult;

import java.util.LinkedList;

class ListUntilSetAction extends ParseAction
 {

	@Override
	public void execute(ParseResult result)
	 {
		LinkedList rule = new LinkedList();
		boolean setBegins = false;
		// collect entries back to the leading set operator
		while (!setBegins)
		 {
			Evaluable entry = (Evaluable) result.pop();
			rule.addFirst(entry);
			// Identity check against the two set constants; the operator found becomes the first
			// list element, so a "+ ( … )" component keeps its set operator at the front.
			if (entry == Operator.PLUS || entry == Operator.MINUS) setBegins = true;
		 }
		FilterCondition condition = new FilterCondition(rule);
		result.push(condition);
	 }

 }
