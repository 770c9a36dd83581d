/*
 * Builds the filter-expression grammar out of parser objects, one static method per rule, each
 * returning a fresh parser tree. Matchers recognise tokens, and the action added after them
 * rewrites what sits on the ParseResult stack. Attributes become Variable, values Literal, and
 * symbols Operator; later actions then gather these into FilterCondition lists and FilterBuilder
 * sets. The actions depend on the exact push order set here, so adding or reordering children
 * changes what they pop.
 */
package grammar;

import CVS.G.f.c.expression.Operator;
import matchers.AndMatcher;
import matchers.AttributeMatcher;
import matchers.CurrencyMatcher;
import matchers.DateTimeMatcher;
import matchers.NumMatcher;
import matchers.OrMatcher;
import matchers.PriceMatcher;
import matchers.QuotedStringMatcher;
import matchers.SymbolMatcher;
import CVS.core.engine.filter.grammar.parser.FilterParser;
import CVS.core.engine.filter.grammar.parser.ListParser;
import CVS.core.engine.filter.grammar.parser.NamedSequenceParser;
import CVS.core.engine.filter.grammar.parser.OptionalParser;
import CVS.core.engine.filter.grammar.parser.SeparatorParser;
import CVS.core.engine.filter.grammar.parser.SequenceParser;

