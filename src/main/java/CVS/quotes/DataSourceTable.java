/*
 * Swing table for a DataSourceModel that uses one shared editor and renderer for every cell, tints
 * rows by trading mode, and gets the lists of available sources from an EntryIndex. Tooltips are
 * worked out off the event thread: mouse events only record the hovered cell in a TooltipThread,
 * which later calls setTooltipForCell, and setToolTipText hands the text back to the event thread.
 * A BUTTON3 click opens a menu of every source offered for the clicked row. dispose stops the
 * thread, removes the mouse listeners and drops the provider, after which provider lookups return
 * null.
 */
package CVS.quotes;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Exchange;
import CVS.contract.TradingMode;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class DataSourceTable
    extends JTable
    implements MouseListener, MouseMotionListener
{
    /**
     * Creates a new DataSourceTable object.
     */
    public DataSourceTable(final DataSourcePanel owner, final DataSourceModel model, final EntryIndex container)
    {
        super(model);

        this.owner = owner;
        this.dataProvider = container;
        // Column reordering is turned off, so view column indexes match the model indexes used
        // throughout.
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);
        this.cellEditor = new ExchangeCellEditor(owner);
        this.cellRenderer = new DataSourceCellRenderer2(owner);
        pitColor = new Color(204, 255, 204);
        electronicColor = new Color(255, 255, 204);
        continuousColor = new Color(255, 204, 255);
        plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Whatever style the default font has, both a plain and a bold font end up available.
        if(plainFont.isBold())
        {
            boldFont = plainFont;
            plainFont = FontFactory.deriveFontByStyle(boldFont,FontStyle.STYLE_PLAIN);
        } else
        {
            boldFont = FontFactory.deriveFontByStyle(plainFont, FontStyle.STYLE_BOLD);
        }
        getTableHeader().setFont(plainFont);
        final FontMetrics fontMetrics = getFontMetrics(plainFont);
        // Rows are five pixels taller than the font's line height.
        setRowHeight(fontMetrics.getHeight() + 5);
        // The thread starts here and runs until dispose marks it finished.
        tooltipThread = new TooltipThread(this);
        tooltipThread.start();
        if(model.showsProviderColumn())
        {
            final TableColumn c = getColumnModel().getColumn(0);
            // The name column is set to eight times the width of the letter W.
            c.setPreferredWidth(fontMetrics.stringWidth("W") * 8);
        }
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void dispose()
    {
        // Repeated calls do nothing.
        if(disposed)
        {
            return;
        } else
        {
            disposed = true;
            tooltipThread.markFinished();
            removeMouseListener(this);
            removeMouseMotionListener(this);
            dataProvider = null;
            return;
        }
    }

    public TableCellEditor getCellEditor(int row, int col)
    { return cellEditor; }

    public TableCellRenderer getCellRenderer(int row, int col)
    { return cellRenderer; }

    public Color getRowColor(int row, int col)
    {
        // The colour depends only on the row's trading mode. A row with no mode, or a mode other
        // than the three listed, uses the table background.
        return getTypeColor(((DataSourceModel)getModel()).getType(row));
    }

    public Color getTypeColor(TradingMode pt)
    {
        if(pt == TradingMode.PIT_TRADED)
            return pitColor;
        if(pt == TradingMode.ELECTRONIC)
            return electronicColor;
        if(pt == TradingMode.CONTINUOUS)
            return continuousColor;
        return getBackground();
    }

    public Color getNormalColor(int row, int col)
    { return Color.BLACK; }

    public Color getDisabledColor(int row, int col)
    { return Color.GRAY; }

    public Color getErrorColor(int row, int col)
    { return Color.RED; }

    public Font getBoldFont(int row, int col)
    { return boldFont; }

    public Font getPlainFont(int row, int col)
    { return plainFont; }

    public ObjectListView getCellValues(int row, int col)
    {
        final DataSourceModel dm = (DataSourceModel)getModel();
        final Exchange source = dm.getSource(row);
        final TradingMode type = dm.getType(row);
        final ContractType product = dm.getProduct(col);
        final DataSetType dataType = dm.getDataType(col);
        // dataProvider is read once into a local because dispose sets the field to null.
        final EntryIndex container = dataProvider;
        if(container == null)
            return null;
        else
            return container.lookupFields(source, type, product, dataType);
    }

    public DataSource2 getDefaultValue(int row, int col)
    {
        final DataSourceModel dm = (DataSourceModel)getModel();
        final Exchange source = dm.getSource(row);
        final TradingMode type = dm.getType(row);
        // Returns the route OrderRouter finds for the cell's product, data type, exchange and
        // mode. Tooltips use it when a cell holds no source.
        return OrderRouter.findRoute(dm.getProduct(col), dm.getDataType(col), source, type);
    }

    public ObjectList collectValues(int row)
    {
        final EntryIndex container = dataProvider;
        if(container == null)
            return null;
        final DataSourceModel dm = (DataSourceModel)getModel();
        final Exchange source = dm.getSource(row);
        final TradingMode type = dm.getType(row);
        final DataSetType dataTypes[] = dm.getDataTypes();
        final ContractType products[] = dm.getProducts();
        // Builds a new list of the distinct sources offered for any product and data type of the
        // row, in first-seen order with data type as the outer loop. Lookups that return null are
        // skipped. mouseClicked releases the list after use.
        final ObjectList uniqueSources = new ObjectList();
        for(int i = 0;i < dataTypes.length;i++)
            for(int j = 0;j < products.length;j++)
            {
                final ObjectListView v = container.lookupFields(source, type, products[j], dataTypes[i]);
                if(v == null)
                    continue;
                for(int k = 0;k < v.size();k++)
                {
                    final DataSource2 ds = (DataSource2)v.get(k);
                    if(uniqueSources.indexOf(ds) < 0)
                        uniqueSources.add(ds);
                }

            }

        return uniqueSources;
    }

    public void refreshProvider()
    {
        final EntryIndex container = dataProvider;
        if(container == null)
        {
            return;
        } else
        {
            // Reloads the provider unless the table has been disposed.
            container.load();
            return;
        }
    }

    public void mouseClicked(MouseEvent mouseevent)
    {
        // Clicks with any button other than BUTTON3 are ignored.
        if(mouseevent.getButton() != MouseEvent.BUTTON3)
            return;
        final Point p = mouseevent.getPoint();
        final int rowindex = rowAtPoint(p);
        final String title = null;
        final DataSourceModel dm = (DataSourceModel)getModel();
        String scope = title;
        // With a name column, the row's name from column 0 is passed to the menu. Otherwise null
        // is passed.
        if(dm.showsProviderColumn())
        {
            scope = dm.getValueAt(rowindex, 0).toString();
        }
        final ObjectList values = collectValues(rowindex);
        final RowContextMenu menu = new RowContextMenu(this, scope, rowindex, values);
        menu.show(this, p.x, p.y);
        // The list built by collectValues is released once the menu has been shown.
        values.release();
    }

    public void mousePressed(MouseEvent mouseevent)
    {
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
    }

    public void mouseDragged(MouseEvent mouseevent)
    {
    }

    public void mouseEntered(MouseEvent mousevent)
    {
        updateTooltip(mousevent.getPoint());
    }

    public void mouseExited(MouseEvent mouseevent)
    {
        clearTooltip();
    }

    public void mouseMoved(MouseEvent mouseevent)
    {
        updateTooltip(mouseevent.getPoint());
    }

    private void updateTooltip(Point point)
    {
        // This only records the hovered cell; the tooltip thread applies the change later.
        // rowAtPoint and columnAtPoint return -1 outside the table's cells.
        final int row = rowAtPoint(point);
        final int col = columnAtPoint(point);
        tooltipThread.setTarget(row, col);
    }

    private void clearTooltip()
    {
        tooltipThread.clearTarget();
    }

    final void setTooltipForCell(int row, int col)
    {
        String tip = null;
        // Called from the tooltip thread. Column 0 shows the exchange description. Other columns
        // show the stored source, or the default route when the cell is empty. A negative row or
        // column, or no value, leaves tip null, which removes the tooltip.
        if(row >= 0 && col >= 0)
            if(col == 0)
            {
                final DataSourceModel dm = (DataSourceModel)getModel();
                final Exchange source = dm.getSource(row);
                dm.getType(row);
                if(source != null)
                {
                    final StringBuffer buffer = new StringBuffer();
                    buffer.append(source.getDescription());
                    tip = buffer.toString();
                }
            } else
            {
                DataSource2 current = (DataSource2)getModel().getValueAt(row, col);
                if(current == null)
                    current = getDefaultValue(row, col);
                tip = current != null ? current.toString() : null;
            }
        setToolTipText(tip);
    }

    public void setToolTipText(String text)
    {
        // A call from another thread is re-posted through ShowTooltipTask, which calls this method
        // again. On the event thread the call reaches the JTable implementation.
        if(!SwingUtils.isOnEventThread())
            SwingUtils.invokeLater(new ShowTooltipTask(this, text));
        else
            super.setToolTipText(text);
    }

    public Point getToolTipLocation(MouseEvent mouseevent)
    {
        final Point p = mouseevent.getPoint();
        // Places the tooltip 25 pixels below the pointer.
        return new Point(p.x, p.y + 25);
    }

    private void setRowValue(int row, DataSource2 ds)
    {
        final DataSourceModel dm = (DataSourceModel)getModel();
        for(int j = 0;j < dm.getColumnCount();j++)
        {
            if(j == 0 && dm.showsProviderColumn())
                continue;
            dm.setValueAt(ds, row, j);
        }
        dm.fireTableRowsUpdated(row, row);
    }

    private ExchangeCellEditor cellEditor;
    private DataSourceCellRenderer2 cellRenderer;
    private Color pitColor;
    private Color electronicColor;
    private Color continuousColor;
    private Font plainFont;
    private Font boldFont;
    /**
     * dispose sets this to null, and each method that reads it checks for null.
     */
    private EntryIndex dataProvider;
    private boolean disposed;
    private TooltipThread tooltipThread;
    final DataSourcePanel owner;
}
