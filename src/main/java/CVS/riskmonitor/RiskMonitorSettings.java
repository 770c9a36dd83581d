/*
 * Module configuration for the risk monitor, whose property model comes from a new PropertyGroup.
 * RiskMonitorPanel casts its ModuleConfig to this type to call applyTheme.
 */
package CVS.riskmonitor;

import CVS.look.settings2.LookSettings;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;
import CVS.themes.ModuleConfig;

public class RiskMonitorSettings extends ModuleConfig {

	public RiskMonitorSettings(String moduleId) {
		super(moduleId);
	}

	@Override
	protected PropertyContainer createSettings() {
		return new PropertyGroup().getModel();
	}

	@Override
	public void save() {
	}
	
	public void applyTheme(LookSettings source) {
	}
	
}