public class ExpressionGrammar
 {

	public static FilterParser attribute()
	 {
		// AttributeAction replaces the matched token with a Variable holding its text.
		FilterParser matcher = new AttributeMatcher();
		matcher.add(new AttributeAction());
		return matcher;
	 }

	public static FilterParser value()
	 {
		ListParser group = new ListParser("Value (ex: 1.0, {10:23 pm})");
		group.add(new NumMatcher());
		group.add(new QuotedStringMatcher());
		group.add(new DateTimeMatcher());
		group.add(new PriceMatcher());
		group.add(new CurrencyMatcher());
		// ValueAction turns whichever value token matched into a Literal of the token's value.
		group.add(new ValueAction());
		return group;
	 }

	public static FilterParser interval()
	 {
		SequenceParser interval = new SequenceParser("Interval (ex: value..value)");
		// Each value() call builds new parser objects, so the two bounds get separate parsers.
		interval.add(value());
		// No SymbolAction is attached here, so the raw ".." token stays between the two Literals;
		// IntervalAction pops and drops it.
		interval.add(new SymbolMatcher(".."));
		interval.add(value());
		// Leaves one Literal holding a DisplayValue of both bounds in place of the three entries.
		interval.add(new IntervalAction());
		return interval;
	 }

	public static FilterParser comparisonOperator()
	 {
		ListParser group = new ListParser("Comparison operator (ex: <, >, = ...)");
		group.add(new SymbolMatcher(Operator.EQUALS.getSymbol()));
		group.add(new SymbolMatcher(Operator.NOT_EQUALS.getSymbol()));
		group.add(new SymbolMatcher(Operator.LESS.getSymbol()));
		group.add(new SymbolMatcher(Operator.GREATER.getSymbol()));
		group.add(new SymbolMatcher(Operator.LESS_EQUAL.getSymbol()));
		group.add(new SymbolMatcher(Operator.GREATER_EQUAL.getSymbol()));
		group.add(new SymbolMatcher(Operator.STARTS_WITH.getSymbol()));
		group.add(new SymbolMatcher(Operator.CONTAINS.getSymbol()));
		// Replaces the matched token with its Operator, so comparisons carry Operator constants on
		// the stack.
		group.add(new SymbolAction());
		return group;
	 }

	public static FilterParser valueOrInterval()
	 {
		ListParser group = new ListParser("Value (ex: 1.0, {10:23 pm})");
		group.add(value());
		group.add(interval());
		return group;
	 }

	public static FilterParser comparison()
	 {
		// Carries no action: the Variable, Operator and Literal it pushes stay on the stack for
		// ListRuleAction or SetAction to collect.
		NamedSequenceParser comparison = new NamedSequenceParser(
			"Comparison (ex: [contract]='EDU9')");
		comparison.add(attribute());
		comparison.add(comparisonOperator());
		comparison.add(valueOrInterval());
		return comparison;
	 }

	public static FilterParser booleanOperator()
	 {
		// One matcher for AND, one for OR. SymbolAction turns either token into an Operator.
		ListParser group = new ListParser("Boolean operator (ex: & or |");
		group.add(new AndMatcher());
		group.add(new OrMatcher());
		group.add(new SymbolAction());
		return group;
	 }

	public static FilterParser booleanExpression()
	 {
		SequenceParser booleanExpression = new SequenceParser();
		booleanExpression.add(booleanOperator());
		booleanExpression.add(comparison());
		return booleanExpression;
	 }

	public static FilterParser conditionExpression()
	 {
		// A comparison with an optional operator-plus-comparison tail; both push their entries
		// unchanged onto the stack.
		SequenceParser conditionExpression = new SequenceParser();
		conditionExpression.add(comparison());
		conditionExpression.add(new OptionalParser(booleanExpression()));
		return conditionExpression;
	 }

	public static FilterParser setOperator()
	 {
		ListParser group = new ListParser("Set operator (ex: & or |");
		group.add(new SymbolMatcher(Operator.PLUS.getSymbol()));
		group.add(new SymbolMatcher(Operator.MINUS.getSymbol()));
		group.add(new SymbolAction());
		return group;
	 }

	public static FilterParser filterComponent()
	 {
		NamedSequenceParser entry = new NamedSequenceParser("Filter component");
		FilterParser openBracket = new SymbolMatcher(Operator.OPEN_BRACKET.getSymbol());
		// The bracket must reach the stack as Operator.OPEN_BRACKET, since ListRuleAction stops
		// popping when it meets that exact constant.
		openBracket.add(new SymbolAction());
		FilterParser closeBracket = new SymbolMatcher(Operator.CLOSE_BRACKET.getSymbol());
		closeBracket.add(new SymbolAction());
		entry.add(openBracket);
		entry.add(conditionExpression());
		entry.add(closeBracket);
		// Collects everything from the open bracket to the close bracket into one FilterCondition.
		entry.add(new ListRuleAction());
		return entry;
	 }

	public static FilterParser filterComponentWithSet()
	 {
		NamedSequenceParser entry = new NamedSequenceParser("Filter component");
		// The leading PLUS or MINUS, pushed as an Operator, is where ListUntilSetAction stops
		// collecting, so it becomes the first element of this condition.
		entry.add(setOperator());
		FilterParser openBracket = new SymbolMatcher(Operator.OPEN_BRACKET.getSymbol());
		openBracket.add(new SymbolAction());
		FilterParser closeBracket = new SymbolMatcher(Operator.CLOSE_BRACKET.getSymbol());
		closeBracket.add(new SymbolAction());
		entry.add(openBracket);
		entry.add(conditionExpression());
		entry.add(closeBracket);
		entry.add(new ListUntilSetAction());
		return entry;
	 }

	public static FilterParser filterSet()
	 {
		SequenceParser filterSet = new SequenceParser("Filter Set");
		filterSet.add(new ListParser(filterComponent(), new SeparatorParser()));
		filterSet.add(new OptionalParser(filterComponentWithSet()));
		// CollectionAction drains the whole stack, so by this point it must hold only the
		// FilterConditions built by the component actions.
		filterSet.add(new CollectionAction());
		return filterSet;
	 }

	public static FilterParser setExpression()
	 {
		SequenceParser setExpression = new SequenceParser();
		setExpression.add(comparison());
		setExpression.add(new OptionalParser(booleanExpression()));
		// SetAction drains the stack and wraps it in brackets: [a]=1 & [b]=2 becomes one condition
		// OPEN Var EQUALS Lit AND Var EQUALS Lit CLOSE.
		setExpression.add(new SetAction());
		return setExpression;
	 }

	public static FilterParser engineEntity()
	 {
		ListParser group = new ListParser("Engine Entity");
		group.add(filterSet());
		group.add(valueOrInterval());
		group.add(setExpression());
		return group;
	 }

 }
