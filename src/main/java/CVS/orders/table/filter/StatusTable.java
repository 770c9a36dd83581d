/*
 * Shows the orders model as a read-only, unsorted Swing table. Each cell is colored by its entry's
 * state, and the two marker columns show buy or sell icons. The table uses a filter header taken
 * from FilterHeaderSettings and rebuilds it on the event thread whenever the header version
 * changes. Colors and icons apply only after applySettings has stored look settings. Column layout
 * is loaded from and saved to TableSettings through the model's DefaultOrdersTable.
 */
package CVS.orders.table.filter;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.ComponentsV2.model.TableSettings;
import CVS.IconLoader;
import CVS.workspace.FilterHeaderVersionListener;
import CVS.marketmaking.LookSettings;
import CVS.marketmaking.schedule.PriceSide;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.workspace.FilterHeaderSettings;
import app.filter.dialog.FilterTableHeader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * This table shows the orders data in the text format.
 */
class StatusTable extends SortableTable implements FilterHeaderVersionListener {

    /**
     * This private field holds a look settings.
     */
    private LookSettings settings;

    /**
     * This private field holds the icon of bid order.
     */
    private ImageIcon buyIcon;

    /**
     * This private field holds the icon of ask order.
     */
    private ImageIcon sellIcon;

    /**
     * This private field holds the table header.
     */
    private FilterTableHeader header;

    /**
     * Initializes an instance of status table.
     */
    public StatusTable(OrderTableModel model) {

        // The model supplies both the row data and the column model, so the column identifiers
        // here are those defined in DefaultOrdersTable.
        super(model, model.getColumns());

        // Failures while setting up the header are reported rather than thrown, so the table is
        // still created.
        try {

            // The header is replaced before reordering is turned off, so the setting applies to
            // the new filter header held in tableHeader.
            rebuildHeader();

            // Columns stay in fixed positions, which keeps each marker column next to the other
            // columns for its side.
            tableHeader.setReorderingAllowed(false);

            setSortEnabled(false);

            setRowSelectionAllowed(false);

        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - create the status table");
        }

    } // StatusTable

    /**
     * Release resources of this instance.
     */
    @Override
    public void dispose() {
        // This check makes a second call to dispose do nothing.
        if (isDisposed() == true) {
            return;
        }

        header.clear();

        FilterHeaderSettings.getInstance().removeFilterListener(this);

        super.dispose();

    } // dispose( )

