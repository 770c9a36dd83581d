/*
 * Pops entries until it reaches Operator.OPEN_BRACKET and wraps them, in source order, in a
 * FilterCondition that is pushed back.
 */
package grammar;

import CVS.G.f.c.expression.Evaluable;
import CVS.G.f.c.expression.FilterCondition;
import CVS.G.f.c.expression.Operator;
import CVS.core.engine.filter.grammar.parser.ParseAction;
import CVS.core.engine.filter.grammar.parser.ParseResult;

import java.util.LinkedList;

class ListRuleAction extends ParseAction
 {

	@Override
	public void execute(ParseResult result)
	 {
		LinkedList rule = new LinkedList();
		boolean firstEntry = false;
		// collect entries back to the opening bracket
		while (!firstEntry)
		 {
			Evaluable entry = (Evaluable) result.pop();
			// Adding to the front undoes the reversed pop order: a stack ending OPEN, Var, EQUALS,
			// Lit, CLOSE gives that same list.
			rule.addFirst(entry);
			// Identity check; with no OPEN_BRACKET on the stack the loop keeps popping past the
			// bottom.
			if (entry == Operator.OPEN_BRACKET) firstEntry = true;
		 }
		FilterCondition condition = new FilterCondition(rule);
		result.push(condition);
	 }
 }
