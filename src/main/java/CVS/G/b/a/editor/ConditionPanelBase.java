/*
 * Holds the state shared by the filter wizard's steps and builds their text. prefix collects
 * finished components, clause collects the conditions of the component being edited, and sign
 * holds that component's leading character. attribute, operatorText and value hold the condition
 * being entered; buildClause joins these three into one clause, and buildLabelHtml renders
 * everything as preview HTML. Static helpers map operator text through the Operator enum in both
 * directions.
 */
package CVS.G.b.a.editor;

import CVS.ComponentsV2.PopupContent;
import CVS.filter.ColumnType;
import CVS.filter.FilterField;
import CVS.filter.FilterModel2;
import CVS.filter.Operator;

public abstract class ConditionPanelBase extends PopupContent {
	protected FilterField attribute;

	protected WizardStep action;

	protected String operatorText;

	protected String selectedValue;

	protected String value;

	protected FilterModel2 context;

	protected String prefix;

	protected String clause;

	protected char sign;

	protected String operator;

	protected String valueTo;

	protected String linkOperator;

	protected boolean finished = false;

	protected boolean pendingAnd = false;
	protected boolean addingAdditional = false;

	/**
	 * prefix starts empty and sign starts as '+'. clause, operator, valueTo and linkOperator start
	 * null, and buildLabelHtml checks each for null.
	 */
	protected ConditionPanelBase(FilterModel2 oConditionModel) {
		this.context = oConditionModel;
		this.attribute = null;
		this.operatorText = null;
		this.value = null;
		this.finished = false;
		this.prefix = "";
		this.sign = '+';
	}

	public boolean isFinished() {
		return this.finished;
	}

