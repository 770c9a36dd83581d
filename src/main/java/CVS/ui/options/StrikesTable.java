package CVS.ui.options;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.FeatureGate;
import CVS.alarms.AlarmManager;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.OptionType;
import CVS.options.chain.OrderEntryCellRenderer;
import CVS.orderentry3.ClampedPopup;
import CVS.quotes.QuoteModel;
import CVS.test.InstanceMonitor;
import CVS.text.CellGrid;
import CVS.uds.ui.DragAndDropAdapter;
import CVS.uds.ui.DragSource2;
import CVS.uds.ui.UdsBuilder;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;

/**
 * The middle table of an options view: one row per strike, the call columns left of the strike
 * column and the put columns right of it. The columns come from the shared strike column model of
 * the tables manager.
 */
public class StrikesTable extends ScrollTrackingTable implements DragSource2, RowHighlightListener, Refreshable,
        PopupOwner, CellGrid {

    /**
     * Guards the swapping of settings and the font application.
     */
    private final Object lock = new Object();

    private AbstractContentPane frameHost;
    private QuoteListener context;
    final StrikesTableModel model;
    final OptionsView view;
    private ViewBroadcaster linker;
    private UdsBuilder orderContext;
    private TableProperties settings;

    private DragAndDropAdapter dragAdapter;
    private CellRenderer cellRenderer;
    private SparklineRenderer minichartLayout;
    private OrderEntryCellRenderer tooltipManager;
    ClampedPopup tooltipWindow;

    private StrikesActionHandler actionHandler;
    private StrikePopupHandler popupHandler;
    private StrikesPopupMenu strikeMenu;
    private MouseAdapter mouseHandler;
    private ContractField contractSource;

    private int highlightedRow = -1;
    private boolean highlightSuppressed;
    private boolean tradedStrikes;

    public StrikesTable(AbstractContentPane frameHost, QuoteListener context, StrikesTableModel model, OptionsView view,
            ViewBroadcaster linker, UdsBuilder orderContext) {
        super(model);
        InstanceMonitor.getInstance().onInstanceCreated(this.getClass());
        this.frameHost = frameHost;
        this.context = context;
        this.model = model;
        this.view = view;
        this.linker = linker;
        this.orderContext = orderContext;

        setAutoCreateColumnsFromModel(false);
        setColumnModel(model.getColumnModel());

        cellRenderer = new CellRenderer(this, this);
        minichartLayout = new SparklineRenderer();
        minichartLayout.setBoundsHeight(getRowHeight());

        // The order-entry renderer and its tooltip exist only with an active account.
        if (FeatureGate.hasActiveAccount()) {
            tooltipManager = new OrderEntryCellRenderer();
            tooltipManager.setModel(model::getCell);
            SwingUtilities.invokeLater(new ViewInitListener(this));
        }

        dragAdapter = new DragAndDropAdapter(orderContext, this);

        actionHandler = new StrikesActionHandler(this, AlarmManager.getInstance());
        popupHandler = new StrikePopupHandler(this, AlarmManager.getInstance(), actionHandler);
        strikeMenu = new StrikesPopupMenu(this);
        strikeMenu.addActionListener(new MenuActionListener(this));

        mouseHandler = new StrikesMouseHandler(this);
        addMouseListener(mouseHandler);

        setSettings(view.getSettings().getProperties());
    }

    /**
     * The columns are the strike column model's, shared by the tabs' tables: the table never makes
     * plain columns of its own from the model. A structure change could reach it while it is built
     * (the model's first, sent from the event thread when the model is made on a loading thread),
     * before auto-creation is off, and the columns made then went into the shared model.
     */
    @Override
    public void createDefaultColumnsFromModel() {
    }

    @Override
    protected void finalize() throws Throwable {
        InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
        super.finalize();
    }

    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        removeMouseListener(mouseHandler);
        popupHandler.release();
        actionHandler.release();
        dragAdapter.release();
        minichartLayout.dispose();
        synchronized (lock) {
            if (settings != null) {
                settings.removeListener(this);
            }
        }
        frameHost = null;
        context = null;
        linker = null;
        orderContext = null;
        contractSource = null;
        super.dispose();
    }

    /* settings */

    /**
     * The listener is moved from the previous properties to the new ones, then the settings are
     * applied.
     */
    public void setSettings(TableProperties prefs) {
        synchronized (lock) {
            if (settings != null) {
                settings.removeListener(this);
            }
            settings = prefs;
            prefs.addListener(this);
        }
        reloadSettings();
    }

    public TableProperties getSettings() {
        synchronized (lock) {
            return settings;
        }
    }

    /**
     * Reads the grid color, the traded-strikes coloring and the font from the settings.
     */
    public void reloadSettings() {
        TableProperties prefs = getSettings();
        if (prefs == null) {
            return;
        }
        setGridColor(prefs.getColor("Table Grid Color"));
        tradedStrikes = prefs.getBoolean("Color_Traded_Strikes");
        model.readTradeSizeSetting(prefs);
        model.readEstimationSetting(prefs);
        repaint();
    }

    @Override
    public void onDataChanged() {
        reloadSettings();
    }

    /**
     * Rebuilds the strike columns for the shown sides: calls left, puts right.
     */
    public void refreshStrikes(boolean showPuts, boolean showCalls) {
        TableProperties prefs = getSettings();
        TablesManager manager = model.getDataModel();
        if (prefs == null || manager == null) {
            return;
        }
        prefs.setBoolean("Show_Puts", showPuts);
        prefs.setBoolean("Show_Calls", showCalls);
        manager.getStateStore().rebuildColumns(prefs, orderContext, manager.getGreeksView());
        model.fireTableStructureChanged();
        updateMinichart();
    }

    /**
     * Repaints every row, for example after the greeks or positions changed.
     */
    public void refreshRows() {
        if (model.getRowCount() == 0) {
            return;
        }
        model.fireTableChanged(new TableModelEvent(model, 0, model.getRowCount() - 1));
    }

    /* fonts */

    @Override
    public int getFontSize() {
        Font font = getFont();
        return font == null ? 0 : font.getSize();
    }

    /**
     * Applies the font at the given size to the rows and the header, and sizes the rows to it.
     */
    public void setStrikesFont(Font font, int size) {
        if (font == null) {
            return;
        }
        synchronized (lock) {
            Font rowFont = FontFactory.deriveFontBySize(font, size);
            setFont(rowFont);
            getTableHeader().setFont(FontFactory.deriveFontByStyle(rowFont, FontStyle.STYLE_PLAIN));
            setRowHeight(size + 5);
            minichartLayout.setBoundsHeight(getRowHeight());
        }
    }

    /**
     * Applies the font at its own size.
     */
    public void applyFont4(Font font) {
        if (font != null) {
            setStrikesFont(font, font.getSize());
        }
    }

    @Override
    public void setRowHeight(int rowHeight) {
        int insets = 0;
        TableProperties prefs = settings;
        if (prefs != null) {
            insets = prefs.getInsetsValue();
        }
        super.setRowHeight(rowHeight + insets);
    }

    private void updateMinichart() {
        int column = model.indexOfColumnInSide(OptionColumn.VOLATILITY_MINICHART_COLUMN, false);
        if (column < 0) {
            column = model.indexOfColumnInSide(OptionColumn.VOLATILITY_MINICHART_COLUMN, true);
        }
        if (column < 0) {
            return;
        }
        int width = getColumnModel().getColumn(column).getWidth();
        // Half the column width, less one, gives the point count.
        minichartLayout.setVisiblePoints(Math.max(0, (width - 1) >> 1));
    }

    /* rendering state */

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return cellRenderer;
    }

    public SparklineRenderer getMinichartLayout() {
        return minichartLayout;
    }

    public OrderEntryCellRenderer getTooltipManager() {
        return tooltipManager;
    }

    /**
     * The row highlighted through the view broadcaster, -1 when none.
     */
    public int getHighlightedRow() {
        return highlightedRow;
    }

    public boolean isHighlightSuppressed() {
        return highlightSuppressed;
    }

    public void setHighlightSuppressed(boolean suppressed) {
        highlightSuppressed = suppressed;
        repaint();
    }

    public boolean isTradedStrikes() {
        return tradedStrikes;
    }

    @Override
    public void onRowHighlighted(int row) {
        highlightedRow = row;
        repaint();
    }

    @Override
    public void onRefresh() {
        highlightedRow = -1;
        repaint();
    }

    /* selection */

    public void setContractSource(ContractField field) {
        contractSource = field;
    }

    public ContractField getContractSource() {
        return contractSource;
    }

    public UdsBuilder getOrderContext() {
        return orderContext;
    }

    /**
     * The side of the selected column: calls left of the strike column, puts right of it, and ""
     * on the strike column or with no selection.
     */
    public String getSelectedSide() {
        int column = getSelectedColumn();
        int strikeColumn = model.indexOfColumn(OptionColumn.STRIKE_COLUMN);
        if (column < 0 || strikeColumn < 0 || column == strikeColumn) {
            return "";
        }
        return column < strikeColumn ? OptionType.CALL.toString() : OptionType.PUT.toString();
    }

    /**
     * The quote of the selected row on the call or put side.
     */
    final QuoteModel getSelectedQuote(boolean call) {
        int row = getSelectedRow();
        if (row < 0) {
            return null;
        }
        return model.getOrder(model.getStrikeAt(row), !call);
    }

    /* menus */

    @Override
    public OptionColumn columnAt(Point p) {
        int column = getColumnModel().getColumnIndexAtX(p.x);
        if (column < 0) {
            return null;
        }
        return model.getColumn(column).getKind();
    }

    @Override
    public QuoteModel cellAt(Point p) {
        int row = rowAtPoint(p);
        int column = columnAtPoint(p);
        if (row < 0 || column < 0) {
            return null;
        }
        return model.getQuoteAt(row, column);
    }

    @Override
    public void showMenu(JPopupMenu menu) {
        menu.setFont(getFont());
    }

    /**
     * A right click on the strike column opens the strike menu; elsewhere it opens the quote menu
     * of the clicked side.
     */
    final void showPopup(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        if (row < 0) {
            return;
        }
        setRowSelectionInterval(row, row);
        if (columnAt(e.getPoint()) == OptionColumn.STRIKE_COLUMN) {
            strikeMenu.menu.show(this, e.getX(), e.getY());
        } else {
            popupHandler.showPopup(e);
        }
    }

    /**
     * The chart items of the strike menu open the chart of the selected row's call or put.
     */
    final void openChart(String command, boolean call) {
        actionHandler.onChange(command, getSelectedQuote(call), OptionColumn.STRIKE_COLUMN);
    }

    /**
     * Commands of the strike menu; any other command is a sort command.
     */
    @Override
    protected void handleSortAction(String command) {
        try {
            if (command.equals("Call Monetary Value")) {
                actionHandler.onChange("Show Monetary Value", getSelectedQuote(true), OptionColumn.STRIKE_COLUMN);
            } else if (command.equals("Put Monetary Value")) {
                actionHandler.onChange("Show Monetary Value", getSelectedQuote(false), OptionColumn.STRIKE_COLUMN);
            } else if (command.equals("Call Contract details")) {
                actionHandler.onChange("Contract Details", getSelectedQuote(true), OptionColumn.STRIKE_COLUMN);
            } else if (command.equals("Put Contract details")) {
                actionHandler.onChange("Contract Details", getSelectedQuote(false), OptionColumn.STRIKE_COLUMN);
            } else if (command.equals("Call Request Quote")) {
                actionHandler.onChange("Request Quote", getSelectedQuote(true), OptionColumn.STRIKE_COLUMN);
            } else if (command.equals("Put Request Quote")) {
                actionHandler.onChange("Request Quote", getSelectedQuote(false), OptionColumn.STRIKE_COLUMN);
            } else if (command.equals("Call Time & Sales")) {
                actionHandler.onChange("Time & Sales", getSelectedQuote(true), OptionColumn.STRIKE_COLUMN);
            } else if (command.equals("Put Time & Sales")) {
                actionHandler.onChange("Time & Sales", getSelectedQuote(false), OptionColumn.STRIKE_COLUMN);
            } else if (command.equals("id_build_uds")) {
                actionHandler.onChange("Strategy Builder", getSelectedQuote(true), OptionColumn.STRIKE_COLUMN);
            } else {
                super.handleSortAction(command);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - strikes menu command " + command);
        }
    }

    /**
     * Registers the column move manager on this table's header.
     */
    public void attachHeader(StrikeColumnMoveManager manager) {
        manager.setSettings(getSettings());
        manager.attach(getTableHeader());
    }

    /* drag source */

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public Contract findContract(MouseEvent evt) {
        try {
            QuoteModel quote = cellAt(evt.getPoint());
            return quote == null ? null : quote.getUnderlying();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "AO - strikes table determine contract at mouse position");
            return null;
        }
    }

    /* cell grid */

    @Override
    public char getChar(int row, int column) {
        QuoteModel quote = row < 0 || column < 0 ? null : model.getQuoteAt(row, column);
        return quote == null ? ' ' : quote.getFormatChar();
    }

    @Override
    public boolean isOccupied(int row, int column) {
        if (row < 0 || column < 0 || row >= model.getRowCount() || column >= model.getColumnCount()) {
            return false;
        }
        try {
            QuoteModel quote = model.getQuoteAt(row, column);
            TablesManager manager = model.getDataModel();
            return quote != null && manager != null && manager.isColumnValid(quote, model.getColumn(column).getKind());
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Strikes table - is price rendered for cell");
            return false;
        }
    }

    @Override
    public Contract getCell(int row, int column) {
        QuoteModel quote = row < 0 || column < 0 ? null : model.getQuoteAt(row, column);
        return quote == null ? null : quote.getUnderlying();
    }

    /**
     * Routes the strikes table's right clicks to its menus.
     */
    static final class StrikesMouseHandler extends MouseAdapter {
        final StrikesTable table;

        StrikesMouseHandler(StrikesTable table) {
            this.table = table;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e)) {
                table.showPopup(e);
            }
        }
    }
}
