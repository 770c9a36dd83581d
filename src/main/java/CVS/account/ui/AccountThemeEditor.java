/*
 * Builds the account theme editing page: a Colors section with three rows for the module's
 * background, foreground and border color settings, above a centered preview sized from the
 * default font's metrics. Any failure while building is reported, and the partly filled panel is
 * still returned. Each property change repaints the preview so edits show at once.
 */
package CVS.account.ui;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.themes.ThemePanel;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.properties.Property;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Theme editor for account settings panel.
 *
 * @see AccountThemeModule
 */
public class AccountThemeEditor extends ThemePanel {

    /**
     * Module specific constructor.
     *
     * @param moduleConfig associated module
     */
    public AccountThemeEditor(ModuleConfig moduleConfig) {
        super(moduleConfig);
    }

    @Override
    protected String getThemeKey() {
        return "Account Information";
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel content = new JPanel();

        Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics info = FallbackFont.getMetrics(defaultFont);
        try {
            content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

            JPanel options = new JPanel();
            options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));

            {
                // Color user options
                ComponentPanel colors = new ComponentPanel();
                TitledBorder colorsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Colors"));
                colorsBorder.setTitleFont(defaultFont);
                colors.setBorder(colorsBorder);
                colors.setLayout(new GridLayout(3, 1, 10, 10));
                {
                    // The second argument matches a key registered in
                    // AccountThemeModule.createSettings; only three of the module's six colors are
                    // offered here.
                    JPanel row = createRow(Messages.getMessage("Properties", "Background"), "background color");
                    colors.add(row);
                }
                {
                    JPanel row = createRow(Messages.getMessage("Properties", "Foreground"), "foreground color");
                    colors.add(row);
                }
                {
                    JPanel row = createRow(Messages.getMessage("Properties", "Grid"), "border color");
                    colors.add(row);
                }
                options.add(colors);
            }

            content.add(options);

            {
                // AIModule theme preview.
                LayeredPreviewPanel preview = getThemeSelector();
                // Width grows with fonts larger than 12 points but never drops below the base: a
                // 15 point font gives 1.25 and a 750 pixel preview, while a 10 point font stays at
                // 1.0 and 600 pixels.
                double sizeMod = Math.max(1.0f, defaultFont.getSize() / 12.0f);
                // ThemePreviewTable sets its row height from the same plain default font, so this
                // tracks the table; with a 16 pixel line height the preview is 100 pixels tall.
                int previewHeight = (info.getHeight() * 5) + 20; // 4 rows plus column header, with 20 pixels of padding.
                preview.setPreviewSize((int) Math.round(600 * sizeMod), previewHeight);

                ComponentPanel previewContainer = new ComponentPanel();
                previewContainer.setLayout(new BoxLayout(previewContainer, BoxLayout.X_AXIS));
                TitledBorder previewBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
                previewBorder.setTitleFont(defaultFont);
                previewContainer.setBorder(previewBorder);

                // Glue on both sides keeps the fixed-size preview centered when the editor is
                // wider than it.
                previewContainer.add(Box.createHorizontalGlue());
                previewContainer.add(preview);
                previewContainer.add(Box.createHorizontalGlue());

                content.add(previewContainer);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "Account Information - Create theme editor");
        }
        return content;
    }

    @Override
    protected void onPropertyChanged(Property property) {
        // The cast expects the selector to be the AccountPreviewPanel built for this module; a
        // null selector is skipped.
        AccountPreviewPanel panel = (AccountPreviewPanel) getThemeSelector();
        if (panel != null) {
            panel.repaintPreview();
        }
    }

}