	public String getPrefix() {
		return this.prefix;
	}
	public String getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}
	public char getSign() {
		return this.sign;
	}

	public void setSign(char c) {
		this.sign = c;
	}

	public FilterField getAttribute() {
		return this.attribute;
	}

	public void attachPopup(FilterField oFF) {
		this.attribute = oFF;
	}

	public WizardStep getAction() {
		return this.action;
	}

	public FilterModel2 getContext() {
		return this.context;
	}

	public String getValue() {
		return this.value;
	}

	public abstract void refreshDisplay();
	/**
	 * Tests each operator's main and alternate symbol in a fixed order and returns the first
	 * match. Null text or unmatched text gives null.
	 */
	protected static Operator parseOperator(String sOp) {
		if (sOp == null) {
			return null;
		}
		if ((sOp.equals(Operator.EQ.getSymbol()))
				|| (sOp.equals(Operator.EQ.getAlternateSymbol()))) {
			return Operator.EQ;
		}
		if ((sOp.equals(Operator.BEGINS.getSymbol()))
				|| (sOp.equals(Operator.BEGINS.getAlternateSymbol()))) {
			return Operator.BEGINS;
		}
		if ((sOp.equals(Operator.CONTAINS.getSymbol()))
				|| (sOp.equals(Operator.CONTAINS.getAlternateSymbol()))) {
			return Operator.CONTAINS;
		}
		if ((sOp.equals(Operator.GE.getSymbol()))
				|| (sOp.equals(Operator.GE.getAlternateSymbol()))) {
			return Operator.GE;
		}
		if ((sOp.equals(Operator.GT.getSymbol()))
				|| (sOp.equals(Operator.GT.getAlternateSymbol()))) {
			return Operator.GT;
		}
		if ((sOp.equals(Operator.NEQ.getSymbol())) ||
				(sOp.equals(Operator.NEQ.getAlternateSymbol()))) {
			return Operator.NEQ;
		}
		if ((sOp.equals(Operator.LE.getSymbol())) ||
				(sOp.equals(Operator.LE.getAlternateSymbol()))) {
			return Operator.LE;
		}
		if ((sOp.equals(Operator.LT.getSymbol())) ||
				(sOp.equals(Operator.LT.getAlternateSymbol()))) {
			return Operator.LT;
		}

		return null;
	}

	/**
	 * Works in the reverse direction: it matches an enum constant's toString form and returns its
	 * main symbol, so passing Operator.GE.toString() gives Operator.GE.getSymbol(). It returns
	 * null when nothing matches.
	 */
	protected static String operatorSymbol(String sOp) {

		if (sOp == null) {
			return null;
		}

		if (sOp.equals(Operator.EQ.toString())) {
			return Operator.EQ.getSymbol();
		}
		if (sOp.equals(Operator.BEGINS.toString())) {
			return Operator.BEGINS.getSymbol();
		}
		if (sOp.equals(Operator.CONTAINS.toString())) {
			return Operator.CONTAINS.getSymbol();
		}
		if (sOp.equals(Operator.GE.toString())) {
			return Operator.GE.getSymbol();
		}
		if (sOp.equals(Operator.GT.toString())) {
			return Operator.GT.getSymbol();
		}
		if (sOp.equals(Operator.NEQ.toString())) {
			return Operator.NEQ.getSymbol();
		}
		if (sOp.equals(Operator.LE.toString())) {
			return Operator.LE.getSymbol();
		}
		if (sOp.equals(Operator.LT.toString())) {
			return Operator.LT.getSymbol();
		}
		return null;
	}

	/**
	 * Builds "[attribute]", then the parsed operator, then the value, quoting the value only for
	 * STRING columns. For example, an attribute printing as Name with value Smith gives [Name],
	 * the operator, then "Smith"; a numeric column gives the bare value. With no attribute it
	 * returns an empty string.
	 */
	protected String buildClause() {
		String s = "";

		if (this.attribute == null) {
			return "";
		}

		ColumnType oFieldType = this.attribute.getType();

		if (oFieldType == ColumnType.STRING) {
			s = s + "[" + this.attribute.toString() + "]"
					+ parseOperator(this.operatorText) + "\"" + this.value + "\"";
		} else {
			s = s + "[" + this.attribute.toString() + "]"
					+ parseOperator(this.operatorText) + this.value;
		}
		return s;
	}

	/**
	 * Uses the same three layouts as the subclass override, but closes the parenthesis in each.
	 */
	@SuppressWarnings("boxing")
	protected String buildLabelHtml() {
		StringBuffer b = new StringBuffer("");
		if (getAction() == WizardStep.ADD_ADDITIONAL_CONDITION) {
			b.append(this.prefix != null ? this.prefix.replaceAll("<", "&lt;")
					: "");
			b.append("<b>" + this.sign + " ");
			b.append("("
					+ (this.clause != null ? this.clause.replaceAll("<", "&lt;") : ""));
			b.append(this.linkOperator != null ? " " + this.linkOperator + " " : "");
			b.append("[" + (this.attribute != null ? this.attribute : "") + "] )</b>");
			return b.toString();
		} else if (getAction() != WizardStep.CREATE_COMPONENT) {
			b.append(this.prefix != null ? this.prefix.replaceAll("<", "&lt;")
					: "");
			b.append("<b>" + this.sign + " ");
			b.append("("
					+ (this.clause != null ? this.clause
							.replaceAll("<", "&lt;") : ""));
			b.append("[" + (this.attribute != null ? this.attribute : "") + "] ");
			b.append((this.operator != null ? " " + this.operator.replaceAll("<", "&lt;") + " " : "")
					+ " " + (this.valueTo != null ? " " + this.valueTo.replaceAll("<", "&lt;") + " " : ""));
			b.append(" " + (this.linkOperator != null ? this.linkOperator : "") + ")</b>");
			return b.toString();
		} else {
			b.append(this.prefix != null ? this.prefix.replaceAll("<", "&lt;")
					: "");
			b.append("<b>" + this.sign + " ");
			b.append("([" + (this.attribute != null ? this.attribute : "")
					+ "] )</b>");
			return b.toString();
		}
	}

	/**
	 * Stores the enum's string form; unrecognised text leaves the previous operator unchanged.
	 */
	public void setOperator(String operator) {
		Operator o = parseOperator(operator);
		if (o != null) {
			this.operator = o.toString();
		}
	}

	public void setValueTo(String valueTo) {
		this.valueTo = valueTo;
	}

	/**
	 * Maps the "FINAL" marker to an empty string so it never appears in the preview; the argument
	 * must not be null.
	 */
	public void setLinkOperator(String linkOperator) {
		if (linkOperator.equals("FINAL")) {
			this.linkOperator = "";
		} else {
			this.linkOperator = linkOperator;
		}
	}
}
