/*
 * Layered preview panel for eNLT tools that supplies no content, returning null, and always
 * reports itself inactive.
 */
package CVS.enlt;

import CVS.ComponentsV2.ComponentPanel;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

public class EnltToolPanel extends LayeredPreviewPanel {

	public EnltToolPanel(ModuleConfig config){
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
