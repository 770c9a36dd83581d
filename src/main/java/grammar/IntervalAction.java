/*
 * Turns the three entries left by interval() into one Literal whose value is a DisplayValue
 * spanning the lower and upper bounds.
 */
package grammar;

import CVS.util.filter.common.values.DisplayValue;
import CVS.G.f.c.expression.Literal;
import CVS.core.engine.filter.grammar.parser.ParseAction;
import CVS.core.engine.filter.grammar.parser.ParseResult;

class IntervalAction extends ParseAction
 {

	@Override
	public void execute(ParseResult result)
	 {
		// The upper bound was pushed last, so it is popped first.
		Literal upperBound = (Literal) result.pop();
		// discard the ".." separator
		result.pop();
		Literal lowerBound = (Literal) result.pop();
		DisplayValue interval = new DisplayValue(lowerBound.getValue(), upperBound.getValue());
		result.push(new Literal(interval));
	 }
 }
