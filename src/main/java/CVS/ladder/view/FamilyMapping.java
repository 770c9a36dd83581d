package CVS.ladder.view;

import CVS.IconLoader;
import CVS.ComponentsV2.FontFactory;
import CVS.enlt.RefreshCallback;
import CVS.i18n.Translations;
import CVS.workspace.AbstractContentPane;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Header renderer of the depth of market table. Plain columns show their title; the two order
 * columns show a state widget that picks how orders are drawn (the view: 0 collapsed, 1 icons,
 * 2 short labels, 3 detailed labels). A collapsed column shows an indicator that expands it again
 * to its last view (its levels) and width. Header listeners are told when a view changes.
 */
public class FamilyMapping extends JComponent implements TableCellRenderer {

    /** Width of a collapsed order column. */
    private static final int COLLAPSED_WIDTH = 16;

    final AbstractContentPane pane;

    /** The depth table whose header this renders. */
    final JTable depthTable;

    /** Hold the width each order column had at its last non-zero view. */
    final TableColumn bidOrdersColumn = new TableColumn();
    final TableColumn askOrdersColumn = new TableColumn();

    private final TableColumnSizer bidSizer;
    private final TableColumnSizer askSizer;
    private final Vector headerListeners = new Vector();

    private final int baseFontSize;
    private int fontSize;
    private boolean cancelButtonVisible;

    /** The column being rendered. */
    private String columnId = "";
    private TableColumnSizer columnSizer;

    public FamilyMapping(AbstractContentPane pane, JTable table) {
        super();
        this.pane = pane;
        this.depthTable = Objects.requireNonNull(table);

        baseFontSize = FontFactory.getInstance().resolveDefaultSize();
        fontSize = baseFontSize;

        bidSizer = new TableColumnSizer(this);
        askSizer = new TableColumnSizer(this);
        bidSizer.addChangeListener((oldView, newView) -> viewChanged(true, oldView, newView));
        askSizer.addChangeListener((oldView, newView) -> viewChanged(false, oldView, newView));
        bidOrdersColumn.setPreferredWidth(getWidthFor((byte) 1));
        askOrdersColumn.setPreferredWidth(getWidthFor((byte) 1));

        JTableHeader header = table.getTableHeader();
        if (header != null) {
            HeaderMouseHandler handler = new HeaderMouseHandler();
            header.addMouseListener(handler);
            header.addMouseMotionListener(handler);
        }
    }

    // ----- header listeners

    /** A listener added takes the current views at once, as it takes each change after. */
    public void addHeaderListener(RefreshCallback listener) {
        if (listener != null && !headerListeners.contains(listener)) {
            headerListeners.add(listener);
            listener.refresh();
        }
    }

    public void removeHeaderListener(RefreshCallback listener) {
        headerListeners.remove(listener);
    }

    private void fireViewChanged() {
        Object[] ls = headerListeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((RefreshCallback) ls[i]).refresh();
    }

    /**
     * A collapse keeps the width the column had, so the indicator restores it; every change is
     * passed on to the header listeners.
     */
    private void viewChanged(boolean bid, byte oldView, byte newView) {
        if (newView == 0 && oldView != 0) {
            TableColumn live = findColumn(bid ? "bidOrders" : "askOrders");
            if (live != null && live.getWidth() > COLLAPSED_WIDTH)
                (bid ? bidOrdersColumn : askOrdersColumn).setPreferredWidth(live.getWidth());
        }
        JTableHeader header = depthTable.getTableHeader();
        if (header != null)
            header.repaint();
        fireViewChanged();
    }

    // ----- views and levels

    public byte getBidView() {
        return bidSizer.getState();
    }

    public void setBidView(byte view) {
        bidSizer.setState(view);
    }

    public byte getAskView() {
        return askSizer.getState();
    }

    public void setAskView(byte view) {
        askSizer.setState(view);
    }

    /** The view a collapsed bid column expands to. */
    public byte getBidLevels() {
        return bidSizer.getStateValue();
    }

    public byte getAskLevels() {
        return askSizer.getStateValue();
    }

    /** Sets the view the bid column expands to, and the width it expands to. */
    public void setBidLevels(byte levels, int width) {
        bidSizer.setStateValue(levels);
        bidOrdersColumn.setPreferredWidth(width);
    }

    public void setAskLevels(byte levels, int width) {
        askSizer.setStateValue(levels);
        askOrdersColumn.setPreferredWidth(width);
    }

    /** The width of the bid column at its levels: the live width while shown, else the kept one. */
    public int getBidMinWidth() {
        return minWidth(getBidView(), "bidOrders", bidOrdersColumn);
    }

    public int getAskMinWidth() {
        return minWidth(getAskView(), "askOrders", askOrdersColumn);
    }

    private int minWidth(byte view, String id, TableColumn kept) {
        TableColumn live = findColumn(id);
        if (view != 0 && live != null)
            return live.getWidth();
        return kept.getPreferredWidth();
    }

    /** The label mode of the bid order cells: their view. */
    public byte getBidSource() {
        return getBidView();
    }

    public byte getAskSource() {
        return getAskView();
    }

    // ----- widths

