/*
 * Read-only, unsorted table of log entries that stripes rows with theme colours, shows a buy or
 * sell icon in the OT column and hands the MSG column to a MessageRenderer. Its header comes from
 * FilterHeaderSettings and is rebuilt on the event thread whenever the filter header version
 * changes. Row striping and icons start only after applyTheme, since getCellRenderer returns the
 * plain renderer while no theme is set. Column layout is loaded and saved through the model's
 * ManagedColumnModel.
 */
package CVS.logs.view;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.ComponentsV2.model.TableSettings;
import CVS.IconLoader;
import CVS.order.Side;
import CVS.marketmaking.LookSettings;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import app.filter.dialog.FilterTableHeader;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

class LogsTable extends SortableTable implements FilterHeaderVersionListener {
    private LookSettings theme;

    private MessageRenderer messageRenderer;

    private ImageIcon buyIcon, sellIcon;

    private FilterTableHeader header;

    public LogsTable(OrderTableModel model) {
        super(model, model.getColumns());
        try {
            /*
             * Поправляем таблицу с учетом структуры
             */
            rebuildHeader();
            // The filter header replaces the default header first; then column dragging, sorting
            // and row selection are turned off.
            tableHeader.setReorderingAllowed(false);
            setSortEnabled(false);
            setRowSelectionAllowed(false);
            /*
             * Создаем прорисовщик сообщений
             */
            messageRenderer = new MessageRenderer(theme);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - create the status table");
        }
    }

    @Override
    public void dispose() {
        if (isDisposed())
            return;

        // Releases the renderer, clears the header and stops receiving header version changes
        // before the base table is disposed.
        messageRenderer.destroy();
        header.clear();
        FilterHeaderSettings.getInstance().removeFilterListener(this);
        super.dispose();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // JTable calls getTableCellRendererComponent on the returned renderer right after this, so
        // the colours and icon set here are what get painted for this cell.
        TableCellRenderer render = super.getCellRenderer(row, column);
        try {
            OrderTableModel model = (OrderTableModel)getModel();
	    	String name = model.getColumnIdentifier(column);
	    	LogEntry entry = model.getEvent(row);
//			 - колонка с текстом для нас или нет?
			if (name == "MSG" && messageRenderer != null) {
				render = messageRenderer;
			}
            LookSettings theme = this.theme;
            if (theme == null)
                return render;
//			 будем отрисовывать строку - красить ее и рисовать иконку при надобности
			if (render instanceof Component) {
			    Color bg, fg;
			    // Rows 0, 2, 4 take the ebg/efg colours and rows 1, 3, 5 take obg/ofg; the message
			    // renderer paints plain text in its panel foreground, so it follows this stripe
			    // too.
			    if (row % 2 == 0) {
			        bg = theme.getColor("ebg");
			        fg = theme.getColor("efg");
			    } else {
			        bg = theme.getColor("obg");
			        fg = theme.getColor("ofg");
			    }

				if (render instanceof Component) {
                    Component component = (Component) render;
                    component.setBackground(bg);
				    component.setForeground(fg);
				}
			    /*
			     * Здесь стоит обработать иконку
			     */
			    ImageIcon icon = null;
			    // Icons are loaded on first need and cached in the fields; any other side or
			    // column leaves icon null.
			    if (name.equals("OT") && entry != null) {
			        if (entry.getSide() == Side.BUY) {
			            if (buyIcon == null) {
			                buyIcon = IconLoader.loadIcon("oe buy order");
			            }
			            icon = buyIcon;
			        } else if (entry.getSide() == Side.SELL) {
			            if (sellIcon == null) {
			                sellIcon = IconLoader.loadIcon("oe sell order");
			            }
			            icon = sellIcon;
			        }
			    }
				// Setting the icon even when it is null clears an icon left by an earlier cell,
				// since the same label renders many cells.
				if (render instanceof JLabel) {
                    JLabel label = (JLabel) render;
                    label.setIcon(icon);
				}
			}
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - get renderer for table cell");
        }
        return render;
    }

    public void applyTheme(LookSettings settings) {
        try {
            theme = settings;

            setGridColor(settings.getColor("grid"));
            messageRenderer.applyTheme(settings);
            /* Выставляем нужный размер шрифта и строки */
            int size = settings.getFontSize();
            Font font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), size);
            setFont(font);
            messageRenderer.setFont(font);
            // Row height follows the font with a floor: size 12 gives 20, size 18 gives 23.
            setRowHeight(Math.max(20, size + 5));
            getTableHeader().setFont(font);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - logs table - update the settings");
        }
    }

    public void applyTableSettings(TableSettings settings, OrderTableModel model) {
        try {
            LogsTableDefaults model1 = model.getColumns();
            if (model1 instanceof ManagedColumnModel) {
                ((ManagedColumnModel)model1).loadSettings(settings);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - logs table - update table settings");
        }
    }

    public void saveTableSettings(TableSettings settings, OrderTableModel model) {
        try {
            LogsTableDefaults model1 = model.getColumns();
            if (model1 instanceof ManagedColumnModel) {
                ((ManagedColumnModel)model1).saveSettings(settings);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - logs table - save table the settings");
        }
    }

    private void rebuildHeader() {
        if (header != null)
            header.clear();
        OrderTableModel model = (OrderTableModel)getModel();
        header = FilterHeaderSettings.getInstance().createTableHeader(this, model.getColumnDefinitions(), this);
        setTableHeader(header);
        header.setFont(getFont());
        // When the table already sits in a scroll pane, removing it and setting it as the viewport
        // view again makes the pane take up the new header, because JTable installs its header
        // into the enclosing scroll pane when it is added.
        Container parent = SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if (parent != null) {
            parent.remove(this);
            ((JScrollPane) parent).setViewportView(this);
            parent.revalidate();
        }
    }

    @Override
    public void filterTableHeaderVersionChanged() {
        // Rebuilding touches Swing components, so calls from other threads are re-posted to the
        // event thread.
        if (ThreadSupport.isOnEventThread()) {
            rebuildHeader();
        } else {
            ThreadSupport.invokeLater(this::filterTableHeaderVersionChanged);
        }
    }
}
