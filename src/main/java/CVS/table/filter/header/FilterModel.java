/*
 * Backs a column filter popup for one attribute of a filter session. The constructor looks up the
 * attribute's variable and computes the possible values: items that pass the session's other
 * conditions, reduced to the attribute's distinct values. Builder methods assemble TermChain
 * expressions for equal-to-any, single comparison, between, outside range and contains. The apply
 * methods clear the session rule and, in some cases, the attribute's selectable components, then
 * load the chain's text as the new rule. Finder methods read back the first comparison operator,
 * string literal or boolean operator of the attribute's condition, and release clears the possible
 * values.
 */
package CVS.table.filter.header;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.G.filter.manager.FilterManager;
import CVS.G.filter.manager.FilterManager2;
import CVS.G.filter.manager.ValueExtractor;
import CVS.G.f.c.expression.FilterCondition;
import CVS.G.f.c.expression.Literal;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;
import CVS.G.f.c.expression.Variable;
import app.expr.model.ExpressionException;
import app.expr.model.TermChain;
import ui.filter.popup.ComparisonOperator;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * this is the value model used for a column filter popup. It manages the in and out
 * of the actual internal classes to build the rules that are "plugged" in to display
 * and filter.
 * The value model here linked to the session holds an actual filter manager
 * with a list of filter rules. The rules for the popup are found
 * by their left side name. (attrib)
 */
public class FilterModel extends LifecycleObject {

	private final CVS.G.condition.FilterManager session;
	/**
	 * Computed once in the constructor and replaced only by setPossibleValues; filterValues reads
	 * from it without changing it.
	 */
	private Vector possibleValues;
	private final Variable field;


	/**
	 * field must be set before buildPossibleValues runs, because that method reads the field's
	 * name.
	 */
	public FilterModel(CVS.G.condition.FilterManager model, String attrib) {
		session = model;
		field = model.getAttributes().getFilter(attrib); 
		possibleValues = buildPossibleValues();
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		possibleValues.clear();
		super.release();
	}

	/**
	 * Copies every filter name and type into a temporary manager, then copies each session
	 * condition except those that use this attribute, so a column's own filter never narrows its
	 * own choices. Items that match the remaining conditions are kept and passed on to
	 * getDistinctValues.
	 */
	private Vector buildPossibleValues() {
		Iterable items = session.getAttributes().getItems();
		String attribute = field.getName();
		// When there are no items the filtering is skipped, and null is passed on to
		// getDistinctValues.
		if (items != null) {
			FilterManager filterManager = new FilterManager();
			try {
				for (String var : (Vector<String>) session.getAttributes().getFilterNames()) {
					filterManager.getContext().addFilter(var, session.getAttributes().getFilterType(var));
				}
				
				Iterator iterateComponents = session.getFilters().iterateComponents();
				if (iterateComponents != null) {
					
					while (iterateComponents.hasNext()) {
						FilterCondition filter = (FilterCondition) iterateComponents.next();
						if (filter.hasVariable(attribute)) {
							continue;
						}
						filterManager.addComponent(filter);
					}
				}
				
				if (filterManager.countFilters() == 0) {
					// With no copied conditions left, the expression text is set to "none" before
					// the items are matched.
					filterManager.setExpressionText("none");
				}
				
				Vector vector = new Vector();
				
				ValueExtractor evaluator = session.getEvaluator();
				
				Iterator iterator = items.iterator();
				
				while (iterator.hasNext()) {
					Object next = iterator.next();
					if (filterManager.matchesWithResolver(next, evaluator)) {
						vector.addElement(next);
					}
				}
				// items is replaced only after every item has been checked, so an exception leaves
				// the unfiltered items for the distinct-value step.
				items = vector;
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "FilterModel - generatePossibleValues() - ");
			} finally {
				// The temporary manager is released on both success and failure.
				filterManager.release();
			}
		}
		FilterManager2 filterManager2 = session.getAttributes();
		
