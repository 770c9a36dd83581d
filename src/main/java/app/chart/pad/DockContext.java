/*
 * Services a docked item calls on its panel: repaint, component, header listener, overlay popups.
 */
package app.chart.pad;

import java.awt.Component;

public interface DockContext {
	
	public void requestRepaint();
	
	public Component getComponent();
	
	public OrderEventListener getHeaderPanel();
	
	public void addOverlay(PopupPositioner p);
	
	public void removeOverlay(PopupPositioner p);

}
