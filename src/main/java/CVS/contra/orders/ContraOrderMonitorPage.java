/*
 * A preview panel built from a module config that supplies no content component and always reports
 * itself as inactive.
 */
package CVS.contra.orders;

import CVS.ComponentsV2.ComponentPanel;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

public class ContraOrderMonitorPage extends LayeredPreviewPanel {

	public ContraOrderMonitorPage(ModuleConfig config) {
		super(config);
	}

	@Override
	protected ComponentPanel createContent() {
		return null;
	}

	@Override
	public boolean isActive() {
		return false;
	}
}
