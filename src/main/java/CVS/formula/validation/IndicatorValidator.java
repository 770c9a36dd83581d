/*
 * Checks that the names an indicator's components refer to are defined, and returns an ERROR
 * diagnostic for each one that is not. The Indicator overload first gathers the elements of the
 * given commands. It then walks each component and, depending on its renderer kind, tests its
 * value label, color-condition names, candle price labels or buy/sell labels. Each name is tested
 * against the command names and then against the ids of the indicator's functions, ignoring case.
 * Each unmatched name yields one Diagnostic tagged VARIABLE_NOT_DEFINED, carrying the indicator's
 * display text and tooltip. The formula overload performs no checks.
 */
package CVS.formula.validation;

import CVS.indicator.builder.ComponentField;
import CVS.indicator.builder.FieldLabels;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;
import CVS.indicator.builder.ValidationErrorType;
import CVS.chart.candle.ColorCondition;
import CVS.chart.candle.IndicatorStyle2;
import CVS.chart.candle.IndicatorUtils;
import CVS.indicator.builder2.Parameter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Implements Checker with two parse overloads and keeps no state between calls, so one instance
 * can serve many indicators.
 */
class IndicatorValidator
	   implements Checker
{
	/**
	 * Formulas are not checked here: the view of a fresh empty list is returned, whatever the
	 * commands hold.
	 */
	@Override
	public ObjectListView parse(IndicatorFormula f, ObjectListView commands)
	{
		return new ObjectList().getView();
	}

	@Override
	public ObjectListView parse(Indicator ind, ObjectListView commands)
	{
		// Diagnostics are collected in the order the components appear, and within a component in
		// the order of the checks below.
		ObjectList result = new ObjectList();
		// Display text and tooltip are copied into every IssueDetail created below, together with
		// -1 and the offending name.
		String id = ind.getDisplayText();
		String title = ind.getTooltip();
		// Command elements are gathered once so the per-component searches need not unwrap
		// CheckEntry items again; each element is later cast to Command, so getElement must yield
		// one.
		ObjectList variables = new ObjectList();

		// names assigned by the commands
		for (int k = 0; k < commands.size(); k++)
		{
			CheckEntry expr = (CheckEntry) commands.get(k);
			variables.add(expr.getElement());
		}

		// functions as variables
		ObjectListView functions = ind.getFunctions();
		// Functions act as a second source of definitions and are searched only when no command
		// name matches.
		ObjectListView components = ind.getComponents();
		for (int i = 0; i < components.size(); i++)
		{
			FieldLabels comp = (FieldLabels) components.get(i);
			// The VALUE label is both the name checked for value-type components and the component
			// name quoted in every message for this component, whatever its kind.
			String value = comp.getLabel(ComponentField.VALUE);

			// VALUE
			if (this.isValueType(comp.getRenderer().getIndicator()))
			{
				// found stays true while the label is still unmatched and is cleared by the first
				// match; a null label never satisfies equalsIgnoreCase, so it is reported.
				boolean found = true;

				for (int j = 0; j < variables.size(); j++)
				{
					Command expr = (Command) variables.get(j);
					// Comparison ignores case, so a command named Rsi defines a component labelled
					// RSI.
					if (expr.getName().equalsIgnoreCase(value))
					{
						found = false;
						break;
					}
				} // [for] (commands loop)

				// functions (values)
				if (found)
				{
					for (int j = 0; j < functions.size(); j++)
					{
						Parameter f = (Parameter)
							functions.get(j);
						if (f.getId().equalsIgnoreCase(value))
						{
							found = false;
							break;
						}
					}
				} // [if] (found)

				if (found)
				{
					IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR,
						id, title, -1, value);

					result.add(new Diagnostic(Severity.ERROR,
											   detail,
											   IndicatorMessages.componentNotDefinedMessage(
							   value),
											   ValidationErrorType.
											   VARIABLE_NOT_DEFINED));
				}
			} // VALUE

			// conditions
			if (IndicatorUtils.isActive(comp.getRenderer()))
			{
				// Only active renderers have their series checked, each condition name looked up
				// the same way as the value label, so three undefined conditions yield three
				// errors.
				for (ColorCondition condition :
					 (Iterable<ColorCondition>) IndicatorUtils.getSeries(comp.getRenderer()))
				{
					boolean found = true;

					for (int j = 0; j < variables.size(); j++)
					{
						Command expr = (Command) variables.get(j);
						if (expr.getName().equalsIgnoreCase(condition.
							   getName()))
						{
							found = false;
							break;
						}
					} // [for] (commands loop)

					// functions (values)
					if (found)
					{
						for (int j = 0; j < functions.size(); j++)
						{
							Parameter f = (Parameter)
								functions.get(j);
							if (f.getId().equalsIgnoreCase(condition.getName()))
							{
								found = false;
								break;
							}
						}
					} // [if] (found)

					if (found)
					{
						IssueDetail detail = new
							IssueDetail(ScopeKind.INDICATOR, id, title, -1,
										condition.getName());

						result.add(new Diagnostic(Severity.ERROR,
												   detail,
												   IndicatorMessages.
												   colorConditionComponentMessage(
								   condition.getName(), value),
												   ValidationErrorType.
												   VARIABLE_NOT_DEFINED));
					}
				}
			} // [if] (active)

			// not COLOR_CHART
			if (comp.getRenderer().getIndicator() != IndicatorStyle2.COLOR_CHART)
			{
				// CANDLE
				if (comp.getRenderer().getIndicator() == IndicatorStyle2.CANDLE)
				{
					// bars
					if (IndicatorUtils.isPinned(comp.getRenderer()))
					{
						// Primary series are checked only for pinned candle renderers and are
						// reported with the same message as ordinary conditions.
						for (ColorCondition condition :
							 (Iterable<ColorCondition>) IndicatorUtils.getPrimarySeries(comp.getRenderer()))
						{
							boolean found = true;

							for (int j = 0; j < variables.size(); j++)
							{
								Command expr = (Command) variables.get(j);
								if (expr.getName().equalsIgnoreCase(condition.
									   getName()))
								{
									found = false;
									break;
								}
							} // [for] (commands loop)

							// functions (values)
							if (found)
							{
								for (int j = 0; j < functions.size(); j++)
								{
									Parameter f = (Parameter)
										functions.get(j);
									if (f.getId()
										.equalsIgnoreCase(condition.getName()))
									{
										found = false;
										break;
									}
								}
							} // [if] (found)

							if (found)
							{
								IssueDetail detail = new
									IssueDetail(ScopeKind.INDICATOR, id, title,
												-1, condition.getName());

								result.add(new Diagnostic(Severity.ERROR,
										detail,
										IndicatorMessages.
										colorConditionComponentMessage(
												condition.getName(), value),
										ValidationErrorType.
										VARIABLE_NOT_DEFINED));
							}
						}
					} // pinned

					// wicks
					if (IndicatorUtils.isHidden(comp.getRenderer()))
					{
						// Secondary series are checked only for hidden candle renderers and are
						// reported with the wicks message instead.
						for (ColorCondition condition :
							 (Iterable<ColorCondition>) IndicatorUtils.getSecondarySeries(comp.
								getRenderer()))
						{
							boolean found = true;

							for (int j = 0; j < variables.size(); j++)
							{
								Command expr = (Command) variables.get(j);
								if (expr.getName().equalsIgnoreCase(condition.
									   getName()))
								{
									found = false;
									break;
								}
							} // [for] (commands loop)

							// functions (values)
							if (found)
							{
								for (int j = 0; j < functions.size(); j++)
								{
									Parameter f = (Parameter)
										functions.get(j);
									if (f.getId()
										.equalsIgnoreCase(condition.getName()))
									{
										found = false;
										break;
									}
								}
							} // [if] (found)

							if (found)
							{
								IssueDetail detail = new
									IssueDetail(ScopeKind.INDICATOR, id, title,
												-1, condition.getName());

								result.add(new Diagnostic(Severity.ERROR,
										detail,
										IndicatorMessages.
										wicksColorConditionMessage(condition.
										getName(), value),
										ValidationErrorType.
										VARIABLE_NOT_DEFINED));
							}
						}
					} // wicks

					// PRICE
					boolean ou = true; // open
					boolean cu = true; // close
					boolean hu = true; // high
					boolean lu = true; // low

					// The four price labels are read once; a null label stays unmatched and is
					// reported.
					String open = comp.getLabel(ComponentField.OPEN);
					String close = comp.getLabel(ComponentField.CLOSE);
					String high = comp.getLabel(ComponentField.HIGH);
					String low = comp.getLabel(ComponentField.LOW);

					// One pass clears whichever flags match and stops once all four are cleared;
					// with commands Open, High and Low but nothing matching the close label, only
					// cu stays true.
					for (int k = 0; k < variables.size(); k++)
					{
						String var = ( (Command) variables.get(k)).getName();
						if (ou) // open
							if (var.equalsIgnoreCase(open))
								// >> IMPORTANT: case insensitive
								ou = false;

						if (cu) // close
							if (var.equalsIgnoreCase(close))
								// >> IMPORTANT: case insensitive
								cu = false;

						if (hu) // high
							if (var.equalsIgnoreCase(high))
								// >> IMPORTANT: case insensitive
								hu = false;

						if (lu) // low
							if (var.equalsIgnoreCase(low))
								// >> IMPORTANT: case insensitive
								lu = false;

						if (!ou && !cu && !hu && !lu)
							break; // stop searching
					} // [for] (commands loop)

					// functions as variables
					if (ou || cu || hu || lu)
					{
						// Functions are scanned only while some price label is still unmatched,
						// with the same early exit.
						for (int j = 0; j < functions.size(); j++)
						{
							Parameter f = (Parameter)
								functions.get(j);
							String var = f.getId();
							if (ou) // open
								if (var.equalsIgnoreCase(open))
									// >> IMPORTANT: case insensitive
									ou = false;

							if (cu) // close
								if (var.equalsIgnoreCase(close))
									// >> IMPORTANT: case insensitive
									cu = false;

							if (hu) // high
								if (var.equalsIgnoreCase(high))
									// >> IMPORTANT: case insensitive
									hu = false;

							if (lu) // low
								if (var.equalsIgnoreCase(low))
									// >> IMPORTANT: case insensitive
									lu = false;

							if (!ou && !cu && !hu && !lu)
								break; // stop searching

						} // functions loop
					} // [if] (fn)

					// Each still-unmatched price label gets its own error, added in open, close,
					// high, low order, so a candle with no matching names adds four.
					if (ou)
					{
						IssueDetail detail = new IssueDetail(ScopeKind.
							INDICATOR, id, title, -1, open);

						result.add(new Diagnostic(Severity.ERROR,
												   detail,
												   IndicatorMessages.
												   priceVariableComponentMessage(
								   open, value),
												   ValidationErrorType.
												   VARIABLE_NOT_DEFINED));
					}

					if (cu)
					{
						IssueDetail detail = new IssueDetail(ScopeKind.
							INDICATOR, id, title, -1, close);

						result.add(new Diagnostic(Severity.ERROR,
												   detail,
												   IndicatorMessages.
												   priceVariableComponentMessage(
								   close, value),
												   ValidationErrorType.
												   VARIABLE_NOT_DEFINED));
					}

					if (hu)
					{
						IssueDetail detail = new IssueDetail(ScopeKind.
							INDICATOR, id, title, -1, high);

						result.add(new Diagnostic(Severity.ERROR,
												   detail,
												   IndicatorMessages.
												   priceVariableComponentMessage(
								   high, value),
												   ValidationErrorType.
												   VARIABLE_NOT_DEFINED));
					}

					if (lu)
					{
						IssueDetail detail = new IssueDetail(ScopeKind.
							INDICATOR, id, title, -1, low);

						result.add(new Diagnostic(Severity.ERROR,
												   detail,
												   IndicatorMessages.
												   priceVariableComponentMessage(
								   low, value),
												   ValidationErrorType.
												   VARIABLE_NOT_DEFINED));
					}
				} // [if] (CNDL)

				// TRADE_SIGNAL
				if (comp.getRenderer().getIndicator() == IndicatorStyle2.TRADE_SIGNAL)
				{
					// Trade signals get the same two-pass search as candle prices, applied to
					// their buy and sell labels.
					boolean uu = true; // buy
					boolean nu = true; // sell

					String buy = comp.getLabel(ComponentField.BUY);
					String sell = comp.getLabel(ComponentField.SELL);

					for (int k = 0; k < variables.size(); k++)
					{
						String item = ( (Command) variables.get(k)).getName();
						if (uu) // buy
							if (item.equalsIgnoreCase(buy))
								// >> IMPORTANT: case insensitive
								uu = false;

						if (nu) // sell
							if (item.equalsIgnoreCase(sell))
								// >> IMPORTANT: case insensitive
								nu = false;

						if (!uu && !nu)
							break; // stop searching
					} // [for] (commands loop)

					// functions as variables
					if (uu || nu)
					{
						for (int j = 0; j < functions.size(); j++)
						{
							Parameter f = (Parameter)
								functions.get(j);
							String item = f.getId();
							if (uu) // buy
								if (item.equalsIgnoreCase(buy))
									// >> IMPORTANT: case insensitive
									uu = false;

							if (nu) // sell
								if (item.equalsIgnoreCase(sell))
									// >> IMPORTANT: case insensitive
									nu = false;

							if (!uu && !nu)
								break; // stop searching

						} // functions loop
					} // [if] (fn)

					// Buy and sell errors reuse the price-variable message, quoting the
					// component's VALUE label.
					if (uu)
					{
						IssueDetail detail = new IssueDetail(ScopeKind.
							INDICATOR, id, title, -1, buy);

						result.add(new Diagnostic(Severity.ERROR,
												   detail,
												   IndicatorMessages.
												   priceVariableComponentMessage(
								   buy, value),
												   ValidationErrorType.
												   VARIABLE_NOT_DEFINED));
					}

					if (nu)
					{
						IssueDetail detail = new IssueDetail(ScopeKind.
							INDICATOR, id, title, -1, sell);

						result.add(new Diagnostic(Severity.ERROR,
												   detail,
												   IndicatorMessages.
												   priceVariableComponentMessage(
								   sell, value),
												   ValidationErrorType.
												   VARIABLE_NOT_DEFINED));
					}
				} // [if] (TRADE_SIGNAL)
			} // [if] (not COLOR_CHART)
		} // [for] (components)

		// An empty view comes back when nothing is missing or the indicator has no components.
		return result.getView();
	}

	/**
	 * Any renderer kind other than candle, color chart and trade signal, including a null kind,
	 * counts as a plain value component.
	 */
	private boolean isValueType(IndicatorStyle2 type)
	{
		return type != IndicatorStyle2.CANDLE &&
			   type != IndicatorStyle2.COLOR_CHART &&
			   type != IndicatorStyle2.TRADE_SIGNAL;
	}
}
