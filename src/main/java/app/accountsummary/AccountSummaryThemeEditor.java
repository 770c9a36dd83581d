/*
 * Builds the theme-editing panel for Account Summary as a vertical column. At the top is a titled
 * "Colors" group with one row for background and one for foreground. Below it is a titled
 * "Preview" group that centres the selector's preview, sized in proportion to the default font.
 * Each property change repaints that preview.
 */
package app.accountsummary;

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
 * The <i>AccountSummaryThemeEditor</i> editor panel with controls to edit the theme.
 */
public class AccountSummaryThemeEditor extends ThemePanel {

    /**
     * Creates theme editor to edit the specified theme.
     *
     * @param theme     the theme to edit.
     */
    public AccountSummaryThemeEditor(ModuleConfig theme) {
        super(theme);
    }

    @Override
    protected String getThemeKey() {
        // Key used to identify this module's themes.
        return "Account Summary";
    }

    @Override
    protected JPanel createContentPanel() {

        JPanel fullPanel = new JPanel();
        TitledBorder tb;
        JPanel pc;
        // The font and its metrics are computed outside the try. They are used both for the border
        // titles and for sizing the preview.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = CachedFont.getMetrics(font);
        try {
            fullPanel.setLayout(new BoxLayout(fullPanel, BoxLayout.Y_AXIS));

            JPanel contentPanel = new JPanel();
            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

            ComponentPanel colorPanel = new ComponentPanel();
            tb = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Colors"));
            tb.setTitleFont(font);
            colorPanel.setBorder(tb);
            // Two rows by one column with 10-pixel gaps, one row per colour.
            colorPanel.setLayout(new GridLayout(2, 1, 10, 10));

            // The second argument is the property name each row edits. It must match the names the
            // theme's settings define, here "background color" and "foreground color".
            colorPanel.add(createRow(Messages.getMessage("Properties", "Background"), "background color"));
            colorPanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "foreground color"));
            contentPanel.add(colorPanel);
            fullPanel.add(contentPanel);

            // Preview panel
            LayeredPreviewPanel prevPanel = getThemeSelector();

            // The width scale is the font size over 12, never below 1. For example, a 15pt font
            // gives 1.25, so the width is 625, while a 10pt font gives 0.83, which is raised to 1,
            // so the width is 500. The height is 12 text lines.
            float r = font.getSize() / 12f;
            r = Math.max(1, r);
            int h = 12 * fm.getHeight();
            prevPanel.setPreviewSize((int) Math.round(500.0 * r), h);
            prevPanel.repaintPreview();

            pc = new ComponentPanel();
            pc.setLayout(new BoxLayout(pc, BoxLayout.X_AXIS));
            tb = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
            tb.setTitleFont(font);
            pc.setBorder(tb);
            // Glue on both sides centres the preview horizontally.
            pc.add(Box.createHorizontalGlue());
            pc.add(prevPanel);
            pc.add(Box.createHorizontalGlue());

            fullPanel.add(pc);

        } catch (Throwable t) {
            // If anything fails, the partly built panel is still returned.
            ErrorReporter.report(t, getClass(), "Account Summary - Create theme editor");
        }


        return fullPanel;
    }


    @Override
    protected void onPropertyChanged(Property p) {
        // This assumes the selector is a ThemePreviewPane; any other type throws
        // ClassCastException. The null check covers an absent selector.
        ThemePreviewPane preview = (ThemePreviewPane) getThemeSelector();
        if (preview != null) {
            preview.repaintPreview();
        }

    }
}
