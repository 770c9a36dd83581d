/*
 * Reports names that are declared but never referenced, as warning diagnostics, for either a
 * formula or an indicator. Each overload first gathers every name listed in any check entry's
 * location list. It then tests each entry's own element name against that set. The indicator
 * overload also collects plotted series names from its display components, and it checks each
 * parameter id against both sets. Both overloads only read their inputs and return a view of a
 * newly built list of diagnostics.
 */
package CVS.formula.validation;

import CVS.chart.candle.ColorCondition;
import CVS.chart.candle.IndicatorStyle2;
import CVS.chart.candle.IndicatorUtils;
import CVS.chart.latex.FormulaParser;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.indicator.builder.ComponentField;
import CVS.indicator.builder.FieldLabels;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;
import CVS.indicator.builder2.Parameter;

import java.util.Iterator;

class SignalValidator implements Checker {

	@Override
	public ObjectListView parse(IndicatorFormula expr, ObjectListView problems) {
		// Holds one warning for each entry whose name nothing references; it stays empty when
		// problems is empty.
		ObjectList results = new ObjectList();
		// Collects the names each entry refers to, duplicates included; only membership is tested
		// later.
		ObjectList variables = new ObjectList();
		for (int i = 0; i < problems.size(); i++) {
			CheckEntry source = (CheckEntry) problems.get(i);
			ObjectListView list = source.getLocation();
			for (int j = 0; j < list.size(); j++) {
				Element2 element = (Element2) list.get(j);
				variables.add(element.getName());
			}

		}
		// This pass runs only after every location has been gathered, so an entry referenced only
		// by a later entry is still counted as used.
		for (int i = 0; i < problems.size(); i++) {
			CheckEntry source = (CheckEntry) problems.get(i);
			String name = source.getElement().getName();
			if (FormulaParser.isNotIn(variables, name)) {
				// The formula's own display name is never flagged, ignoring case; an entry named
				// "rsi" in a formula shown as "RSI" is skipped.
				if (!name.equalsIgnoreCase(expr.getDisplayText())) {
					// Empty names produce no warning.
					if (name.length() > 0) {
						// The issue is scoped to the formula and carries the entry's line, so the
						// warning points at the unused definition.
						IssueDetail pb = new IssueDetail(ScopeKind.FUNCTION, expr.getDisplayText(), expr.getTooltip(), source.getLine());
						results.add(new Diagnostic(Severity.WARNING, pb, IndicatorMessages.unusedFunctionMessage(name)));
					}
				}
			}
		}
		return results.getView();
	}

	@Override
	public ObjectListView parse(Indicator expr, ObjectListView problems) {
		ObjectList list = new ObjectList();
		ObjectList variables = new ObjectList();
		for (int i = 0; i < problems.size(); i++) {
			CheckEntry source = (CheckEntry) problems.get(i);
			ObjectListView locals = source.getLocation();
			for (int j = 0; j < locals.size(); j++) {
				Element2 element = (Element2) locals.get(j);
				variables.add(element.getName());
			}

		}
		// Plotted series names count as uses too, so a definition shown only on the chart is not
		// reported.
		ObjectListView components = expr.getComponents();
		ObjectList series = new ObjectList();
		for (int i = 0; i < components.size(); i++) {
			FieldLabels displayComponent = (FieldLabels) components.get(i);
			series.add(displayComponent.getLabel(ComponentField.VALUE));
			// Colour-condition names are added only while the renderer is active.
			if (IndicatorUtils.isActive(displayComponent.getRenderer())) {
				Iterator it = IndicatorUtils.getSeries(displayComponent.getRenderer()).iterator();
				while (it.hasNext()) {
					ColorCondition sp = (ColorCondition) it.next();
					series.add(sp.getName());
				}
			}
			// Candle components also contribute their pinned and hidden condition names and their
			// close, open, high and low labels.
			if (displayComponent.getRenderer().getIndicator() == IndicatorStyle2.CANDLE) {
				if (IndicatorUtils.isPinned(displayComponent.getRenderer())) {
					Iterator it = IndicatorUtils.getPrimarySeries(displayComponent.getRenderer()).iterator();
					while (it.hasNext()) {
						ColorCondition sp = (ColorCondition) it.next();
						series.add(sp.getName());
					}
				}
				if (IndicatorUtils.isHidden(displayComponent.getRenderer())) {
					Iterator it = IndicatorUtils.getSecondarySeries(displayComponent.getRenderer()).iterator();
					while (it.hasNext()) {
						ColorCondition sp = (ColorCondition) it.next();
						series.add(sp.getName());
					}
				}
				series.add(displayComponent.getLabel(ComponentField.CLOSE));
				series.add(displayComponent.getLabel(ComponentField.OPEN));
				series.add(displayComponent.getLabel(ComponentField.HIGH));
				series.add(displayComponent.getLabel(ComponentField.LOW));
			}
			// Trade-signal components add their buy and sell labels.
			if (displayComponent.getRenderer().getIndicator() == IndicatorStyle2.TRADE_SIGNAL) {
				series.add(displayComponent.getLabel(ComponentField.BUY));
				series.add(displayComponent.getLabel(ComponentField.SELL));
			}
		}
		ObjectListView properties = expr.getFunctions();
		ObjectList propKeys = new ObjectList();

		// Each parameter id is warned about when it appears neither in an entry's references nor
		// among the series names.
		for (int i = 0; i < properties.size(); i++) {
			Parameter prop = (Parameter) properties.get(i);
			String key = prop.getId();
			propKeys.add(key);

			// now check that the property is used
			if (FormulaParser.isNotIn(variables, key) && FormulaParser.isNotIn(series, key)) {
				// The parameter issue is built without a source line, unlike the entry warnings
				// below.
				IssueDetail pb = new IssueDetail(ScopeKind.INDICATOR, expr.getName(), expr.getLabel());
				list.add(new Diagnostic(Severity.WARNING, pb, IndicatorMessages.unusedPropertyMessage(key)));
			}

		}

		// Unlike the formula overload, this loop does not exempt a name equal to the indicator's
		// own name.
		for (int i = 0; i < problems.size(); i++) {
			CheckEntry source = (CheckEntry) problems.get(i);
			String name = source.getElement().getName();
			if (FormulaParser.isNotIn(variables, name) && FormulaParser.isNotIn(series, name)) {
				if (name.length() > 0) {
					IssueDetail pb = new IssueDetail(ScopeKind.INDICATOR, expr.getName(), expr.getLabel(), source.getLine());
					list.add(new Diagnostic(Severity.WARNING, pb, IndicatorMessages.unusedFunctionMessage(name)));
				}
			}
		}
		return list.getView();
	}
}
