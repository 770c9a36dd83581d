/*
 * Read-only JTable for the theme preview. The constructor fixes column sizes and installs one
 * AccountCellRenderer, made from the preview panel's module config, on every column.
 * refreshAppearance re-reads the default font and the border color setting so theme edits show.
 */
package CVS.account.ui;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.util.ErrorReporter;
import CVS.themes.ModuleConfig;
import CVS.properties.Property;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

class ThemePreviewTable extends JTable {

    private AccountCellRenderer renderer;
    final AccountPreviewPanel previewPanel;

    public ThemePreviewTable(AccountPreviewPanel previewPanel, Object[][] rowData, Object[] columnChunks) {
        super(rowData, columnChunks);

        this.previewPanel = previewPanel;

        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        for (int i = 0; i < getColumnCount(); i++) {
            getColumnModel().getColumn(i).setResizable(false);
        }

        renderer = new AccountCellRenderer(previewPanel.getConfig());
        // Iterates columnChunks rather than getColumnCount; the two match because the model was
        // built from the same array.
        for (int i = 0; i < columnChunks.length; i++) {
            TableColumn column = getColumnModel().getColumn(i);
            column.setCellRenderer(renderer);
        }

        setRowSelectionAllowed(false);
        getTableHeader().setReorderingAllowed(false);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Uses the plain default font, or Arial 12 if that lookup fails.
     *
     * @return default or fallback font.
     */
    @Override
    public Font getFont() {
        Font defaultFont;
        try {
            defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        } catch (Throwable th) {
            // Swing can call getFont at any time during layout and painting, so a failed lookup
            // falls back to Arial 12 instead of throwing.
            defaultFont = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0f, FontStyle.STYLE_PLAIN);
        }
        return defaultFont;
    }

    public void applyGridColor() {
        ModuleConfig moduleConfig = previewPanel.getConfig();
        try {
            Property gridSetting = moduleConfig.getSetting("border color");
            // A missing border color setting or a value that is not a Color throws here and is
            // reported, which leaves the previous grid color in place.
            setGridColor((Color) gridSetting.getValue());
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "AI - Theme Preview - Set grid color");
        }
    }

    public void refreshAppearance() {
        Font font = getFont();
        applyGridColor();
        getTableHeader().setFont(font);

        // Row height equals the font's line height, the same figure AccountThemeEditor multiplies
        // by five to size the preview.
        setRowHeight(getFontMetrics(font).getHeight());
    }
}