		if (filterManager2 != null) {
			return filterManager2.getDistinctValues(attribute, items);
		}
		return new Vector();
	}

	/**
	 * Collects the literals of every condition found for the attribute without removing
	 * duplicates; for example, conditions with literals [a] and [b, a] give [a, b, a]. If no
	 * conditions are found, an empty vector is returned.
	 */
	private Vector fetchRuleValues() {
		String attribute = field.getName();
		Vector matches = session.getFilters().findComponents(attribute);
		if (matches == null) {
			return new Vector();
		}
		Vector vector = new Vector();
		
		for (FilterCondition filter : (Vector<FilterCondition>)matches) {
			vector.addAll(filter.getLiterals());
		}
		return vector;
	}

	/**
	 * Read again from the session on every call, unlike the possible values, which are computed
	 * once.
	 */
	public Vector getSelectedValues() {
		return fetchRuleValues();
	}
	public Vector getPossibleValues() {
		return possibleValues;
	}
	public Variable getField() {
		return field;
	}



	/**
	 * Returns a new vector of the matching values and leaves possibleValues as it is.
	 */
	public Vector filterValues(Predicate pred) {
		return (Vector) possibleValues.stream().filter(pred)
				.collect(Collectors.toCollection(Vector::new));
		
	}
	
	
	/**
	 * The value's toString text is compared with the filter text, ignoring case.
	 */
	public static Predicate matchesText(String filter) {
		return value -> TextUtils.containsIgnoreCase(value.toString(), filter);
	}



	/**
	 *  replace the rules of this field with the given chain
	 * @param chain
	 */
	public void applyRule(TermChain chain) { 
		// Removes the attribute's existing selectable components before loading, so the chain
		// replaces them instead of adding to them.
		FilterManager filters = session.getFilters();
		filters.clearRule();
		filters.removeSelectableComponents(field.getName());
		applyBuiltRule(chain);
	}

	/**
	 * Unlike applyRule, this does not remove the attribute's existing components; applyFilter only
	 * clears the rule.
	 */
	public void applyBuiltRule(TermChain chain) {
		applyFilter(chain.toString());
	}

	/**
	 * Builds one EQUALS term per value, joined with OR; for example, values x and y give a chain
	 * matching x or y. The attribute type is switched to STRING while the chain is built, and the
	 * type read beforehand is stored back at the end.
	 */
	public void applyRules(Collection values) {
		ValueType existing = field.getType();
		
		session.addAttributeType(field.getName(), ValueType.STRING);
		

		TermChain termChain = new TermChain(session.getAttributes());
		for (String value : (Collection<String>)values) {
			termChain.setOperator(Operator.EQUALS);
			try {
				termChain.setName(field.getName());
				termChain.setValue(value);
				termChain.setModifier(Operator.OR);
				termChain.pushCurrentTerm();
			} catch (ExpressionException e) {
				e.printStackTrace();
			}
		}
		termChain.setGroupOperator(Operator.PLUS);
		termChain.closeLastTerm();
		FilterManager filters = session.getFilters();
		filters.clearRule();
		filters.removeSelectableComponents(field.getName());
		applyBuiltRule(termChain);

		session.addAttributeType(field.getName(), existing);
	}

	/**
	 * An empty rule leaves the rule cleared and loads nothing, and a failed load is reported
	 * rather than rethrown.
	 */
	public void applyFilter(String rule) {
		FilterManager manager = session.getFilters();
		manager.clearRule();
		try {
			if (!TextUtils.isEmpty(rule)) {
				manager.loadComponent(rule, true);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "PopupFilterModel - applyFilter() - " + rule);
		}
	}

	/**
	 * Removes only this attribute's selectable components and leaves the rule text alone.
	 */
	public void clearFilter() {
		session.getFilters().removeSelectableComponents(field.getName());
	}

	/**
	 * build a filter chain from the ui values.
	 */
	public TermChain buildFilterRule(ComparisonOperator cmp, String value) {
		TermChain termChain = new TermChain(session.getAttributes());
		Operator operator = toRuleOperator(cmp);
		termChain.setOperator(operator);
		try {
			termChain.setName(field.getName());
			termChain.setValue(value);
			termChain.setModifier(Operator.OR);
			termChain.pushCurrentTerm();
		} catch (ExpressionException e) {
			e.printStackTrace();
		}
		termChain.setGroupOperator(Operator.PLUS);
		termChain.closeLastTerm();
		return termChain;
	}
	/**
	 * build a filter chain where we are "in" a right side grouping. 
	 */
	public TermChain buildInRule(Collection values) {
		TermChain termChain = new TermChain(session.getAttributes());
		
		for (String value : (Collection<String>)values) {
			termChain.setOperator(Operator.EQUALS);
			try {
				termChain.setName(field.getName());
				termChain.setValue(value);
				termChain.setModifier(Operator.OR);
				termChain.pushCurrentTerm();
			} catch (ExpressionException e) {
				e.printStackTrace();
			}
		}
		termChain.setGroupOperator(Operator.PLUS);
		termChain.closeLastTerm();
		return termChain;
	}

	/**
	 * value is the lower bound and lValue the upper bound, both included; for example, 10 and 20
	 * give field >= 10 AND field <= 20. On failure the error is reported and the partly built
	 * chain is still returned.
	 */
	public TermChain buildBetweenRule(String value, String lValue) {
		TermChain termChain = new TermChain(session.getAttributes());
		try {
			termChain.setName(field.getName());
			termChain.setValue(value);
			termChain.setOperator(Operator.GREATER_EQUAL);
			termChain.setModifier(Operator.AND);
			termChain.pushCurrentTerm();
			
			termChain.setName(field.getName());
			termChain.setValue(lValue);
			termChain.setOperator(Operator.LESS_EQUAL);
			termChain.setModifier(Operator.EOF);
			termChain.pushCurrentTerm();
			termChain.setGroupOperator(Operator.PLUS);
			termChain.closeLastTerm();
			
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "PopupFilterModel - betweenFilterRuleBuilder() - ");
		}
		return termChain;
	}
	/**
	 * Matches values outside the range with the bounds included; for example, 10 and 20 give field
	 * <= 10 OR field >= 20.
	 */
	public TermChain buildOutsideRangeRule(String value, String lValue) {
		TermChain termChain = new TermChain(session.getAttributes());
		try {
			termChain.setName(field.getName());
			termChain.setValue(value);
			termChain.setOperator(Operator.LESS_EQUAL);
			termChain.setModifier(Operator.OR);
			termChain.pushCurrentTerm();

			termChain.setName(field.getName());
			termChain.setValue(lValue);
			termChain.setOperator(Operator.GREATER_EQUAL);
			termChain.setModifier(Operator.EOF);
			termChain.pushCurrentTerm();
			termChain.setGroupOperator(Operator.PLUS);
			termChain.closeLastTerm();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "PopupFilterModel - outsideRangeFilterRuleBuilder() - ");
		}
		return termChain;
	}

	public TermChain buildContainsTextRule(String text) {
		TermChain termChain = new TermChain(session.getAttributes());
		try {
			termChain.setName(field.getName());
			termChain.setValue(text);
			termChain.setOperator(Operator.CONTAINS);
			termChain.setModifier(Operator.EOF);
			termChain.pushCurrentTerm();
			termChain.setGroupOperator(Operator.PLUS);
			termChain.closeLastTerm();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "PopupFilterModel - containsText() - ");
		}
		return termChain;
	}

	 /*
	  * extract the right side range value 
	  */
	public Optional findRangeRule() {
		FilterManager filters = session.getFilters();
		FilterCondition filter = filters.findComponent(field.getName());
		if (filter == null) {
			return Optional.empty();
		}
		LinkedList<?> tokens = filter.getTokens();
		Stream<Operator> stream = tokens.stream().filter(r -> r instanceof Operator).map(r -> (Operator) r);
		stream  = stream.filter(Operator::isComparison);  
		return stream.findFirst();   
	}
	/*
	 * extract the first string literal  
	 */ 
	public Optional findStringRule() {
		FilterCondition filter = session.getFilters().findComponent(field.getName());
		if (filter == null) {
			return Optional.empty();
		}
		LinkedList<?> tokens = filter.getTokens();
		Stream<Literal> stream = tokens.stream().filter(r -> r instanceof Literal).map(r -> (Literal) r);
		stream  = stream.filter(r -> (r.getValueType() == ValueType.STRING));  
		return stream.findFirst();   
	}
	public Optional findSingleRule() {
		FilterCondition filter = session.getFilters().findComponent(field.getName());
		if (filter == null) {
			return Optional.empty();
		}
		LinkedList<?> tokens = filter.getTokens();
		// tokens can be null here, and that case also gives empty.
		if (tokens == null) {
			return Optional.empty();
		}
		Stream<Operator> stream = tokens.stream().filter(r -> r instanceof Operator).map(r -> (Operator) r);
		stream  = stream.filter(Operator::isBoolean);  
		return stream.findFirst();   
	}
	
	/**
	 * Maps the popup's comparison to the rule operator, and any value not listed gives null.
	 */
	private Operator toRuleOperator(ComparisonOperator cmp) {

		switch (cmp) {
			case LESS_THAN:
				return Operator.LESS;
			case LESS_THAN_AND_EQUAL:
				return Operator.LESS_EQUAL;
			case EQUAL:
				return Operator.EQUALS;
			case GREATER_THAN:
				return Operator.GREATER;
			case GREATER_THAN_AND_EQUAL:
				return Operator.GREATER_EQUAL;
			case NOT_EQUAL:
				return Operator.NOT_EQUALS;
			default:
				return null;
		}
	}

	/**
	 * The reverse of toRuleOperator for the six shared operators; any other operator, including
	 * null, gives DEFAULT.
	 */
	public ComparisonOperator toOperator(Operator theOp) {
		if (Operator.LESS.equals(theOp)) {
			return ComparisonOperator.LESS_THAN;
		}
		if (Operator.LESS_EQUAL.equals(theOp)) {
			return ComparisonOperator.LESS_THAN_AND_EQUAL;
		}
		if (Operator.EQUALS.equals(theOp)) {
			return ComparisonOperator.EQUAL;

		}
		if (Operator.GREATER.equals(theOp)) {
			return ComparisonOperator.GREATER_THAN;
		}
		if (Operator.GREATER_EQUAL.equals(theOp)) {
			return ComparisonOperator.GREATER_THAN_AND_EQUAL;

		}
		if (Operator.NOT_EQUALS.equals(theOp)) {
			return ComparisonOperator.NOT_EQUAL;

		}
		return ComparisonOperator.DEFAULT;

	}

	/*
	 * search all singular rules
	 * check if any contains the literal value
	 * 
	 */
	public boolean containsValue(String value) {
		Vector components = session.getFilters().findComponents(field.toString());
		if (components == null) {
			return false;
		}
		for (FilterCondition comp : (Vector<FilterCondition>)components) {
			if (comp.getLiterals().contains(value)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * new Vector copies the list, so later changes to the caller's list do not reach the possible
	 * values.
	 */
	public void setPossibleValues(List values) {
		possibleValues = new Vector(values);
	}

}
