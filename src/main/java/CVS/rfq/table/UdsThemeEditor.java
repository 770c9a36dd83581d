/*
 * Lays out the theme editor for the strategy table: two titled groups of color rows above a titled
 * preview area that holds the theme selector panel. When a row background property changes,
 * onPropertyChanged has the UdsTheme derive the matching foreground and then asks the
 * StrategyHistoryPanel preview to refresh. Any other property triggers only the refresh.
 */
package CVS.rfq.table;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class UdsThemeEditor extends ThemePanel {

	public UdsThemeEditor(ModuleConfig cfg) {
		super(cfg);
	}

	@Override
	public String getThemeKey() {
		return "User Defined Strategies";
	}

	@Override
	protected void onPropertyChanged(Property pp) {
		UdsTheme cfg = (UdsTheme) getConfig();
		
		if (pp.getName().equals("Even rows Background"))
			cfg.setEvenForeground((Color) pp.getValue());
		
		if (pp.getName().equals("Odd rows Background"))
			cfg.setOddForeground((Color) pp.getValue());
		
		// The selector is cast to StrategyHistoryPanel and may be null, in which case no refresh
		// happens.
		StrategyHistoryPanel sel = (StrategyHistoryPanel) getThemeSelector();
		if(sel != null) {
			sel.repaintPreview();
		}
	}

	@Override
	protected JPanel createContentPanel() {
		// The same plain font sets the group titles and, through its metrics, the preview size.
		Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fm = FallbackFont.getMetrics(f);
		
		ComponentPanel root = new ComponentPanel();
		root.setLayout(new BorderLayout());
		
		// -------- even rows ---------- //
		
		final ComponentPanel settingsPanel = new ComponentPanel();
		settingsPanel.setLayout(new GridLayout(2,1));
		
		// The panel named odd holds the "Even rows" settings, and the panel named even holds the
		// "Odd rows" settings.
		ComponentPanel odd = new ComponentPanel();
		
		TitledBorder bb = BorderFactory.createTitledBorder(Messages.getMessage(
				"Properties", "Even rows colors"));
		bb.setTitleFont(f);
		odd.setBorder(bb);

		
		odd.setLayout(new BoxLayout(odd, BoxLayout.Y_AXIS));
		odd.add(createRow(Messages.getMessage("Properties", 
				"Background"), "Even rows Background"));
		odd.add(createRow(Messages.getMessage("Properties", 
				"Foreground"), "Even rows Foreground"));
		settingsPanel.add(odd);
		
		ComponentPanel even = new ComponentPanel();
		TitledBorder b = BorderFactory.createTitledBorder(Messages.getMessage(
				"Properties", "Odd rows colors"));
		b.setTitleFont(f);
		even.setBorder(b);
		
		even.setLayout(new BoxLayout(even, BoxLayout.Y_AXIS));
		even.add(createRow(Messages.getMessage("Properties", 
				"Background"), "Odd rows Background"));
		even.add(createRow(Messages.getMessage("Properties", 
				"Foreground"), "Odd rows Foreground"));
		
		settingsPanel.add(even);
		
		root.add(settingsPanel, BorderLayout.NORTH);
		
		ComponentPanel ps = new ComponentPanel();
		ps.setLayout(new BoxLayout(ps, BoxLayout.Y_AXIS));
		
		Border r = BorderFactory.createTitledBorder(Messages.getMessage(
				"Properties", "Preview"));
		((TitledBorder)r).setTitleFont(f);
		
		ps.setBorder(r);
		
		LayeredPreviewPanel us = getThemeSelector();
		// Width is 32 "W" widths plus 120 pixels and height is 11 font lines plus 18, the preview
		// table holding 11 sample rows; a 10-pixel "W" and 15-pixel lines give 440 by 183.
		us.setPreviewSize(fm.stringWidth("W")*32 + 70 + 50, fm.getHeight()*11 + 10 + 8);
		ps.add(us);
		root.add(ps, BorderLayout.SOUTH);
		
		return root;
	}
	
}