    /**
     * The width of an order column for a view, at the default font 16, 32, 100 and 180 pixels for
     * views 0 to 3, grown with the font size and by the cancel button when it is shown.
     */
    public int getWidthFor(byte levels) {
        if (levels <= 0)
            return COLLAPSED_WIDTH;

        int base;
        switch (levels) {
            case 1: base = 32; break;
            case 2: base = 100; break;
            case 3: base = 180; break;
            default: base = 80; break;
        }
        int width = Math.round(base * (float) fontSize / Math.max(1, baseFontSize));
        if (cancelButtonVisible) {
            Icon icon = IconLoader.loadIcon("Cancel Order");
            if (icon != null)
                width += icon.getIconWidth() + 2;
        }
        return width;
    }

    int getColumnWidth(byte state) {
        return getWidthFor(state);
    }

    public void setFontSize(int size) {
        if (size > 0)
            fontSize = size;
        JTableHeader header = depthTable.getTableHeader();
        if (header != null)
            header.repaint();
    }

    public void setCancelButtonVisible(boolean visible) {
        cancelButtonVisible = visible;
    }

    // ----- titles

    /** The translated title of a column key; unknown keys are returned as they are. */
    public String getLabel(String field) {
        if (field == null)
            return "";
        switch (field) {
            case "bid": return Translations.getMessage("TableHeaders", "id_bid");
            case "ask": return Translations.getMessage("TableHeaders", "id_ask");
            case "bidSize": return Translations.getMessage("TableHeaders", "id_bid_size");
            case "askSize": return Translations.getMessage("TableHeaders", "id_ask_size");
            case "cumulativeBid": return Translations.getMessage("TableHeaders", "id_cumulative_bid");
            case "cumulativeAsk": return Translations.getMessage("TableHeaders", "id_cumulative_ask");
            case "bidOrders": return Translations.getMessage("TableHeaders", "id_bid_orders");
            case "askOrders": return Translations.getMessage("TableHeaders", "id_ask_orders");
            case "bidPL":
            case "askPL": return Translations.getMessage("TableHeaders", "id_offset_pl");
            default: return field;
        }
    }

    /** The text the header shows for a column. */
    public String getDisplayValue(String columnName) {
        return getLabel(columnName);
    }

    // ----- rendering

    private TableColumnSizer sizerFor(String id) {
        TableColumnSizer sizer = null;
        if ("bidOrders".equals(id))
            sizer = bidSizer;
        else if ("askOrders".equals(id))
            sizer = askSizer;

        if (sizer != null) {
            if (sizer.getState() == 0)
                sizer.enableIndicator();
            else
                sizer.disableIndicator();
        }
        return sizer;
    }

    private TableColumn findColumn(String id) {
        for (int i = 0; i < depthTable.getColumnModel().getColumnCount(); i++) {
            TableColumn column = depthTable.getColumnModel().getColumn(i);
            if (id.equals(column.getHeaderValue()))
                return column;
        }
        return null;
    }

    @Override
    public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                            boolean hasFocus, int row, int column) {
        columnId = value == null ? "" : value.toString();
        columnSizer = sizerFor(columnId);
        if (table != null && table.getTableHeader() != null) {
            setFont(table.getTableHeader().getFont());
            setForeground(table.getTableHeader().getForeground());
            setBackground(table.getTableHeader().getBackground());
        }
        setToolTipText(getLabel(columnId));
        return this;
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : UIManager.getFont("TableHeader.font"));
        int height = Math.max(fm.getHeight(), 13) + 6;
        return new Dimension(fm.stringWidth(getLabel(columnId)) + 8, height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

        if (columnSizer != null) {
            columnSizer.paint(g);
        } else {
            String text = getLabel(columnId);
            FontMetrics fm = g.getFontMetrics(getFont());
            g.setFont(getFont());
            g.setColor(getForeground());
            int x = Math.max(2, (getWidth() - fm.stringWidth(text)) / 2);
            int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
            g.drawString(text, x, y);
        }

        Border border = UIManager.getBorder("TableHeader.cellBorder");
        if (border != null)
            border.paintBorder(this, g, 0, 0, getWidth(), getHeight());
    }

    /** Hands clicks and moves over an order column header to its state widget. */
    private final class HeaderMouseHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            JTableHeader header = depthTable.getTableHeader();
            int column = header.columnAtPoint(e.getPoint());
            if (column < 0)
                return;
            TableColumnSizer sizer = sizerFor(String.valueOf(depthTable.getColumnModel().getColumn(column).getHeaderValue()));
            if (sizer == null)
                return;
            Rectangle r = header.getHeaderRect(column);
            sizer.adjustColumnWidth(e.getX() - r.x, e.getY() - r.y, column);
            header.repaint();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            JTableHeader header = depthTable.getTableHeader();
            int column = header.columnAtPoint(e.getPoint());
            Rectangle r = column < 0 ? null : header.getHeaderRect(column);
            String id = column < 0 ? "" : String.valueOf(depthTable.getColumnModel().getColumn(column).getHeaderValue());
            bidSizer.setPosition(r != null && "bidOrders".equals(id) ? e.getX() - r.x : -1, r != null ? e.getY() - r.y : -1);
            askSizer.setPosition(r != null && "askOrders".equals(id) ? e.getX() - r.x : -1, r != null ? e.getY() - r.y : -1);
            header.repaint();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            bidSizer.setPosition(-1, -1);
            askSizer.setPosition(-1, -1);
            depthTable.getTableHeader().repaint();
        }
    }
}
