/*
 * Whenever an action fires, copies the panel's radio selection into the "Bar Size Mode" property:
 * "Static" if the static option is selected, otherwise "Scalable".
 */
package CVS.chart.renderer;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class BarSizeListener implements StringActionListener
{
	final BarSizePanel panel;
	
	BarSizeListener(BarSizePanel p)
	{
		Objects.requireNonNull(p);
		
		this.panel = p;
	}
	
	@Override
	public void actionPerformed(String actionCommand)
	{
		String mode = panel.staticOption.isSelected() ? "Static" : "Scalable";
		panel.settings.getProperty("Bar Size Mode").setValue(mode);
	}
}
