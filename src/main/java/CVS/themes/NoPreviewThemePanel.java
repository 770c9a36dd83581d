/*
 * Preview panel used when the module factory has no view for a frame: its content is a white panel
 * with a centred message, and it reports itself as not active.
 */
package CVS.themes;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

class NoPreviewThemePanel extends LayeredPreviewPanel{

	public NoPreviewThemePanel(ModuleConfig config) {
		super(config);
	}

	@Override
	protected ComponentPanel createContent() {
		
		ComponentPanel previewPanel_=new ComponentPanel();
		previewPanel_.setLayout(new BorderLayout());
		previewPanel_.setBackground(Color.WHITE);
		
		Font font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		JLabel lb=new JLabel("This frame does not have a theme preview.");
		lb.setHorizontalAlignment(SwingConstants.CENTER);
		lb.setFont(font);
		previewPanel_.add(lb);
		return previewPanel_;
	}

	@Override
	public boolean isActive() {
		return false;
	}

}
