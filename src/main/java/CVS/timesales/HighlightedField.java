package CVS.timesales;

import CVS.contract.PriceEditor;
import CVS.contract.PriceField;

import java.awt.Color;
import java.util.Objects;

/**
 * Price editor whose inner field turns red in showError and white again in clearError.
 */
class HighlightedField extends PriceEditor {
	
	final TimeSalesPane owner;
	
	public HighlightedField(TimeSalesPane owner, String label) {
		super(label);
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	PriceField getView() {
		return field;
	}

	void showError() {
		field.setBackground(Color.RED);
		repaint();
	}
	
	void clearError() {
		field.setBackground(Color.WHITE);
		repaint();
	}
	
	@Override
	public void setToolTipText(String text) {
		// The tooltip is placed on the inner field rather than on this editor.
		getView().setToolTipText(text);
	}
}
