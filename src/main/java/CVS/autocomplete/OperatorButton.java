package CVS.autocomplete;

import CVS.ComponentsV2.toolbar.ToolBarButton;

import javax.swing.ImageIcon;

public class OperatorButton extends ToolBarButton {
	
	/** Operator */
	private MathSymbol operator;
	
	private String label;

	/** Constructs button */
	public OperatorButton(MathSymbol op) {
		super (op.getKeyword(),MathIcons.iconFor(op));
		this.operator = op;
		initBorders();
		// The button is not focusable, so clicking it does not take keyboard focus.
		this.setFocusable(false);
	}
	
	public OperatorButton(String name, ImageIcon icon) {
		super (name,icon);
		this.label  = name;
		initBorders();
		this.setFocusable(false);
	}
	
	/** Sets tooltip from the operator or from the label */
	public void initBorders() {
		// Buttons built from a symbol show its localized name; buttons built from a name and icon
		// show that name.
		if (this.operator != null)
			this.setToolTipText(operator.getLocalizedName());
		else
			this.setToolTipText(this.label);
	}
	
	
	/** Clears the tooltip */
	public void updateLabelSize() {
		setToolTipText(null);
	}
	
	/**
	 * Returns operator assigned to this button
	 * 
	 * @return
	 */
	public MathSymbol getOperator() {
		return this.operator;
	}

	/** Name of the help file shown for this button: the operator keyword, else the label */
	public String getHelpTopic() {
		return (this.operator != null) ? this.operator.getKeyword() : this.label;
	}

}
