/*
 * Lays out a theme editor with three titled groups of color rows, one each for odd rows,
 * highlights and even rows, above a preview area holding the panel returned by getThemeSelector.
 * Each row is bound by key to a setting of the module's config, the same keys ColorTable reads
 * when painting. When a setting changes, onPropertyChanged derives the lower highlight levels if
 * level 1 changed and then asks the preview to repaint, which is skipped until createContentPanel
 * has stored the preview panel.
 */
package CVS.q.epx;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;
import CVS.util.ScheduledTask;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Displays the ColorTablePanel allowing the current theme to be updated for that panel.
 */
public class EpxModulePanel extends ThemePanel {

     /**
     * Create a panel where users can change the theme colours
     * for the ColorTablePanel.
     */
    public EpxModulePanel(ModuleConfig settings) {
        super(settings);
    }

    ScheduledTask previewRefresher = new PreviewRefresher(this);
    LayeredPreviewPanel previewPanel;

    @Override
    protected JPanel createContentPanel() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Determine layout parameters based on font size...
        FontMetrics metrics = FallbackFont.getMetrics(font);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JPanel colorsRegion = new JPanel();
        // Two by two grid with a 5-pixel horizontal gap; groups fill it row by row, so odd rows
        // and highlights sit on top, even rows bottom left, and the fourth cell stays empty.
        colorsRegion.setLayout(new GridLayout(2,2,5,0));

        ComponentPanel tmp = new ComponentPanel();
        tmp.setLayout(new GridLayout(2,1));
        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Odd rows colors"));
        border.setTitleFont(font);
        tmp.setBorder(border);
            tmp.add(createRow(Messages.getMessage("Properties", "Background") + ": ", "Odd cell background"));
            tmp.add(createRow(Messages.getMessage("Properties", "Foreground") + ": ", "Odd cell foreground"));
        colorsRegion.add(tmp);

        tmp = new ComponentPanel();
        tmp.setLayout(new GridLayout(2,1));
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Highlight colors"));
        border.setTitleFont(font);
        tmp.setBorder(border);
            // Only highlight level 1 is editable here; levels 2 and 3 and the highlight foreground
            // follow from it through applyHighlight.
            tmp.add(createRow(Messages.getMessage("Properties", "Background") + ": ", "Highlight level 1"));
            tmp.add(createRow(Messages.getMessage("Properties", "Foreground") + ": ", "Highlight Foreground"));
        colorsRegion.add(tmp);

        tmp = new ComponentPanel();
        tmp.setLayout(new GridLayout(2,1));
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Even rows colors"));
        border.setTitleFont(font);
        tmp.setBorder(border);
            tmp.add(createRow(Messages.getMessage("Properties", "Background") + ": ", "Even cell background"));
            tmp.add(createRow(Messages.getMessage("Properties", "Foreground") + ": ", "Even cell foreground"));
        colorsRegion.add(tmp);

        panel.add(colorsRegion, BorderLayout.NORTH);

        JPanel preview = new JPanel();
        preview.setLayout(new BoxLayout(preview, BoxLayout.Y_AXIS));
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
        border.setTitleFont(font);
        preview.setBorder(border);
        previewPanel = getThemeSelector();
        // Offsets scale with the font: for example a 10-pixel-wide W and a 15-pixel line height
        // give 240 horizontally and round(102.0) + 37 = 139 vertically.
        int hOffset = metrics.stringWidth("W") * 24;
        int vOffset = (int)(Math.round(metrics.getHeight() * 6.8) + 37);
        previewPanel.moveBy(hOffset, vOffset);
        preview.add(previewPanel);

        panel.add(preview, BorderLayout.SOUTH);
        return panel;
    }

    @Override
    protected void onPropertyChanged(Property prop) {
        if (prop.getName().equals("Highlight level 1")) {
            // The value must be a Color, and the cast below requires the config to be an
            // EpxModuleTheme; any other ModuleConfig throws ClassCastException here.
            Color bg = (Color)prop.getValue();
            ((EpxModuleTheme)getConfig()).applyHighlight(bg);
        }
        if (previewPanel!=null)
            previewPanel.repaintPreview();
    }

    @Override
    protected String getThemeKey() {
        return "E-px";
    }


}
