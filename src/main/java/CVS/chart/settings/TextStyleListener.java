/*
 * Writes a TextStylePanel's plain/bold radio choice into the Font Bold property of the panel's
 * model, choosing the value by which package-private button field matches the event source.
 */
package CVS.chart.settings;

import CVS.properties.Property;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JRadioButton;

class TextStyleListener implements ActionListener {

	final TextStylePanel owner;

	TextStyleListener(TextStylePanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() instanceof JRadioButton rb) {
			// For the bold button, selected stores TRUE and deselected stores FALSE. Events whose
			// source is not one of the two buttons change nothing.
			boolean boldFont = rb.isSelected();
			Property p = owner.getModel().getProperty("Font Bold");
			// a selected plain button means the font is not bold
			if (rb == owner.plainButton)
				p.setValue(boldFont ? Boolean.FALSE : Boolean.TRUE);
			else if (rb == owner.boldButton) {
				p.setValue(boldFont ? Boolean.TRUE : Boolean.FALSE);
			}
		}
	}
}
