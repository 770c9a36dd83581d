package CVS.formula.validation;

import CVS.chart.IndicatorFactory;
import CVS.chart.SeriesDescriptor2;
import CVS.chart.latex.FormulaParser;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;

/**
 * Checks the component references of the formula, "IND(args).\component{name}": an indicator must
 * be given, it must be a custom or native indicator, and the argument count must match its
 * properties. Findings are errors.
 */
class ComponentChecker implements Checker {

	private static final String COMPONENT = "\\component{";

	@Override
	public ObjectListView parse(IndicatorFormula formula, ObjectListView entries) {
		return check(entries, ScopeKind.FUNCTION, formula.getDisplayText(), formula.getTooltip());
	}

	@Override
	public ObjectListView parse(Indicator indicator, ObjectListView entries) {
		return check(entries, ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel());
	}

	private ObjectListView check(ObjectListView entries, ScopeKind kind, String name, String description) {
		ObjectList diagnostics = new ObjectList();
		for (int i = 0; i < entries.size(); i++) {
			CheckEntry entry = (CheckEntry) entries.get(i);
			ObjectListView references = entry.getLocation();
			for (int j = 0; j < references.size(); j++) {
				String message = checkReference(((Element2) references.get(j)).getName());
				if (message != null) {
					IssueDetail detail = new IssueDetail(kind, name, description, entry.getLine());
					diagnostics.add(new Diagnostic(Severity.ERROR, detail, message));
				}
			}
		}
		return diagnostics.getView();
	}

	/**
	 * The message for a faulty reference, or null when it is fine or no component reference.
	 */
	private String checkReference(String reference) {
		int pos = reference.indexOf(COMPONENT);
		if (pos < 0) {
			return null;
		}
		int end = reference.indexOf('}', pos);
		String componentStr = reference.substring(pos + COMPONENT.length(), end < 0 ? reference.length() : end).trim();
		// "IND(args)." before the component; the dot is not part of the indicator
		String indicatorPart = reference.substring(0, pos).trim();
		if (indicatorPart.endsWith(".")) {
			indicatorPart = indicatorPart.substring(0, indicatorPart.length() - 1).trim();
		}
		if (indicatorPart.length() == 0) {
			return IndicatorMessages.indicatorNotSpecifiedMessage(componentStr);
		}

		int paren = indicatorPart.indexOf('(');
		String indicatorStr = (paren < 0) ? indicatorPart : indicatorPart.substring(0, paren).trim();
		if (!contains(IndicatorFactory.getCustomNames(), indicatorStr)
				&& !contains(IndicatorFactory.getIndicatorNames(), indicatorStr)) {
			return IndicatorMessages.indicatorNotDefinedMessage(indicatorStr, componentStr);
		}

		SeriesDescriptor2 descriptor = IndicatorFactory.findIndicator(indicatorStr);
		if (descriptor != null && paren >= 0 && indicatorPart.endsWith(")")) {
			int count = FormulaParser.splitArguments(indicatorPart.substring(paren)).size();
			if (count != descriptor.getInputs().size()) {
				return IndicatorMessages.incorrectPropertiesMessage(indicatorStr, componentStr,
						IndicatorFactory.describeIndicator(descriptor));
			}
		}
		return null;
	}

	private static boolean contains(ObjectListView names, String name) {
		for (int i = 0; i < names.size(); i++) {
			if (((String) names.get(i)).equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
