/*
 * Builds the ticker's theme editor page: a panel of four colour rows, a sized live preview and a
 * video-help panel. Each property edit arrives in onPropertyChanged. For a background change, that
 * method has the TickerModuleTheme re-derive the text and value colours, and it then repaints the
 * preview. The updating flag is raised while that handling runs.
 */
package CVS.ticker;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.VideoHelpPanel;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;
import CVS.properties.Property;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class TickerModuleThemeEditor extends ThemePanel {

	/**
	 * Reused for both titled borders; once createContentPanel returns, it refers to the preview
	 * border.
	 */
	private TitledBorder titledBorder;

	/**
	 * Set at the start of handling a change and cleared at the end of onPropertyChanged on every
	 * call.
	 */
	private boolean updating = false;

	public TickerModuleThemeEditor(ModuleConfig base_config) {
		super(base_config);
	}

	@Override
	public String getThemeKey() {
		return "Ticker";
	}

	@Override
	protected void onPropertyChanged(Property property) {
		// Assumes getConfig returns a TickerModuleTheme; any other type fails here with
		// ClassCastException.
		TickerModuleTheme config = (TickerModuleTheme) getConfig();
		if (!updating) {
			updating = true;

			// Only a background change re-derives colours; edits to the other colours are kept as
			// the user chose them.
			if (property.getName().equals("background color")) {
				config.applyColorScheme((Color) property.getValue());
			}
		}
		// The repaint runs for every change, including when no colours were re-derived.
		TickerPreview ticker_preview = (TickerPreview) getThemeSelector();
		if (null != ticker_preview)
			ticker_preview.repaintPreview();

		updating = false;
	}

	@Override
	protected JPanel createContentPanel() {
		ComponentPanel content_panel = new ComponentPanel();

		// The default plain font sets both the border titles and the preview size, so a larger
		// system font gives a larger preview.
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fm = FallbackFont.getMetrics(font);
		
		ComponentPanel color_panel = new ComponentPanel();
		{
			titledBorder = BorderFactory
					.createTitledBorder(Messages.getMessage("Properties", "Colors"));
			titledBorder.setTitleFont(font);
			color_panel.setBorder(titledBorder);
			color_panel.setLayout(new BoxLayout(color_panel, BoxLayout.Y_AXIS));
			color_panel.add(createRow(Messages.getMessage("Properties", "Background"),
					"background color"));
			color_panel.add(createRow(Messages.getMessage("Properties", "Foreground"),
					"text color"));
			color_panel.add(createRow(Messages.getMessage("Properties", "Low"), "lower value color"));
			color_panel.add(createRow(Messages
					.getMessage("Properties", "High"), "higher value color"));
		}

		ComponentPanel preview_panel = new ComponentPanel();
		{
			preview_panel.setLayout(new BoxLayout(preview_panel,
					BoxLayout.Y_AXIS));
			titledBorder = BorderFactory
					.createTitledBorder(Messages.getMessage("Properties", "Preview"));
			titledBorder.setTitleFont(font);
			preview_panel.setBorder(titledBorder);
			LayeredPreviewPanel preview_ticker = getThemeSelector();
			// The width fits twenty W glyphs plus 100 pixels. The height is 70 times the font size
			// over 12, never below 70; for example, a 15-point font gives (int)(70*1.25) = 87.
			int widthAdj = (fm.stringWidth("W")*20) + 100;
			preview_ticker.setWidth2(widthAdj);
			preview_ticker.setHeight2((int)(70 * Math.max((font.getSize()/12.0), 1)));
			preview_panel.add(preview_ticker);
		}

		// Colours sit at the top, the preview takes the stretchable centre and help goes at the
		// bottom.
		content_panel.setLayout(new BorderLayout());
		content_panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		content_panel.add(color_panel, BorderLayout.NORTH);
		content_panel.add(preview_panel, BorderLayout.CENTER);
		content_panel.add(new VideoHelpPanel("CVS.Modules.Ticker.CVSTickerModuleThemeEditor"), BorderLayout.SOUTH);
		return content_panel;
	}

}
