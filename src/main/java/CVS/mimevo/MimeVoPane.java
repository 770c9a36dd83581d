/*
 * Live preview for the theme editor. createContent builds a headless SpreadMatrixManager drawn
 * through a HorizontalRuler. repaintPreview copies the edited theme settings into that manager,
 * applies the font size and resizes the ruler. createContent must run before repaintPreview, which
 * uses both fields.
 */
package CVS.mimevo;

import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.contentpanes.CVSModulesFactory;
import CVS.chart.ui2.HorizontalRuler;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import javax.swing.BoxLayout;

public class MimeVoPane extends LayeredPreviewPanel {
	private HorizontalRuler ruler;
	private SpreadMatrixManager manager;

	public MimeVoPane(ModuleConfig arg0) {
		super(arg0);		
	}

	@Override
	public void repaintPreview() {
		this.manager.getSettings().getSettings().copyFrom(this.getConfig().getSettings());
		this.manager.setBaseFontSize(this.manager.getSettings().getFontSize());
		this.manager.getCellRenderer().refreshFromContext();
		this.ruler.applySize(this.getPreferredSize());
	}
	@Override
	protected ComponentPanel createContent() {		
		this.manager = SpreadMatrixManager.createNoGui();
		this.ruler = new HorizontalRuler(this.manager);
		ComponentPanel bc = new ComponentPanel();
		bc.setLayout(new BoxLayout(bc, BoxLayout.X_AXIS));
		bc.add(this.ruler);
		return bc;
	}
	@Override
	public boolean isActive() {		
		// The preview is active only when the modules factory reports the entitlement for this
		// fixed flag.
		return CVSModulesFactory.getInstance().hasEntitlement(Provisioning.getInstance(),
	        	1152921504615235584L);
	}
}
