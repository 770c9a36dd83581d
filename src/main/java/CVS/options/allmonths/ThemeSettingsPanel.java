/*
 * Provides the all-months options theme editor: titled groups of color rows above a preview. When
 * a property is edited, onPropertyChanged has the AllMonthsTheme recompute the colors that depend
 * on it and then repaints the preview. createContentPanel lays out five titled groups in three
 * rows of two, pads the bottom row with an empty panel, and places the preview below them. The
 * config is cast to AllMonthsTheme and the theme selector to PreviewContent without checks.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CachedFont;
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
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ThemeSettingsPanel extends ThemePanel {

	public ThemeSettingsPanel(ModuleConfig config) {
		super(config);
	}

	@Override
	public String getThemeKey() {
		return "Options All Months";
	}

	@Override
	protected void onPropertyChanged(Property property) {

		// Each background edit triggers one dependent update. The header content background resets
		// the buttons panel color, the table background resets both net change colors, and the
		// highlight and header title backgrounds recompute their foregrounds.
		final AllMonthsTheme theme = (AllMonthsTheme) getConfig();

		if (property.getName().equals("Header Content Background")) {
			theme.updateButtonsPanel((Color) property.getValue());
		}

		if (property.getName().equals("Table Content Background")) {
			theme.updateNetChangeColors((Color) property.getValue());
		}

		if (property.getName().equals("Highlight Background")) {
			theme.updateHighlightForeground((Color) property.getValue());
		}

		if (property.getName().equals("Header Title Background")) {
			theme.updateHeaderTitleForeground((Color) property.getValue());
		}

		// The preview may be null, in which case only the theme is updated.
		PreviewContent previewContent = (PreviewContent) getThemeSelector();

		if (previewContent != null) {
			previewContent.repaintPreview();
		}

	}

	@Override
	protected JPanel createContentPanel() {

		JPanel contentPanel = new JPanel();

		final Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		final FontMetrics fontMetrics = CachedFont.getMetrics(defaultFont);

		JPanel headerColorsPanel = new JPanel();
		TitledBorder headerColorsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "id_header_cells_colors"));
		headerColorsBorder.setTitleFont(defaultFont);

		headerColorsPanel.setBorder(headerColorsBorder);
		headerColorsPanel.setLayout(new BoxLayout(headerColorsPanel, BoxLayout.Y_AXIS));

		// Only ten of the theme's thirteen settings get a row here. Buttons Panel Background,
		// Table Grid Color and Enable Highlight are not edited in this panel.
		headerColorsPanel.add(createRow(Messages.getMessage("Properties", "Background"), "Header Content Background"));
		headerColorsPanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "Header Content Foreground"));

		JPanel rowsColorsPanel = new JPanel();
		TitledBorder rowsColorsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "id_prices_rows_colors"));
		rowsColorsBorder.setTitleFont(defaultFont);

		rowsColorsPanel.setBorder(rowsColorsBorder);
		rowsColorsPanel.setLayout(new BoxLayout(rowsColorsPanel, BoxLayout.Y_AXIS));

		rowsColorsPanel.add(createRow(Messages.getMessage("Properties", "Background"), "Table Content Background"));
		rowsColorsPanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "Table Content Foreground"));

		JPanel netChangePanel = new JPanel();
		TitledBorder netChangeBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Net Change Colors"));
		netChangeBorder.setTitleFont(defaultFont);

		netChangePanel.setBorder(netChangeBorder);
		netChangePanel.setLayout(new BoxLayout(netChangePanel, BoxLayout.Y_AXIS));

		netChangePanel.add(createRow(Messages.getMessage("Properties", "NC negative"), "Net Change Negative Color"));
		netChangePanel.add(createRow(Messages.getMessage("Properties", "NC positive"), "Net Change Positive Color"));

		JPanel highlightPanel = new JPanel();
		TitledBorder highlightBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Highlight Colors"));
		highlightBorder.setTitleFont(defaultFont);

		highlightPanel.setBorder(highlightBorder);
		highlightPanel.setLayout(new BoxLayout(highlightPanel, BoxLayout.Y_AXIS));

		highlightPanel.add(createRow(Messages.getMessage("Properties", "Background"), "Highlight Background"));
		highlightPanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "Highlight Foreground"));

		JPanel strikePanel = new JPanel();
		TitledBorder strikeBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Strikes Colors"));
		strikeBorder.setTitleFont(defaultFont);

		strikePanel.setBorder(strikeBorder);
		strikePanel.setLayout(new BoxLayout(strikePanel, BoxLayout.Y_AXIS));

		// The strike group edits the Header Title colors, which PreviewTable uses for the Strike
		// column.
		strikePanel.add(createRow(Messages.getMessage("Properties", "Background"), "Header Title Background"));
		strikePanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "Header Title Foreground"));

		JPanel emptyPanel = new JPanel();
		// A rigid area gives the empty cell the same preferred size as the strike group.
		emptyPanel.add(Box.createRigidArea(strikePanel.getPreferredSize()));

		ComponentPanel previewContainer = new ComponentPanel();
		previewContainer.setLayout(new BoxLayout(previewContainer, BoxLayout.Y_AXIS));
		TitledBorder previewBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
		previewBorder.setTitleFont(defaultFont);

		previewContainer.setBorder(previewBorder);

		LayeredPreviewPanel previewContent = getThemeSelector();
		// Width is three times the width of "Net Change" in the default font plus 250. Height is
		// six font lines plus 18, matching the header and the five sample rows. With a 60-pixel
		// label and 15-pixel lines, that gives 430 by 108.
		previewContent.setWidth2(fontMetrics.stringWidth("Net Change") * 3 + 250);
		previewContent.setHeight2(fontMetrics.getHeight() * 6 + 18);

		previewContainer.add(previewContent);

		ComponentPanel topRow = new ComponentPanel();
		topRow.setLayout(new GridLayout(1, 2, 5, 5));
		topRow.add(headerColorsPanel);
		topRow.add(rowsColorsPanel);

		ComponentPanel middleRow = new ComponentPanel();
		middleRow.setLayout(new GridLayout(1, 2, 5, 5));
		middleRow.add(netChangePanel);
		middleRow.add(highlightPanel);

		ComponentPanel bottomRow = new ComponentPanel();
		bottomRow.setLayout(new GridLayout(1, 2, 5, 5));
		bottomRow.add(strikePanel);
		bottomRow.add(emptyPanel);

		ComponentPanel topContainer = new ComponentPanel();
		topContainer.setLayout(new BoxLayout(topContainer, BoxLayout.Y_AXIS));
		topContainer.add(topRow);
		topContainer.add(middleRow);
		topContainer.add(bottomRow);
		// The color groups take the preview container's preferred width, so they line up with the
		// preview.
		topContainer.setWidth2(previewContainer.getPreferredSize().width);

		contentPanel.setLayout(new BorderLayout());

		// The color groups sit at the top of the border layout and the preview at the bottom.
		contentPanel.add(topContainer, BorderLayout.NORTH);
		contentPanel.add(previewContainer, BorderLayout.SOUTH);

		return contentPanel;

	}

}
