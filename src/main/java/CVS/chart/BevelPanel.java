/*
 * A fixed-size panel with a lowered bevel border that paints its normal background first and then
 * hands the graphics context and its bounds to the outline settings panel to draw a preview.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Graphics;
import java.util.Objects;

import javax.swing.BorderFactory;

class BevelPanel extends ComponentPanel {
	final OutlineSettingsPanel renderer;
	
	BevelPanel(final OutlineSettingsPanel r) {
		super();
		renderer = Objects.requireNonNull(r);
		
		setWidth2(40);
		
		setHeight2(60);
		
		setBorder(BorderFactory.createLoweredBevelBorder());
	}
	
	/**
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		renderer.paintPreview(g, getBounds());
	}
}
