/*
 * Preview frame for ticker themes that uses a TickerPreviewPanel as its content and passes
 * repaints on to it.
 */
package CVS.ticker;

import CVS.ComponentsV2.ComponentPanel;
import CVS.Provisioning;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

public class TickerPreview extends LayeredPreviewPanel {

	private TickerPreviewPanel ps;

	public TickerPreview(ModuleConfig configuration) {
		super(configuration);
	}

	@Override
	protected ComponentPanel createContent() {
		ps = new TickerPreviewPanel(this);
		ps.moveBy(420, 70);
		return ps;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#repaint()
	 */
	@Override
	public void repaint() {
		// ps stays null until createContent runs, so earlier repaints reach only the superclass.
		if (ps != null) {
			ps.repaint();
		}
		super.repaint();
	}

	@Override
	public boolean isActive() {
		return Provisioning.getInstance().hasFeature(1152921504606847040L);
	}

}
