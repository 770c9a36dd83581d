package CVS.formula.validation;

import CVS.collections.ObjectListView;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;

/**
* Checks the latex formula's of indicators and indicator formulas
*/
interface Checker {

	/**
	 * Implementations return the diagnostics found in the formula text of the given item.
	 */
	ObjectListView parse(IndicatorFormula formula, ObjectListView accumulator);
	
	ObjectListView parse(Indicator indicator, ObjectListView accumulator);
}
