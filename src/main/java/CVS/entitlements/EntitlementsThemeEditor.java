/*
 * Lays out the editing form and the preview for the entitlements theme, and keeps dependent colors
 * in step. The form has three titled groups of color rows, each row bound by property name to the
 * theme's settings, above a preview area that hosts the theme selector. When a row background is
 * edited, onPropertyChanged has the theme derive that row's foreground and then repaints the
 * preview.
 */
package CVS.entitlements;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Auxiliary panel to edit Account Entitlements properties in themes.
 *
 */
public class EntitlementsThemeEditor extends ThemePanel {

    /**
     * Initializes the new instance of the panel.
     *
     * @param theme the model of theme
     */
    public EntitlementsThemeEditor(ModuleConfig theme) {
        super(theme);
    }

    /**
     * Returns unique key for resolving Account Entitlements panel theme settings.
     *
     * @return unique key
     */
    @Override
    public String getThemeKey() {
        String key = "Account Entitlements"; //NO18N
        return key;
    }

    /**
     * Creates content panel layout divided into two parts:
     * properties panel and preview subpanel.
     *
     * @return the new content panel instance
     */
    @Override
    protected JPanel createContentPanel() {
        // Returned even if building fails part way, so a partly filled panel may be shown.
        JPanel panel = new JPanel();
        try {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            // Two equal rows: the property groups on top and the preview underneath.
            panel.setLayout(new GridLayout(2, 1));

            JPanel container = null;
            ComponentPanel box = null;
            TitledBorder b = null;
            container = new JPanel();
            // GridLayout keeps the row count and computes the columns from the component count, so
            // these four children (three groups and an empty label) fill two rows of two.
            container.setLayout(new GridLayout(2, 4));
            box = new ComponentPanel();
            b = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Odd rows colors")); //NO18N
            b.setTitleFont(font);
            box.setBorder(b);
            box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
            // The second argument is a property name and must exactly match a name registered in
            // EntitlementsTheme.createSettings.
            box.add(createRow(Messages.getMessage("Properties", "Background"), "Odd rows Background")); //NO18N
            box.add(createRow(Messages.getMessage("Properties", "Foreground"), "Odd rows Foreground")); //NO18N
            container.add(box);
            box = new ComponentPanel();
            b = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Even rows colors")); //NO18N
            b.setTitleFont(font);
            box.setBorder(b);
            box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
            box.add(createRow(Messages.getMessage("Properties", "Background"), "Even rows Background")); //NO18N
            box.add(createRow(Messages.getMessage("Properties", "Foreground"), "Even rows Foreground")); //NO18N
            container.add(box);
            box = new ComponentPanel();
            b = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Odd rows colors")); //NO18N
            b.setTitleFont(font);
            box.setBorder(b);
            box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
            box.add(createRow(Messages.getMessage("Properties", "OFF"), "Entitlement OFF color")); //NO18N
            box.add(createRow(Messages.getMessage("Properties", "ON"), "Entitlement ON color")); //NO18N
            container.add(box);
            // The empty label fills the fourth grid cell.
            container.add(new JLabel());
            panel.add(container);
            container = new JPanel(new BorderLayout());
            b = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview")); //NO18N
            b.setTitleFont(font);
            container.setBorder(b);
            LayeredPreviewPanel preview = getThemeSelector();
            preview.setPreviewSize(500, 120);
            container.add(preview);
            panel.add(container);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - create the editor for the theme");
        }

        return panel;
    }

    /**
     * Sends notification to change what properties depend on.
     *
     * @param pro which property has been changed
     */
    @Override
    protected void onPropertyChanged(Property pro) {
        try {
            // The config is cast to EntitlementsTheme, so this editor works only with that theme
            // type.
            EntitlementsTheme set = (EntitlementsTheme) getConfig();
            // Editing a background replaces the foreground of the same rows with one derived from
            // it; foreground and ON/OFF edits only trigger the repaint.
            if (pro.getName().equals("Even rows Background")) { //NO18N
                set.setEvenRowsForeground((Color) pro.getValue());
            }
            if (pro.getName().equals("Odd rows Background")) { //NO18N
                set.setOddRowsForeground((Color) pro.getValue());
            }
            // A null selector passes the cast, and only the repaint is skipped.
            ThemePreviewPane preview = (ThemePreviewPane) getThemeSelector();
            if (preview != null) {
                preview.repaintPreview();
            }
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - theme property changed");
        }
    }
}