    /**
     * Show whether a cell of a table is editable.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Every cell is read-only, whatever its row or column.
        return false;

    } // isCellEditable( )

    /**
     * Create a default rendered for the status table.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {

        // The renderer from the superclass is restyled for each cell, so every branch below sets
        // both colors and the icon, and no styling from an earlier cell is left behind.
        TableCellRenderer renderer = super.getCellRenderer(row, column);

        try {

            OrderTableModel model = (OrderTableModel)getModel();

            // The identifier, such as "OBT", is compared with the identifiers defined in
            // DefaultOrdersTable.
            String id = model.columnIdentifier(column);

            OrderEntry order = model.getOrder(row);

            LookSettings settings = this.settings;

            // Without look settings, the renderer is returned without any changes.
            if (settings != null) {
                Color bg;
                Color fg;

                OrderStatus state = order.getState();

                // Stopped, completed, failed and suspended states take priority over row striping.
                // A stopped entry uses the same "hbg"/"hfg" pair as the highlighted entry.
                if (state == OrderStatus.STOPPED) {
                    bg = settings.getColor("hbg");
                    fg = settings.getColor("hfg");
                } else if (state == OrderStatus.COMPLETED) {
                    bg = settings.getColor("cbg");
                    fg = settings.getColor("cfg");
                } else if (state == OrderStatus.FAILED) {
                    bg = settings.getColor("fbg");
                    fg = settings.getColor("ffg");
                } else if (state == OrderStatus.SUSPENDED) {
                    bg = settings.getColor("pbg");
                    fg = settings.getColor("pfg");
                } else {

                    // For any other state, the row is highlighted when findOrder returns this
                    // exact instance. Otherwise rows alternate: rows 0 and 2 use "ebg", rows 1 and
                    // 3 use "obg".
                    if (model.findOrder(order.getOrder()) == order) {
                        bg = settings.getColor("hbg");
                        fg = settings.getColor("hfg");
                    } else if ((row % 2) == 0) {
                        bg = settings.getColor("ebg");
                        fg = settings.getColor("efg");
                    } else {
                        bg = settings.getColor("obg");
                        fg = settings.getColor("ofg");
                    } // if( )

                } // if( )

                if (renderer instanceof Component) {

                    Component component = (Component)renderer;

                    component.setBackground(bg);
                    component.setForeground(fg);

                } // if( )

                // The icon is reset to null so that cells outside the marker columns, and marker
                // cells without a label, show no icon.
                ImageIcon icon = null;

                if (id.equals("OBT")) {
                    
                    // A bid label that is not null marks an active bid order; when it is null, the
                    // cell stays empty.
                    if (order.getLabel(PriceSide.BID) != null) {

                        // The icon is loaded only once, when the first marker cell that needs it
                        // is drawn, and then reused.
                        if (buyIcon == null) {
                            buyIcon = IconLoader.loadIcon("oe buy order");
                        }

                        icon = buyIcon;

                    } // if( )

                } else if (id.equals("OAT")) {
                    if (order.getLabel(PriceSide.ASK) != null) {

                        if (sellIcon == null) {
                            sellIcon = IconLoader.loadIcon("oe sell order");
                        }

                        icon = sellIcon;

                    } // if( )
                }

                if (renderer instanceof JLabel) {
                    ((JLabel)renderer).setIcon(icon);
                }

            } // if( )

        } catch (Throwable error) {
            // After an error, the renderer is still returned, possibly with only part of its
            // styling applied.
            ErrorReporter.report(error, this.getClass(), "MM - get renderer for table cell");
        }

        return renderer;

    } // getCellRenderer( )

    /**
     * Set symbol to LookSettings attribute, which uses for rendering colors of table.
     */
    public void applySettings(LookSettings settings) {

        // The stored settings are read on every call to getCellRenderer; setting them turns on
        // state coloring.
        this.settings = settings;

        setGridColor(settings.getColor("grid"));
        // Row height is the font size plus 5 pixels; for example, size 12 gives rows 17 pixels
        // high.
        setRowHeight(settings.getFontSize() + 5);

        // The plain default font, scaled to the configured size, is used for both the cells and
        // the header.
        Font font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), settings.getFontSize());

        setFont(font);
        getTableHeader().setFont(font);

    } // applySettings( )

    /**
     * Set the settings for table columns.
     */
    public void updateTableSettings(TableSettings settings, OrderTableModel model) {

        try {

            DefaultOrdersTable table = model.getColumns();

            // DefaultOrdersTable extends ManagedColumnModel, so this check only screens out a null
            // column model.
            if (table instanceof ManagedColumnModel) {
                ((ManagedColumnModel) table).loadSettings(settings);
            }

        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - orders table - update table settings");
        }

    } // updateTableSettings( )

    /**
     * Save the settings for table columns.
     */
    public void saveTableSettings(TableSettings settings, OrderTableModel model) {

        try {

            DefaultOrdersTable table = model.getColumns();

            if (table instanceof ManagedColumnModel) {
                ((ManagedColumnModel) table).saveSettings(settings);
            }

        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - orders table - save table the settings");
        }

    } // saveTableSettings( )

    /**
     * Rebuild the filter table header.
     */
    private void rebuildHeader() {

        if (header != null) {
            header.clear();
        }

        OrderTableModel model = (OrderTableModel)getModel();

        // The new header is tied to the model's store and gets this table twice, once as the table
        // and once as the last argument.
        header = FilterHeaderSettings.getInstance().installTableHeader(this, model.getStore(), this);

        setTableHeader(header);

        // The header takes the table's current font; applySettings sets it again when the look
        // changes.
        header.setFont(getFont());

        // If the table is already inside a scroll pane, it is removed and added back so the scroll
        // pane picks up the new header. During construction there is no such ancestor, so this
        // step is skipped.
        JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);

        if (scrollPane != null) {
            
            scrollPane.remove(this);
            scrollPane.setViewportView(this);
            scrollPane.revalidate();
            
        } // if( )

    } // rebuildHeader( )

    /**
     * Perform actions after the type of table header changes.
     */
    @Override
    public void filterTableHeaderVersionChanged() {

        // Version changes can arrive on another thread, so the call posts itself again and the
        // header is rebuilt only on the event thread.
        if (ThreadSupport.isOnEventThread() == false) {
            ThreadSupport.invokeLater(StatusTable.this::filterTableHeaderVersionChanged);
            
        } else {
            rebuildHeader();
        }

    } // filterTableHeaderVersionChanged( )

} // StatusTable
