/*
 * Writes a BaseStylePanel's plain/bold radio choice into the Font Bold property of the panel's
 * model, identifying the button by reference.
 */
package CVS.chart.settings;

import CVS.properties.Property;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JRadioButton;

public class FontStyleListener implements ActionListener {

	final BaseStylePanel owner;

	protected FontStyleListener(BaseStylePanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() instanceof JRadioButton rb) {
			boolean boldFont = rb.isSelected();
			Property p = owner.getModel().getProperty("Font Bold");
			// A selected plain button stores FALSE and a deselected one stores TRUE, while the
			// bold button maps directly; sources that are not a radio button are ignored.
			if (rb == owner.plainButton)
				p.setValue(boldFont ? Boolean.FALSE : Boolean.TRUE);
			else if (rb == owner.boldButton) {
				p.setValue(boldFont ? Boolean.TRUE : Boolean.FALSE);
			}
		}
	}

}
