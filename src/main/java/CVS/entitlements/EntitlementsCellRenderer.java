/*
 * Styles entitlement table cells by row parity, selection and the settings' column font size. Each
 * call first lets the default renderer fill in the label, then overrides its colors from the
 * settings, or with the theme selection colors for the selected row. It then refreshes the cached
 * fonts and chooses bold or plain. Errors are reported and the label is still returned.
 */
package CVS.entitlements;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Supplementary renderer to support Account Entitlements.
 */
class EntitlementsCellRenderer extends DefaultTableCellRenderer {

    private SettingsTableModel owner;
    private AccountEntitlementsSettings settings;
    /**
     * Cached fonts, rebuilt by updateFonts only when the default family or the configured size no
     * longer matches.
     */
    private Font plainFont;
    private Font boldFont;

    /**
     * Instantiates the new instance of cell renderer.
     *
     * @param owner owning model
     * @param settings settings used for styling
     */
    public EntitlementsCellRenderer(SettingsTableModel owner, AccountEntitlementsSettings settings) {
        super();
        this.owner = owner;
        this.settings = settings;
        updateFonts();
    }

    /**
     * After this, the settings lookups in the render method fail inside its try block and are
     * reported, so cells keep only the default styling.
     */
    public void clearReferences() {
        owner = null;
        settings = null;
    }

    /**
     * Gets settings used for styling.
     * @return settings
     */
    public AccountEntitlementsSettings getSettings() {
        return this.settings;
    }

    /**
     * Returns component with provided style (font and background/foreground colors).
     *
     * @param table
     * @param value
     * @param isSelected
     * @param hasFocus
     * @param row
     * @param column
     * @return styled component
     */
    @Override
    public synchronized Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        DefaultTableCellRenderer label = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        try {
            // Rows are zero-based: row 0 takes the "Even" colors and row 1 the "Odd" ones.
            if ((row % 2) != 0) {
                label.setBackground(settings.getColor("Odd Background")); //NO18N
                label.setForeground(settings.getColor("Odd Foreground")); //NO18N
            } else {
                label.setBackground(settings.getColor("Even Background")); //NO18N
                label.setForeground(settings.getColor("Even Foreground")); //NO18N
            }
            int selRow = table.getSelectedRow();

            // Only the table's first selected row counts here, not the isSelected flag, so in a
            // multi-row selection the other rows keep their parity colors.
            boolean selected = (selRow >= 0) && (selRow == row);
            if (selected) {
                label.setBackground(ThemeColors.SELECTION_BG);
                label.setForeground(ThemeColors.TEXT_COLOR);
            }
            updateFonts();
            if (selected) {
                label.setFont(boldFont);
            } else {
                // Unselected cells are bold too while the settings report locked columns.
                if (settings.isColumnsLocked()) {
                    label.setFont(boldFont);
                } else {
                    label.setFont(plainFont);
                }
            }
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - get cell renderer");
        }
        return label;
    }

    private void updateFonts() {
        Font rubber = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // The plain font is replaced when the default family changes and is then resized; for
        // example a 12-point default with a column size of 14 is derived to 14.
        if ((plainFont == null) || !rubber.getFamily().equals(plainFont.getFamily())) {
            plainFont = rubber;
        }
        if (plainFont.getSize() != settings.getColumnsSize()) {
            plainFont = FontFactory.deriveFontBySize(plainFont, settings.getColumnsSize());
        }
        // The bold font is fetched once and afterwards only resized, so a later change of default
        // family does not reach it.
        if (this.boldFont == null) {
            boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        }
        if (boldFont.getSize() != settings.getColumnsSize()) {
            boldFont = FontFactory.deriveFontBySize(boldFont, settings.getColumnsSize());
        }
    }
}
