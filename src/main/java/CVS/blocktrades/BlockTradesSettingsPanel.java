/*
 * Builds the block-trades theme editor: a group of even-row color rows and a group of odd-row
 * color rows sit above a titled area holding the BlockTradesContent preview. When a property
 * changes, onPropertyChanged lets the theme derive a foreground from a changed background and then
 * refreshes the preview, so edits show at once.
 */
package CVS.blocktrades;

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
import javax.swing.border.TitledBorder;

public class BlockTradesSettingsPanel extends ThemePanel {
	/**
	 * Block trades theme settings panel
	 *
	 * @param settings to apply
	 */
	public BlockTradesSettingsPanel(ModuleConfig settings) {
		super(settings);
	}

	@Override
	public String getThemeKey() {
		return "Block Trades";
	}

	@Override
	protected void onPropertyChanged(Property e) {
		// getConfig is cast to BlockTradesTheme and the preview below is cast to
		// BlockTradesContent, so this panel works only with those types.
		BlockTradesTheme theme = (BlockTradesTheme) getConfig();

		if (e.getName().equals("Even rows Background")) {
			Color backgroundColor = (Color) e.getValue();
			// A new background also replaces the foreground of that row type with one computed
			// from it, overwriting any foreground chosen earlier.
			theme.setEvenForeground(backgroundColor);
		}

		if (e.getName().equals("Odd rows Background")) {
			Color backgroundColor = (Color) e.getValue();
			theme.setOddForeground(backgroundColor);
		}

		// Repaint preview
		BlockTradesContent preview = (BlockTradesContent) getThemeSelector();
		if (null != preview) {
			preview.repaintPreview();
		}
	}

	@Override
	protected JPanel createContentPanel() {
		Font fonts = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics measure = FallbackFont.getMetrics(fonts);

		// Main container
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());

		// Color scheme group
		JPanel colorScheme = new JPanel();
		// With a non-zero row count, GridLayout ignores the column count and derives it: two
		// components in two rows give one column, so the even group sits above the odd group.
		colorScheme.setLayout(new GridLayout(2, 2));

		ComponentPanel evenPanel = new ComponentPanel();
		TitledBorder evenBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Even rows colors"));
		evenBorder.setTitleFont(fonts);
		evenPanel.setBorder(evenBorder);

		evenPanel.setLayout(new BoxLayout(evenPanel, BoxLayout.Y_AXIS));
		// The second argument is the theme property name, and it must match the names defined in
		// BlockTradesTheme.createSettings.
		evenPanel.add(createRow(Messages.getMessage("Properties", "Background"), "Even rows Background"));
		evenPanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "Even rows Foreground"));
		colorScheme.add(evenPanel);

		ComponentPanel oddPanel = new ComponentPanel();
		TitledBorder oddBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Odd rows colors"));
		oddBorder.setTitleFont(fonts);
		oddPanel.setBorder(oddBorder);
		oddPanel.setLayout(new BoxLayout(oddPanel, BoxLayout.Y_AXIS));
		oddPanel.add(createRow(Messages.getMessage("Properties", "Background"), "Odd rows Background"));
		oddPanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "Odd rows Foreground"));
		colorScheme.add(oddPanel);

		content.add(colorScheme, BorderLayout.NORTH);

		// Preview
		ComponentPanel scrollPanel = new ComponentPanel();
		scrollPanel.setLayout(new BoxLayout(scrollPanel, BoxLayout.Y_AXIS));
		TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
		border.setTitleFont(fonts);
		scrollPanel.setBorder(border);

		LayeredPreviewPanel preview = getThemeSelector();

		// Override preview dimensions
		int vOffset = 12 + 6;
		// The preview is twelve text lines plus 18 px high and forty 'W' widths plus 80 px wide; a
		// 15 px line and an 11 px 'W' give 198 by 520.
		int h = measure.getHeight() * 12 + vOffset;
		int number = 40;
		int hOffset = 4 + 4;
		int w = measure.stringWidth("W") * number + hOffset * 10;
		preview.setSize2(new java.awt.Dimension(w, h));

		// Take preview panel size into account
		scrollPanel.add(preview);

		content.add(scrollPanel, BorderLayout.SOUTH);
		return content;
	}

}
