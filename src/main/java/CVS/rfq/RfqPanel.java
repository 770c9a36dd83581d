/*
 * Theme settings page for the RFQ table, registered under the theme key "Request For Quotes".
 * createContentPanel builds an even-rows group and an odd-rows group, each with background and
 * foreground rows, above a preview area sized from the default font. onPropertyChanged pushes
 * changed row-color properties into the theme config and then repaints the preview, so edits show
 * at once.
 */
package CVS.rfq;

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

public class RfqPanel extends ThemePanel {
	public RfqPanel(ModuleConfig model) {
		super(model);
	}

	@Override
	public String getThemeKey() {
		return "Request For Quotes";
	}

	@Override
	protected void onPropertyChanged(Property property) {
		// The config is cast to RfqTheme, so this page only works with that theme type.
		RfqTheme theme = (RfqTheme) getConfig();

		// These property names must match the keys passed to createRow in createContentPanel.
		if (property.getName().equals("Odd rows Background"))
			theme.setOddForeground((Color) property.getValue());
		if (property.getName().equals("Even rows Background"))
			theme.setEvenForeground((Color) property.getValue());

		// The theme selector is cast to SampleTradesPanel; while it is null only the theme is
		// updated.
		SampleTradesPanel preview = (SampleTradesPanel) getThemeSelector();
		if (preview != null)
			preview.repaintPreview();
	}

	@Override
	protected JPanel createContentPanel() {
		// Font
		Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// The metrics come from the same default font used for the titles and size the preview
		// further down.
		FontMetrics m = FallbackFont.getMetrics(f);

		// MAIN PANEL
		ComponentPanel mainPanel = new ComponentPanel();
		mainPanel.setLayout(new BorderLayout());

		// TOP SETTINGS
		ComponentPanel settingsPanel = new ComponentPanel();
		// Two grid rows: the even-rows group on top and the odd-rows group below.
		settingsPanel.setLayout(new GridLayout(2, 1));

		ComponentPanel evenPanel = new ComponentPanel();
		TitledBorder evenBorder = BorderFactory.createTitledBorder(Messages
				.getMessage("Properties", "Even rows colors"));
		evenBorder.setTitleFont(f);
		evenPanel.setBorder(evenBorder);
		evenPanel.setLayout(new BoxLayout(evenPanel, BoxLayout.Y_AXIS));

		// The second argument is the same property name that onPropertyChanged compares against.
		evenPanel.add(createRow(Messages.getMessage("Properties", "Background"),
				"Even rows Background"));
		evenPanel.add(createRow(Messages.getMessage("Properties", "Foreground"),
				"Even rows Foreground"));
		settingsPanel.add(evenPanel);

		ComponentPanel oddPanel = new ComponentPanel();
		TitledBorder oddBorder = BorderFactory.createTitledBorder(Messages
				.getMessage("Properties", "Odd rows colors"));
		oddBorder.setTitleFont(f);
		oddPanel.setBorder(oddBorder);
		oddPanel.setLayout(new BoxLayout(oddPanel, BoxLayout.Y_AXIS));

		oddPanel.add(createRow(Messages.getMessage("Properties", "Background"),
				"Odd rows Background"));
		oddPanel.add(createRow(Messages.getMessage("Properties", "Foreground"),
				"Odd rows Foreground"));
		settingsPanel.add(oddPanel);

		mainPanel.add(settingsPanel, BorderLayout.NORTH);

		ComponentPanel previewPanel = new ComponentPanel();
		previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.Y_AXIS));
		TitledBorder previewBorder = BorderFactory.createTitledBorder(Messages
				.getMessage("Properties", "Preview"));
		previewBorder.setTitleFont(f);
		previewPanel.setBorder(previewBorder);

		LayeredPreviewPanel preview = getThemeSelector();
		// Width is 48 "W" widths and height is 11 lines plus 18 pixels; with a 7-pixel W and a
		// 15-pixel line that gives 336 by 183 pixels.
		preview.setPreviewSize(m.stringWidth("W") * 48, m.getHeight() * 11 + 18);
		previewPanel.add(preview);

		// The settings sit in the north slot and the preview in the south slot, so the preview
		// keeps its set size.
		mainPanel.add(previewPanel, BorderLayout.SOUTH);

		return mainPanel;
	}

}
