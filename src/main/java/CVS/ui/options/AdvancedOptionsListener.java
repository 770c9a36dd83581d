/*
 * Sends both property changes and check box toggles to the advanced options dialog as commands, so
 * the dialog handles both through onCommand. A property change is named by the property's name,
 * and a toggle by its check command string.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class AdvancedOptionsListener implements CheckListener, PropertyListener {
	final AdvancedOptionsDialog dialog;

	AdvancedOptionsListener(AdvancedOptionsDialog pSource) {
		dialog = Objects.requireNonNull(pSource);
	}

	@Override
	public void propertyChanged(Property property) {
		dialog.onCommand(property.getName());
	}

	@Override
	public void checkPerformed(String pCommand, boolean pChecked) {
		dialog.onCommand(pCommand);
	}
}
