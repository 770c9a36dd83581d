/*
 * Theme editor for the equity derivatives module. createContentPanel stacks a titled colours
 * panel, with a background row and a foreground row, above a titled, centred preview.
 * onPropertyChanged repaints that preview after each edit. The rows are bound to the "background
 * color" and "foregrounf color" settings that ThemeModule creates and ThemeCellRenderer reads. The
 * preview is the inherited theme selector, which onPropertyChanged expects to be an
 * OptionChainPanel.
 */
package CVS.equity.derivatives;

import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Theme editor panel
 *
 */
public class ThemeEditorPanel extends ThemePanel {
	
	public ThemeEditorPanel(ModuleConfig config) {
		super(config);
	}

	@Override
	protected String getThemeKey() {
		return "Equity Derivatives";
	}

	@Override
	protected JPanel createContentPanel() {
		
		JPanel content = new JPanel();
		Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics defaultFontMetrics = CachedFont.getMetrics(defaultFont);
		
		// Any failure while building is reported, and the content panel is still returned with
		// whatever had been added before the failure.
		try {
			content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
			
			// this subpanel is for placing the colors panel at top
			JPanel colorsContainer = new JPanel();
			colorsContainer.setLayout(new BoxLayout(colorsContainer, BoxLayout.Y_AXIS));
						
			// colors panel
			ComponentPanel colorsPanel = new ComponentPanel();
			
			// background and foreground colors
			TitledBorder colorsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Colors"));
			colorsBorder.setTitleFont(defaultFont);
			colorsPanel.setBorder(colorsBorder);
			colorsPanel.setLayout(new GridLayout(2, 1, 10, 10)); // 2 rows, 1 column
			colorsPanel.add(createRow(Messages.getMessage("Properties", "Background"), "background color"));
			colorsPanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "foregrounf color"));					
			colorsContainer.add(colorsPanel);		
						
			content.add(colorsContainer);
						
			// gets the preview panel and sizes it for the current font
			LayeredPreviewPanel settingsPreview = this.getThemeSelector(); // inherited getter
			// The scale never drops below 1: a 12 pt font gives width 500, an 18 pt font gives 1.5
			// times that (750), and a 10 pt font still gives 500. The height is twelve lines of
			// the default font.
			double scale = Math.max(1.0f, (float)defaultFont.getSize() / 12.0f);
			int width = (int) Math.round(500.0 * scale);
			int height = defaultFontMetrics.getHeight() * 12;
			settingsPreview.setPreviewSize(width, height);
			// Repainted after sizing so the table's row height and header font follow the current
			// default font.
			settingsPreview.repaintPreview();
			
			// adds the preview panel
			ComponentPanel preview = new ComponentPanel();
			preview.setLayout(new BoxLayout(preview, BoxLayout.X_AXIS));
			TitledBorder previewBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
			previewBorder.setTitleFont(defaultFont);
			preview.setBorder(previewBorder);
			preview.add(Box.createHorizontalGlue()); // <- this one is to center the preview
			preview.add(settingsPreview);
			preview.add(Box.createHorizontalGlue()); // <- this one is to center the preview panel
			
						
			content.add(preview);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Account Summary - Create theme editor");
		}		
		
		return content;
	}

	@Override
	protected void onPropertyChanged(Property property) {
		
		// re-paints the preview
		OptionChainPanel previewPanel = (OptionChainPanel)this.getThemeSelector();
		// Skipped when no theme selector is set.
		if (previewPanel != null) {
			previewPanel.repaintPreview();
		}
	}

}
