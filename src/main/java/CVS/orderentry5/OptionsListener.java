/*
 * Writes each switch change from the settings panel into the boolean settings property named by
 * the switch id.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.properties.BoolProperty;

import java.util.Objects;

/**
 * Handler for when the options have changed
 */
class OptionsListener implements CheckListener {

	final TicketSettingsPanel panel;

	OptionsListener(TicketSettingsPanel panel) {
		Objects.requireNonNull(panel);

		this.panel = panel;
	}

	@Override
	public void checkPerformed(String id, boolean checked) {
		// The orders grid switch also enables or disables the templates-default switch; override
		// account goes to the context settings, the other two to the grid settings, and unknown
		// ids are ignored.
		if (id == "show orders grid") {
			((BoolProperty) panel.settings.getSettings().getProperty("show orders grid")).setValue(Boolean.valueOf(checked));
			panel.showTemplatesDefaultBox.setEnabled(checked);
		}
		else if (id == "show templates tab as default")
			((BoolProperty) panel.settings.getSettings().getProperty("show templates tab as default")).setValue(Boolean.valueOf(checked));
		else if (id == "override account")
			((BoolProperty) panel.context.getSettings().getProperty("override account")).setValue(Boolean.valueOf(checked));
	}

}
