/*
 * Table cell renderer that passes each value through HeadlineText.applyFontSize with the cell
 * font's size and can put a pin or unpin icon on a cell. One instance draws many cells, so the
 * icon is cleared on every call. It is set again only for the Categories column on rows other than
 * the last, or for the Headline column when headlinePinned is on. Which icon appears depends on
 * the pinned field, so a caller must set that before each cell is drawn.
 */
package CVS.news.ui;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.IconLoader;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Version of default table cell renderer that can display a pin icon, see setHeadlinePinned()
 */
class PinnedCellRenderer extends DefaultTableCellRenderer {

    private Font font = null;
    private boolean pinned = false; // true if the headline is pinned
    private boolean headlinePinned = false; // true if the headline column shows the pin icon too

    public PinnedCellRenderer() {
        // The cell font starts as the plain default font at 12 points; getCellFont falls back to
        // the component font only when this is null.
        this.font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 12.0f);
    }

    public void dispose() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value != null) {
            String valueStr = value.toString();
            int fontSize = getCellFont().getSize();
            value = HeadlineText.applyFontSize(valueStr, fontSize);
        }

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        TableModel model = table.getModel();
        String cellheader = model.getColumnName(column);

        setIcon(null);
        int lastRow = model.getRowCount() - 1;
        // Column names are compared with the literal texts "Categories" and "Headline", not with
        // localized messages. Example: with 4 headlines the model has 5 rows, and row 4, the empty
        // one, gets no icon.
        if (cellheader.contentEquals("Categories") && row < lastRow) // the last row is the extra empty row
        {
            setIcon(this.isPinned() ? unpinIcon() : pinIcon());
        }

        if (cellheader.contentEquals("Headline") && headlinePinned) {
            setIcon(this.isPinned() ? unpinIcon() : pinIcon());
        }

        setFont(getCellFont());

        return this;
    }

    public static Icon pinIcon() {
        return IconLoader.loadIcon("Pin News");
    }

    public static Icon unpinIcon() {
        return IconLoader.loadIcon("Unpin News");
    }

    public static int pinIconWidth() {
        // HeadlinesTable2 uses this width to tell whether a click landed on the icon.
        return pinIcon().getIconWidth();
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setCellFont(Font font) {

        this.font = font;

        super.setFont(font);
    }

    public Font getCellFont() {

        // The fallback font is cached on first use, so later component font changes do not reach
        // getCellFont.
        if (font == null) font = this.getFont();

        return font;
    }

    public void setHeadlinePinned(boolean headlinePinned) {
        this.headlinePinned = headlinePinned;
    }
}
