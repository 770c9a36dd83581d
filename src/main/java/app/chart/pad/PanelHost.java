/*
 * Supplies the dock panel with its enabled flag, Swing component and header settings.
 */
package app.chart.pad;

import CVS.chart.SizeProvider;

import java.awt.Component;

public interface PanelHost {
	
	public boolean isEnabled();
	
	public Component getComponent();
	
	public SizeProvider getSettings();

}
