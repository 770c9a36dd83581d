/*
 * Horizontal Ok and Cancel button row for IntervalDialog; the command strings "Ok" and "Cancel"
 * are the ones the dialog's onCommand matches.
 */
package CVS.chart;

import CVS.IconLoader;
import CVS.ComponentsV2.ControlPane;
import CVS.i18n.Messages;

import java.util.Objects;
import javax.swing.BoxLayout;

class ResolutionButtonPanel extends ControlPane {
	final IntervalDialog dialog;
	
	ResolutionButtonPanel(IntervalDialog dialog) {
		super(BoxLayout.X_AXIS);
		this.dialog = Objects.requireNonNull(dialog);
		this.addLabeledIconButton("Ok", Messages.getMessage("General", "Ok"), IconLoader.loadIcon("ok"));
		
		this.addLabeledIconButton("Cancel", Messages.getMessage("General", "Cancel"), IconLoader.loadIcon("cancel"));
		
		this.onAction();
	}
}
