/*
 * Shows one side of an option chain, calls or puts, as a Swing table whose columns, fonts, colours
 * and renderers all come from a shared TableProperties object. setSettings registers the table as
 * a listener and runs applySettings on the event thread; applySettings then rebuilds the column
 * list, fonts, row height and the volatility minichart. Mouse clicks go through handleClick in a
 * fixed order: the selection-checkbox columns first, then copy popups, then one-click order
 * placement on bid/ask/last, then the order-entry popup, and last row highlighting. Column drags
 * and resizes are written back into the settings. The table also acts as a drag source and builds
 * spreadsheet formulas for the clipboard. The settings swap, font changes and column rescaling are
 * serialised on lock.
 */
package CVS.ui.options;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractTransferable;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.tablecells.LabelCell;
import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.alarms.AlarmManager;
import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dde.DdePriceServer;
import CVS.excel.ExcelLinker;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.order.StopTrigger;
import CVS.properties.PropertyContainer;
import CVS.quotes.QuoteModel;
import CVS.tabs.KeyBindings;
import CVS.test.InstanceMonitor;
import CVS.text.CellGrid;
import CVS.whatif.WhatIfController;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry3.ClampedPopup;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalItem;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.options.chain.OrderEntryCellRenderer;
import CVS.order.tooltip.TooltipSettings;
import app.order.text.OrderStatusHelper;
import CVS.uds.ui.DragAndDropAdapter;
import CVS.uds.ui.UdsBuilder;
import CVS.uds.ui.DragSource2;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.action.Action2;
import CVS.G.greeks.OptionGreeks;
import CVS.workspace.AbstractContentPane;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Besides showing quotes, the table serves as a drag source, a row-highlight and refresh listener,
 * a popup owner and a character grid over its rows.
 */
public class OptionsTable extends ScrollTrackingTable implements DragSource2, RowHighlightListener, Refreshable,
        PopupOwner, CellGrid {

    /**
     * Guards the settings reference and the font and column-width updates that read it, so a
     * settings swap cannot interleave with them.
     */
    private Object lock = new Object();
    private AbstractContentPane popupHandler;

    private OrderEntryCellRenderer priceRenderer;
    ClampedPopup bidAskRenderer;
    TooltipHandler headerRenderer5;
    GraphicalItem orderEntryRenderer;
    OptionsTableModel model;
    OptionsView tableContext;
    private DragAndDropAdapter actionHandler;
    private TableProperties settings;
    /**
     * Index of the highlighted row, or -1 for none. Left clicks toggle it, onRowHighlighted sets
     * it from outside, and sorting or a refresh clears it.
     */
    private int selectedRow = -1;
    private ViewBroadcaster selectionHandler;
    protected SparklineRenderer volumeMinichart;
    /**
     * Both trackers are added to the row and column selection models in the constructor and
     * removed again in dispose.
     */
    private SelectionIndexTracker rowSelectionListener;
    private SelectionIndexTracker columnSelectionListener;
    private CopyPopupHandler contextMenu;
    private ModelActionHandler clickMenu;

    private AlarmManager priceFormatter;
    /**
     * Last seen value of "Color_Traded_Strikes". updateColumns compares it with the fresh value,
     * so model colours are reset only when the option goes from on to off.
     */
    private boolean colorTradedStrikes;
    private NewsController mouseHandler;

    /**
     * Renderer returned for every cell unless the highlight wrapper below is chosen in
     * getCellRenderer.
     */
    private final ColorizingCellRenderer defaultRenderer;
    /**
     * Wraps defaultRenderer for bid, ask and last cells when the trading size is visible and drawn
     * in the SEPARATOR style. Its border follows the grid colour and its width follows the font.
     */
    private final LabelCell highlightRenderer;

    /**
     * The order of steps matters. The renderers and the minichart are built before setSettings,
     * because setSettings may run applySettings at once, and that method uses them.
     */
    public OptionsTable(AbstractContentPane contentPane, OptionsTableModel model, OptionsView tableContext,
            ViewBroadcaster selectionHandler, UdsBuilder holidayRules) {
        super(model);
        InstanceMonitor.getInstance().onInstanceCreated(this.getClass());
        this.popupHandler = contentPane;
        this.model = model;
        this.tableContext = tableContext;
        this.selectionHandler = selectionHandler;

        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        
        defaultRenderer = new ColorizingCellRenderer(this, this);
        highlightRenderer = new LabelCell(this);

        volumeMinichart = new SparklineRenderer();
        // Starts at the current row height; applyFont resizes it again whenever the row height
        // changes.
        volumeMinichart.setBoundsHeight(getRowHeight());

        actionHandler = new DragAndDropAdapter(holidayRules, this);
        setOptionsFont(model.getChain().getSettings().getFont());
        setColumnModel(model.getColumnModel());
        setSettings(model.getChain().getSettings().getProperties());

        // Read once through getSettings, which returns a clone, so later changes reach this field
        // only through updateColumns.
        colorTradedStrikes = getSettings().getBoolean("Color_Traded_Strikes");
        priceFormatter = AlarmManager.getInstance();

        mouseHandler = new NewsController(this, contentPane);
        addMouseListener(mouseHandler);

        headerRenderer5 = new TooltipHandler(this);

        // The order-entry renderer, the graphical order item and mouse-motion tracking exist only
        // with an active account, so priceRenderer and orderEntryRenderer stay null otherwise.
        if (FeatureGate.hasActiveAccount()) {
            priceRenderer = new OrderEntryCellRenderer();
            SwingUtils.invokeLater(new TableInitListener(this));

            // The renderer reads cells lazily through the model's getCell, so it always sees
            // current model contents.
            priceRenderer.setModel(model::getCell);
            orderEntryRenderer = new GraphicalOrder(new ColorSettings(), new TooltipSettings());
            addMouseMotionListener(mouseHandler);
        }

        rowSelectionListener = new SelectionIndexTracker();
        columnSelectionListener = new SelectionIndexTracker();
        // A failure here is reported rather than thrown, so the table is still built without
        // selection tracking.
        try {
            getSelectionModel().addListSelectionListener(rowSelectionListener);
            getColumnModel().getSelectionModel().addListSelectionListener(columnSelectionListener);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "register selection observers");
        }

        // Replaces JTable's F2 binding, which starts cell editing, with an action key that has
        // nothing bound to it.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F2"), "none");

        // clickMenu must exist before contextMenu, which takes it as a collaborator.
        clickMenu = new ModelActionHandler(this, priceFormatter);
        contextMenu = new CopyPopupHandler(this, priceFormatter, clickMenu);

        KeyBindings kb = new KeyBindings();
        // Ctrl+C is bound only while the table itself has focus, and it routes to the clipboard
        // copy listener.
        kb.bind(this, "Copy to clipboard", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false),
                JComponent.WHEN_FOCUSED, new CopyActionListener2(this));
    }

    @Override
    protected void finalize() throws Throwable{
        InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
        super.finalize();
    }

    @Override
    public void dispose() {
        contextMenu.release();
        clickMenu.release();
        actionHandler.release();

        volumeMinichart.dispose();
        try {
            getSelectionModel().removeListSelectionListener(rowSelectionListener);
            getColumnModel().getSelectionModel().removeListSelectionListener(columnSelectionListener);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "unregister selection observers");
        }

        settings.removeListener(this);
        removeMouseListener(mouseHandler);
        mouseHandler.release();
        highlightRenderer.dispose();
        super.dispose();
    }

    /**
     * Runs applySettings directly on the event thread; from any other thread it queues a
     * RefreshListener, because applySettings touches Swing components.
     */
    public void enableMultiSelect() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new RefreshListener(this));
        } else {
            applySettings();
        }
    }

    /**
     * Pushes every visual setting into the model and the table, and expects to run on the event
     * thread. The theme and greek settings go to the model first, then the columns are rebuilt.
     * The font is applied after the columns so that rescaling sees the new list, and the highlight
     * width is set last, from the final font metrics.
     */
    final void applySettings() {
        model.getPopupHandler().applyTheme(settings);
        model.applyGreekSettings(settings);
        ((JLabel) getTableHeader().getDefaultRenderer())
                .setHorizontalAlignment(settings.getAlignment("Alignment_For_Prices"));
        updateColumns();
        Color cellColor = settings.getColor("Table Grid Color");
        setGridColor(cellColor);
        highlightRenderer.setBorderColor(cellColor);
        Font effectiveFont = FontUtils.getEffectiveFont(settings.getViewHelper());
        // applyFont also sets the row height from this size, so the row height follows the
        // effective font rather than the font passed to the constructor.
        applyFont(effectiveFont, effectiveFont.getSize());
        updateVolumeMinichart();
        model.applyBidAskSettings(settings);
        model.applyEstimationSettings(settings);
        // Width comes from the metrics of the new font times the number of characters allocated to
        // trading size.
        highlightRenderer.setColumnWidth(getFontMetrics(effectiveFont), settings.getTradingSizeAllocatedCharacters());
        repaint();
    }

    /**
     * Builds the column list for the current side from settings and hands it to the model. The
     * lists are copied into new Vectors first, so inserts and removals here do not change the
     * vectors the settings returned.
     */
    private void updateColumns() {

        Vector calls = new Vector(settings.getCallsColumns());
        Vector puts = new Vector(settings.getCallsColumnsForDisplay());

        // Side hidden: a strike column is added if missing, and a selection checkbox column goes
        // in front when a selection view is active. For example, calls [BID, ASK] become
        // [STRIKE(70), BID, ASK], then [SELECT_CALL(20), STRIKE, BID, ASK].
        if (!settings.getBoolean("Show_Side")) {

            // always show strike column
            ItemRef c = null;
            for (int i = 0; i < calls.size(); i++) {
                ItemRef tmp = (ItemRef) calls.elementAt(i);
                if (tmp.getParent() == OptionColumn.STRIKE_COLUMN) {
                    c = tmp;
                    break;
                }
            }
            if (c == null) {
                calls.insertElementAt(new ItemRef(OptionColumn.STRIKE_COLUMN, 70), 0);
            }

            // insert side selection checkbox
            boolean controlsEnabled = false;
            UdsBuilder otc = tableContext.getSettings().getTableView();
            WhatIfController timesquarerView = tableContext.getSettings().getGreeksView();

            // Either source is enough: an active table view or a ready greeks view turns on the
            // checkbox columns.
            if (otc != null && otc.isActive()) {
                controlsEnabled = true;
            } else if (timesquarerView != null && timesquarerView.isReady()) {
                controlsEnabled = true;
            }

            if (controlsEnabled) {
                // Checks the head of the list so that running updateColumns again does not stack a
                // second checkbox column.
                if (((ItemRef) calls.firstElement()).getParent() != OptionColumn.SELECT_CALL_COLUMN) {
                    calls.insertElementAt(new ItemRef("C", OptionColumn.SELECT_CALL_COLUMN, 20), 0);
                }
            }

            c = null;
            for (int i = 0; i < puts.size(); i++) {
                ItemRef tmp = (ItemRef) puts.elementAt(i);
                if (tmp.getParent() == OptionColumn.STRIKE_COLUMN) {
                    c = tmp;
                    break;
                }
            }
            if (c == null) {
                puts.insertElementAt(new ItemRef(OptionColumn.STRIKE_COLUMN, 70), 0);
            }

            if (controlsEnabled) {
                if (((ItemRef) calls.firstElement()).getParent() != OptionColumn.SELECT_PUT_COLUMN) {
                    puts.insertElementAt(new ItemRef("P", OptionColumn.SELECT_PUT_COLUMN, 20), 0);
                }
            }

            boolean withChanges = this.getSettings().getBoolean("Color_Traded_Strikes");
            // Resets colours only when the cached value was true and the fresh one is false;
            // switching the option on needs no reset.
            if (colorTradedStrikes && colorTradedStrikes != withChanges) {
                model.resetColors();
            }
            colorTradedStrikes = withChanges;
            repaint();
        } else {
            for (int i = 0; i < calls.size(); i++) {
                ItemRef tmp = (ItemRef) calls.elementAt(i);
                if (tmp.getParent() == OptionColumn.STRIKE_COLUMN) {
                    calls.removeElementAt(i);
                    break;
                }
            }
            for (int i = 0; i < puts.size(); i++) {
                ItemRef tmp = (ItemRef) puts.elementAt(i);
                if (tmp.getParent() == OptionColumn.STRIKE_COLUMN) {
                    puts.removeElementAt(i);
                    break;
                }
            }
        }

        // Only the list that matches the model's side is applied; any other side value leaves the
        // model's columns as they were.
        if (model.getSide() == SeriesKind.Call) {
            model.setColumns(calls);
        } else if (model.getSide() == SeriesKind.Put) {
            model.setColumns(puts);
        }
        // Runs after setColumns because the minichart width depends on the new column layout.
        updateVolumeMinichart();
    }

    /**
     * Fires an update only while the side is hidden and the model has rows. For example, 10 rows
     * fire UPDATE for rows 0 to 9, limited to column 0. With no settings yet, nothing happens.
     */
    public void refreshRows() {
        if (settings == null) {
            return;
        } else if (settings.getBoolean("Show_Side")) {
            // always show side
        } else { // show all
            if (model == null || model.getRowCount() == 0) {
                return;
            }
            model.fireTableChanged(new TableModelEvent(model, 0, model.getRowCount() - 1, 0, TableModelEvent.UPDATE));
        }
    }

    public void setSettings(TableProperties prefs) {
        synchronized (lock) {
            // Detaches from the previous settings so that only one settings object calls back into
            // this table.
            if (settings != null) {
                settings.removeListener(this);
            }
            settings = prefs;
            prefs.addListener(this);
            // Applies the new settings at once on the event thread, or queues them otherwise.
            enableMultiSelect();
        }
    }

    public TableProperties getSettings() {
        synchronized (lock) {
            // Returns the result of clone() rather than the field, so callers' edits do not go
            // through to the table's settings.
            return (TableProperties) settings.clone();
        }
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // Model and view column indices match here (see convertColumnIndexToModel), so the view
        // column can be passed to the model directly.
        OptionColumn columnType = model.getColumnType(column);
        if ((columnType == OptionColumn.BID_COLUMN || columnType == OptionColumn.ASK_COLUMN || columnType == OptionColumn.LAST_COLUMN)) {
            boolean large = settings.getTradingSizeRendering() == TokenKind.SEPARATOR;
            if(settings.isTradingSizeVisible() && large) {
                highlightRenderer.setRenderer(defaultRenderer);
                return highlightRenderer;
            }
        }        
        return defaultRenderer;
    }

    @Override
    public void setRowHeight(int rowHeight) {
        // Adds the settings' inset to every height. While settings is still null, which can happen
        // during construction, the inset is 0. For example, height 17 with inset 2 gives 19.
        int insets = 0;
        if (settings != null) {
            insets = settings.getInsetsValue();
        }
        super.setRowHeight(rowHeight + insets);
    }

    @Override
    public int getFontSize() {
        return model.getPopupHandler().getFontSize();
    }

    /**
     * The cell font is set on the model's styler first, and the table font is then taken back from
     * the styler, so the styler decides the final font. The header uses a plain-style version of
     * it.
     */
    public void applyFont(Font font, int fontSize) {
        synchronized (lock) {
            RowCellStyler handler = model.getPopupHandler();
            int oldFontSize = handler.getFontSize();
            handler.setCellFont(font, fontSize);
            Font rowFont = handler.getFont();
            setFont(rowFont);
            Font headerFont = FontFactory.deriveFontByStyle(rowFont, FontStyle.STYLE_PLAIN);
            getTableHeader().setFont(headerFont);
            // The oldFontSize > 0 guard keeps the first application, when there is no previous
            // size, from dividing by zero.
            if (oldFontSize > 0 && fontSize != oldFontSize) {
                scaleColumns((float) (fontSize / oldFontSize));
            }
            // Five pixels are added to the font size, and setRowHeight then adds the inset; the
            // minichart height is synced to the result.
            setRowHeight(fontSize + 5);
            volumeMinichart.setBoundsHeight(getRowHeight());
        }
    }

    /**
     * A null font is ignored. The font is forwarded only once the copy popup handler exists.
     */
    public void setOptionsFont(Font font) {
        if (font == null) {
            return;
        }
        if (contextMenu != null) {
            contextMenu.applyFont(font);
        }
    }

    /**
     * Reapplies the column widths stored in settings for the current side, then resizes the
     * minichart to fit its column.
     */
    private void scaleColumns(float scaleFactor) {
        synchronized (lock) {
            if (model.getSide() == SeriesKind.Call) {
                model.applyColumnWidths(settings.getCallsColumns());
            } else if (model.getSide() == SeriesKind.Put) {
                model.applyColumnWidths(settings.getCallsColumnsForDisplay());
            }
            updateVolumeMinichart();
        }
    }

    /**
     * Sizes the minichart from its column: one point per two pixels after a one-pixel margin,
     * drawn two pixels narrower than the column. For example, width 61 gives 30 points and bounds
     * of 59. Width 0 gives (-1)>>1 = -1, which is clamped to 0.
     */
    public void updateVolumeMinichart() {
        try {
            TableColumn volCol = this.getColumn(OptionColumn.VOLATILITY_MINICHART_COLUMN);
            if (volCol != null) {
                int visiblePoints = (volCol.getWidth() - 1) >> 1;
                if (visiblePoints < 0) {
                    visiblePoints = 0;
                }
                volumeMinichart.setBoundsWidth(volCol.getWidth() - 2);
                volumeMinichart.setVisiblePoints(visiblePoints);
                model.updateVolatility(visiblePoints);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
        super.columnMoved(e);
        int fromIndex = e.getFromIndex();
        int toIndex = e.getToIndex();
        if (fromIndex != toIndex) {
            Vector callsColumns = settings.getCallsColumns();
            Vector putsColumns = settings.getCallsColumnsForDisplay();
            // Side hidden: the stored lists lack the strike column the view shows, so it is added
            // first to keep view indices aligned with list indices.
            if (!settings.getBoolean("Show_Side")) {
                // always show the strike column
                ItemRef c = null;
                for (int i = 0; i < callsColumns.size(); i++) {
                    ItemRef tmp = (ItemRef) callsColumns.elementAt(i);
                    if (tmp.getParent() == OptionColumn.STRIKE_COLUMN) {
                        c = tmp;
                    }
                }
                if (c == null) {
                    ItemRef col = new ItemRef(OptionColumn.STRIKE_COLUMN, 70);
                    // The same ItemRef instance is placed at the front of both the calls and
                    // the puts vectors.
                    callsColumns.add(0, col);
                    putsColumns.add(0, col);
                }
                // On the puts side the stored puts order runs mirrored to the view. For example,
                // with 8 columns a move from 1 to 2 swaps puts entries 6 and 5.
                int columnCount = model.getColumnCount();
                ItemRef col = (ItemRef) callsColumns.elementAt(fromIndex);
                callsColumns.setElementAt((ItemRef) callsColumns.elementAt(toIndex), fromIndex);
                callsColumns.setElementAt(col, toIndex);
                int putFromIndex = fromIndex;
                int putToIndex = toIndex;
                if (model.getSide() == SeriesKind.Put) {
                    putFromIndex = (columnCount - putFromIndex) - 1;
                    putToIndex = (columnCount - putToIndex) - 1;
                }
                col = (ItemRef) putsColumns.elementAt(putFromIndex);
                putsColumns.setElementAt((ItemRef) putsColumns.elementAt(putToIndex), putFromIndex);
                putsColumns.setElementAt(col, putToIndex);
                // This path returns before settings.notifyOthers, which therefore runs only when
                // the side is shown or the indices are equal.
                return;
            } else {

                for (int i = 0; i < callsColumns.size(); i++) {
                    ItemRef tmp = (ItemRef) callsColumns.elementAt(i);
                    if (tmp.getParent() == OptionColumn.STRIKE_COLUMN) {
                        callsColumns.removeElementAt(i);
                        break;
                    }
                }
                for (int i = 0; i < putsColumns.size(); i++) {
                    ItemRef tmp = (ItemRef) putsColumns.elementAt(i);
                    if (tmp.getParent() == OptionColumn.STRIKE_COLUMN) {
                        putsColumns.removeElementAt(i);
                        break;
                    }
                }
                if(model.getSide() == SeriesKind.Put && settings.getBoolean("Show_Side") && settings.getBoolean("Mirror Columns Calls and Puts")) {
                    // Mirrors against the view's column count. For example, with 6 columns a move
                    // from 0 to 1 becomes a swap of 5 and 4.
                    int numberOfColumns = getColumnCount();                 
                     fromIndex = (numberOfColumns - fromIndex) - 1;
                     toIndex = (numberOfColumns - toIndex) - 1;
                }
                ItemRef col = (ItemRef) callsColumns.elementAt(fromIndex);
                callsColumns.setElementAt((ItemRef) callsColumns.elementAt(toIndex), fromIndex);
                callsColumns.setElementAt(col, toIndex);

                col = (ItemRef) putsColumns.elementAt(fromIndex);
                putsColumns.setElementAt((ItemRef) putsColumns.elementAt(toIndex), fromIndex);
                putsColumns.setElementAt(col, toIndex);
            }
        }
        settings.notifyOthers(this);
    }

    @Override
    public int convertColumnIndexToModel(int viewColumnIndex) {
        return viewColumnIndex;
    }

    @Override
    public int convertColumnIndexToView(int modelColumnIndex) {
        return modelColumnIndex;
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
        super.columnMarginChanged(e);
        if (tableHeader != null) {
            TableColumn changing = tableHeader.getResizingColumn();
            if (changing != null) {
                ItemRef cs = (ItemRef) changing.getHeaderValue();
                settings.setColumnWidth(this, model.getSide(), cs.getParent(), changing.getWidth());
            }
        }
    }

    /**
     * Handles clicks in stages; each stage either returns or falls through to the next. First come
     * the selection checkboxes for the table view, then those for the greeks view, then the
     * multi-select copy popup. After that the row and column are selected, orders are placed from
     * price columns, the order-entry popup is shown, and finally the highlight is toggled or the
     * default popup shown.
     */
    void handleClick(MouseEvent e) {
        // handle selection of contracts through the select-call and select-put columns
        try {
            UdsBuilder otc = tableContext.getSettings().getTableView();
            if (otc != null && otc.isActive()) {
                int row = rowAtPoint(e.getPoint());
                int col = columnAtPoint(e.getPoint());
                ItemRef spec = (ItemRef) model.getColumnModel().getColumn(col).getHeaderValue();
                if (spec != null) {
                    OptionColumn type = spec.getParent();
                    if (type == OptionColumn.SELECT_CALL_COLUMN || type == OptionColumn.SELECT_PUT_COLUMN) {
                        ContractCode strike = model.getStrikeByRow(row);
                        QuoteModel quote = model.getQuoteByStrike(strike);
                        Contract con = quote.getUnderlying();
                        // Left click passes the option contract to buy, right click to sell. The
                        // cell is then repainted so the checkbox shows the new state.
                        if (e.getButton() == MouseEvent.BUTTON1) {
                            otc.buy(con);
                        } else if (e.getButton() == MouseEvent.BUTTON3) {
                            otc.sell(con);
                        }
                        model.fireTableCellUpdated(row, col);
                        return;
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "AO: click in the options table table");
        }

        try {
            WhatIfController timesquarerView = tableContext.getSettings().getGreeksView();
            if (timesquarerView != null && timesquarerView.isReady()) {
                int row = rowAtPoint(e.getPoint());
                int col = columnAtPoint(e.getPoint());
                ItemRef spec = (ItemRef) model.getColumnModel().getColumn(col).getHeaderValue();
                if (spec != null) {
                    OptionColumn type = spec.getParent();
                    if (type == OptionColumn.SELECT_CALL_COLUMN || type == OptionColumn.SELECT_PUT_COLUMN) {
                        ContractCode strike = model.getStrikeByRow(row);
                        QuoteModel quote = model.getQuoteByStrike(strike);
                        Contract con = quote.getUnderlying();
                        // Same checkbox columns, but here a left click adds the contract as a
                        // position and a right click removes it.
                        if (e.getButton() == MouseEvent.BUTTON1) {
                            timesquarerView.addPosition(con);
                        } else if (e.getButton() == MouseEvent.BUTTON3) {
                            timesquarerView.removePosition(con);
                        }
                        model.fireTableCellUpdated(row, col);
                        return;
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "AO: click in the options table table");
        }

        // In multi-select mode only a right click does anything: it opens the copy popup.
        if (isMultiSelectEnabled()) {
            if (e.getButton() == MouseEvent.BUTTON3) {
                contextMenu.showCopyPopup(e);
            }
            return;
        }

        int row = rowAtPoint(e.getPoint());
        // A negative row means the click fell below the last row.
        if (row < 0) {
            return;
        }
        setRowSelectionInterval(row, row);

        int column = getColumnModel().getColumnIndexAtX(e.getX());
        if (column < 0) {
            return;
        }
        setColumnSelectionInterval(column, column);

        OptionColumn type = model.getColumnType(column);

        Boolean clickEnable = false;
        Boolean dblClickEnable = false;
        // Access to order features also requires access to the actual
        // quote in the corresponding quote row
        QuoteModel quote = model.getOptionQuote(row);
        // Order placement and the order popup need both a quote in this row and an active account;
        // otherwise the click goes on to the selection logic.
        if (quote != null && FeatureGate.hasActiveAccount()) {

            PropertyContainer localSettings = OrderEntrySettings.getInstance().getSettings();
            clickEnable = (Boolean) localSettings.getProperty("Place order by single-clicking").getValue();
            dblClickEnable = (Boolean) localSettings.getProperty("Place order by double-clicking").getValue();

            // Label used only in the order event text. For example, the middle button gives "2".
            String mouse;
            if (e.getButton() == MouseEvent.BUTTON1) {
                mouse = "leftClick";
            } else if (e.getButton() == MouseEvent.BUTTON3) {
                mouse = "rightClick";
            } else {
                mouse = String.valueOf(e.getButton());
            }
            OrderEntryAPI api = null;
            String side = model.getSide() == SeriesKind.Put ? "Put" : "Call";
            double strikeDouble = model.getStrikeByRow(rowAtPoint(e.getPoint())).getPrice();

            if (type == OptionColumn.LAST_COLUMN) {
                // Users without the paper-trading-plus feature get the upgrade dialog instead of
                // an order, but only when the click count matches an enabled click mode.
                if (!FeatureGate.isPaperTradingPlus()) {
                    if ((clickEnable && e.getClickCount() == 1) || (dblClickEnable && e.getClickCount() == 2)) {
                        FeatureGate.showUpgradeDialog();
                        return;
                    }
                }
                // Only left and right clicks can place orders from this column.
                if (e.getButton() != MouseEvent.BUTTON1 && e.getButton() != MouseEvent.BUTTON3) {
                    return;
                }

                int clickCount = e.getClickCount();
                boolean isClickEnableSatisfied = clickEnable.booleanValue() && clickCount == 1;
                boolean isDblClickEnableSatisfied = dblClickEnable.booleanValue() && clickCount == 2;

                // Takes the first of three quote fields that is not NaN, in the order shown.
                if (isClickEnableSatisfied || isDblClickEnableSatisfied) {
                    double price = quote.getValueFor("ls");
                    if (Double.isNaN(price)) {
                        price = quote.getValueFor("st");
                    }
                    if (Double.isNaN(price)) {
                        price = quote.getValueFor("ps");
                    }

                    Contract con = quote.getUnderlying();
                    api = OrderEntryAPI.getInstance();
                    // The default account is resolved from a request for this quote with the same
                    // trigger the order uses. The mouse button is passed on to the order factory.
                    AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(
                            new OrderRequest(quote, StopTrigger.ON_LAST));
                    MultiLegOrder order = OrderEntryFactory.buildOrder(account, StopTrigger.ON_LAST, e.getButton(),
                            con, price);
                    MessageView primaryMessage = account != null ? account.getDescriptor() : null;
                    // With no order built, nothing is submitted, but the click still ends here.
                    if (order != null) {
                        Action2 action = OrderActionFactory.createAction(account, order, new OrderEvent(primaryMessage,
                                "Options -> OptionsTable -> columnName: " + model.getColumnName(column)
                                        + ", columnType: " + side + ", strike: " + strikeDouble + ", mouse: " + mouse,
                                "user action", "Options"));
                        api.getSession().submit(action, null);
                    }
                    return;
                }
            } else if (type == OptionColumn.ORDER_ENTRY_COLUMN) {
                // Only a right click is handled in the order-entry column; other buttons fall
                // through to the selection logic below.
                try {
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        GraphicalItem cell = null;
                        boolean isPut = model.getSide() == SeriesKind.Put;
                        // Locates the graphical item under the mouse inside the cell. Any failure
                        // leaves cell null, and the popup then falls back to the contract.
                        try {
                            cell = model.getCell(row, getColumnModel().getColumnIndexAtX(e.getX())).findItemAt(
                                    columnRelativeX(e.getX()), rowRelativeY(e.getY()));
                        } catch (Throwable t) {
                        }

                        NetPosition netPosition = null;
                        ObjectList orders = new ObjectList();

                        // A position item yields the net position. An order item collects the
                        // orders in this cell from two sources: traded quotes that are pending or
                        // active, or pending, and adjusted prices that are pending or active.
                        if (cell instanceof GraphicalPosition) {
                            netPosition = model.getDerivedQuote(row, getColumnModel().getColumnIndexAtX(e.getX()));
                        } else if (cell instanceof GraphicalOrder) {
                            ObjectListView tradedQuotes = model.getTradedQuotes(row,
                                    getColumnModel().getColumnIndexAtX(e.getX()), isPut);
                            if (tradedQuotes != null) {
                                for (int i = 0; i < tradedQuotes.size(); i++) {
                                    CVSOrder tmp = (CVSOrder) tradedQuotes.get(i);
                                    if (OrderStatusHelper.isPendingOrActive(tmp)
                                            || OrderStatusHelper.isPending(tmp)) {
                                        orders.add(tmp);
                                    }
                                }
                            }

                            ObjectListView cancelledOrActedPriceQuotes = model.getAdjustedPrices(row,
                                    getColumnModel().getColumnIndexAtX(e.getX()));
                            if (cancelledOrActedPriceQuotes != null && cancelledOrActedPriceQuotes.size() > 0) {
                                for (int i = 0; i < cancelledOrActedPriceQuotes.size(); i++) {
                                    CVSOrder tmp = (CVSOrder) cancelledOrActedPriceQuotes.get(i);
                                    if (OrderStatusHelper.isPendingOrActive(tmp)) {
                                        orders.add(tmp);
                                    }
                                }
                            }
                        }

                        Contract strikeQuote = model.resolveContract(row,
                                getColumnModel().getColumnIndexAtX(e.getX()), model.getChain().getFutureKey(), isPut);

                        LifecycleObject order = strikeQuote;

                        // The popup target is chosen in this order: net position first, then the
                        // collected orders, then the contract at this cell.
                        if (netPosition != null) {
                            order = netPosition;
                        } else if (orders.size() > 0) {
                            order = orders.getView();
                        }
                        contextMenu.showOptionsPopup(e, order);
                        // Consumed so that other mouse listeners do not also react to this right
                        // click.
                        e.consume();
                        return;
                    }
                } catch (Throwable ex) {
                    ErrorReporter.report(ex, this.getClass());
                }
            } else if (type == OptionColumn.BID_COLUMN || type == OptionColumn.ASK_COLUMN) {
                // Same upgrade gate and button check as the last-price column.
                if (!FeatureGate.isPaperTradingPlus()) {
                    if ((clickEnable && e.getClickCount() == 1) || (dblClickEnable && e.getClickCount() == 2)) {
                        FeatureGate.showUpgradeDialog();
                        return;
                    }
                }

                if (e.getButton() != MouseEvent.BUTTON1 && e.getButton() != MouseEvent.BUTTON3) {
                    return;
                }

                int clickCount = e.getClickCount();
                boolean isClickEnableSatisfied = clickEnable.booleanValue() && clickCount == 1;
                boolean isDblClickEnableSatisfied = dblClickEnable.booleanValue() && clickCount == 2;

                if (isClickEnableSatisfied || isDblClickEnableSatisfied) {
                    // Bid orders use the bid field and the ON_BID trigger; the else branch uses
                    // the ask field and ON_ASK.
                    if (type == OptionColumn.BID_COLUMN) {
                        double price = quote.getValueFor("bd");

                        Contract con = quote.getUnderlying();
                        api = OrderEntryAPI.getInstance();
                        AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(
                                new OrderRequest(quote, StopTrigger.ON_BID));
                        MultiLegOrder order = OrderEntryFactory.buildOrder(account, StopTrigger.ON_BID, e.getButton(),
                                con, price);
                        MessageView primaryMessage = account != null ? account.getDescriptor() : null;
                        if (order != null) {
                            Action2 action = OrderActionFactory.createAction(account, order, new OrderEvent(
                                    primaryMessage, "Options -> OptionsTable -> columnName: "
                                            + model.getColumnName(column) + ", columnType: " + side + ", strike: "
                                            + strikeDouble + ", mouse: " + mouse, "user action",
                                    "Options"));
                            api.getSession().submit(action, null);
                        }
                    } else { // OptionColumn.ASK_COLUMN
                        double price = quote.getValueFor("ak");
                        Contract con = quote.getUnderlying();
                        api = OrderEntryAPI.getInstance();
                        AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(
                                new OrderRequest(quote, StopTrigger.ON_ASK));
                        MultiLegOrder order = OrderEntryFactory.buildOrder(account, StopTrigger.ON_ASK,
                                e.getButton(), con, price);
                        MessageView primaryMessage = account != null ? account.getDescriptor() : null;
                        if (order != null) {
                            Action2 action = OrderActionFactory.createAction(
                                    account,
                                    order,
                                    new OrderEvent(primaryMessage,
                                            "Options -> OptionsTable -> columnName: " + model.getColumnName(column)
                                                    + ", columnType: " + side + ", strike: " + strikeDouble
                                                    + ", mouse: " + mouse, "user action",
                                            "Options"));
                            api.getSession().submit(action, null);
                        }
                    }
                    // Returns whether or not an order was built, so a qualifying click never
                    // changes the highlight.
                    return;
                }
            }
        }

        // A left single click toggles the highlight. For example, with row 3 highlighted, clicking
        // row 3 gives -1 and clicking row 5 gives 5. In every case this table becomes the active
        // view.
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {

            if (!FeatureGate.hasActiveAccount()) {
                if (selectedRow == row) {
                    selectedRow = -1;
                } else {
                    selectedRow = row;
                }
                selectionHandler.setActiveView(this);
                repaint();
                return;
            }

            // With single-click ordering on, a click on bid, ask or last is an order gesture, so
            // the highlight is left unchanged there.
            if (clickEnable) {
                if (type == OptionColumn.ASK_COLUMN || type == OptionColumn.BID_COLUMN || type == OptionColumn.LAST_COLUMN) {

                } else {
                    if (selectedRow == row) {
                        selectedRow = -1;
                    } else {
                        selectedRow = row;
                    }
                }
                selectionHandler.setActiveView(this);
                repaint();

            } else {
                if (selectedRow == row) {
                    selectedRow = -1;
                } else {
                    selectedRow = row;
                }
                selectionHandler.setActiveView(this);
                repaint();

            }
            return;
        } else if (e.getButton() == MouseEvent.BUTTON3) {
            // With double-click ordering on, right clicks on price columns show no popup; the
            // popup appears only for other columns or when that mode is off.
            if (dblClickEnable && (type == OptionColumn.ASK_COLUMN || type == OptionColumn.BID_COLUMN || type == OptionColumn.LAST_COLUMN)) {
                return;
            }
            contextMenu.showDefaultPopup(e);
            e.consume();
        }
    }

    @Override
    public void onDataChanged() {
        updateColumns();
    }
    
    @Override
    public synchronized void handleDragEnter(DropTargetDragEvent dtde) {
        dtde.rejectDrag();
    }

    /**
     * Builds the drag or copy payload for one cell, or returns null when the row has no quote. A
     * spreadsheet formula is added only when the provisioning feature is present; otherwise it
     * stays null.
     */
    @Override
    public Transferable createContractTransferable(int row, int column) {
        QuoteModel quote = model.getOptionQuote(row);
        if (quote != null) {
            String underlyingName = quote.getUnderlying().getName();
            String tickerName = underlyingName;
            ContractCode strike = model.getStrikeByRow(row);
            ItemRef columnSpec = (ItemRef) model.getColumnModel().getColumn(column).getHeaderValue();
            String type = columnSpec.getParentName();
            String clipboardContract = null;

            if (Provisioning.getInstance().hasFeature(4611686018427387906L)) {
                if (DdePriceServer.isGreekName(type)) {
                    OptionGreeks greeks = model.getGreeksFor(strike, model.getSide() == SeriesKind.Put);
                    if (greeks != null) {
                        // The custom volatility is scaled by 100 before it goes into the formula,
                        // so 0.25 becomes 25.0. When no greeks are available, NaN is passed
                        // instead.
                        clipboardContract = formatGreek(tickerName, type, greeks.getCustomVolatility() * 100.0);
                    } else {
                        clipboardContract = formatGreek(tickerName, type, Double.NaN);
                    }
                } else {
                    clipboardContract = ExcelLinker.buildCellFormula(underlyingName, DdePriceServer.mapSecType(type));
                }
            }
            Contract contract = quote.getUnderlying();
            return new ContractTransferable(new ComponentStream(this, contract.getDisplayName(), clipboardContract));
        }
        return null;
    }

    /**
     * Returns a grid indexed [column][strike + 1]. Index 0 holds each column's name and the rest
     * hold formulas, one per strike. For example, 3 columns and 2 strikes give a 3x3 grid. Only
     * standard spreadsheet columns are included.
     */
    String[][] buildClipboardGrid(ObjectListView strikes) {
        // iterate over columns; include column header name and value
        String[][] result = null;
        Object cell = null;
        Vector excelColumns = settings.getXlsColumns();
        Vector _columns = new Vector();
        for (int i = 0; i < excelColumns.size(); i++) {
            ItemRef spec = (ItemRef) excelColumns.elementAt(i);
            if (TableProperties.isStandardColumn(spec.getParent())) {
                _columns.add(spec);
            }
        }

        // A strike with no quote leaves its cells null, while a quote whose formula comes back
        // null gets "_".
        result = new String[_columns.size()][strikes.size() + 1];

        Iterator it = strikes.iterator();
        int strikeIndex = 0;

        // labels
        for (int i = 0; i < _columns.size(); i++) {
            ItemRef spec = (ItemRef) _columns.elementAt(i);
            // strikeIndex serves here as the row counter for the labels; it counts columns, not
            // strikes.
            result[strikeIndex++][0] = spec.getName();
        }
        int columnIndex = 1;
        while (it.hasNext()) {
            ContractCode strike = (ContractCode) it.next();
            int rowIndex = 0;
            for (int j = 0; j < _columns.size(); j++) {
                ItemRef spec = (ItemRef) _columns.elementAt(j);
                QuoteModel quote = model.getQuoteByStrike(strike);
                if (quote != null) {
                    String type = spec.getParentName();
                    String contract = null;
                    if (DdePriceServer.isGreekName(type)) {
                        OptionGreeks greeks = model.getGreeksFor(strike, model.getSide() == SeriesKind.Put);
                        if (greeks != null) {
                            contract = formatGreek(quote.getUnderlying().getName(), type, greeks.getCustomVolatility() * 100.0);
                        } else {
                            contract = formatGreek(quote.getUnderlying().getName(), type, Double.NaN);
                        }
                    } else {
                        contract = ExcelLinker.buildCellFormula(quote.getUnderlying().getName(),
                                DdePriceServer.mapSecType(type));
                    }
                    if (contract == null) {
                        contract = "_";
                    }
                    result[rowIndex][columnIndex] = contract;
                }
                rowIndex++;
            }
            columnIndex++;
        }
        return result;
    }

    /**
     * Builds a spreadsheet formula for a greek from the greek settings. The two field-token sets
     * are chosen by whether the price type is CURRENT. Volatility is passed as a literal only when
     * custom greeks are on. The interest rate is a literal unless the default-rate option is set.
     */
    private String formatGreek(String ticker, String type, double volatility) {
        // Single quotes are stripped from the model name before it goes into the formula text.
        String greeksModel = settings.getGreeksModel().toString().replace("'", "");
        int dec = ((Integer) settings.getPropertyStore().getProperty("Volatility_Precision_Greeks").getValue())
                .intValue();
        boolean fair = ((Boolean) settings.getPropertyStore().getProperty("Fair_Value_Format_Greeks").getValue())
                .booleanValue();
        boolean cust = ((Boolean) settings.getPropertyStore().getProperty("Custom_Greeks").getValue()).booleanValue();
        double r = ((Double) settings.getPropertyStore().getProperty("Rate_of_interest").getValue()).doubleValue();
        PriceType priceType = model.getPreferences().getConfigSource().getGreeksSettings().getPriceType();

        String formula = ExcelLinker.buildOptionFormula(ticker, type, greeksModel,
                priceType == PriceType.CURRENT ? "undLS" : "undST",
                priceType == PriceType.CURRENT ? "optLS" : "optST",
                cust ? String.valueOf(volatility) : priceType == PriceType.CURRENT ? "volIMPLS" : "volIMPST",
                ((Boolean) settings.getPropertyStore().getProperty("Default_rate_of_interest").getValue())
                        .booleanValue() ? "roiIMP" : String.valueOf(r), dec, fair ? "fvUND" : "fvDEC", volatility, r);
        return formula;
    }

    @Override
    public void buildSortMenu() {
        super.buildSortMenu();
        selectedRow = -1;
        clearSelection();
    }

    @Override
    public void onRowHighlighted(int row) {
        selectedRow = row;
        repaint();
    }

    @Override
    public void onRefresh() {
        selectedRow = -1;
        repaint();
    }
    
    /* GUI calculation */

    /**
     * Provides information related to mouse click position
     * 
     * @param mouseX
     *            horizontal click coordinate
     * @return horizontal click coordinate (relative to column it occured at)
     */
    final int columnRelativeX(final int mouseX) {
        int mouseXinCell = mouseX;
        TableColumnModel model = getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            int width = model.getColumn(i).getWidth();
            if (mouseXinCell < width) {
                return mouseXinCell;
            }
            mouseXinCell -= width;
        }
        return mouseXinCell;
    }

    /**
     * Same walk over row heights, one row at a time, so the cost grows with the row index.
     */
    final int rowRelativeY(int mouseY) {
        for (int i = 0; i < getRowCount(); i++) {
            int height = getRowHeight(i);
            if (mouseY < height) {
                return mouseY;
            }
            mouseY -= height;
        }
        return mouseY;
    }

    @Override
    public QuoteModel cellAt(Point p) {
        int row = rowAtPoint(p);
        return model.getOptionQuote(row);
    }

    @Override
    public OptionColumn columnAt(Point p) {
        int column = getColumnModel().getColumnIndexAtX(p.x);
        return model.getColumnType(column);
    }

    @Override
    public void showMenu(JPopupMenu popupMenu) {
        popupHandler.contributePopupMenu(popupMenu);
    }

    public UdsBuilder getQuoteConfig() {
        return this.tableContext.getSettings().getTableView();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public Contract findContract(MouseEvent evt) {
        Contract contract = null;
        try {
            int row = rowAtPoint(evt.getPoint());
            int column = columnAtPoint(evt.getPoint());
            Contract root = model.getChain().getFutureKey();
            boolean isPut = model.getSide() == SeriesKind.Put;
            contract = model.resolveContract(row, column, root, isPut);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "AO - options table determine contract at mouse position");
        }
        return contract;
    }

    @Override
    public char getChar(int row, int column) {
        char formatChar = ' ';
        if (model != null) {
            QuoteModel quote = model.getOptionQuote(row);
            if (quote != null) {
                formatChar = quote.getFormatChar();
            }
        }
        return formatChar;
    }

    @Override
    public boolean isOccupied(int row, int column) {
        boolean enabled = false;
        if (model != null) {
            if (row < 0 || column < 0 || row >= model.getRowCount() || column >= model.getColumnCount()) {
                // abort if invalid coordinates were provided
                return false;
            } else { // valid row & column index
                try {
                    QuoteModel q = model.getOptionQuote(row);
                    if (q != null) {
                        OptionColumn type = model.getColumnType(column);
                        if (tableContext != null) {
                            enabled = tableContext.getSettings().isColumnValid(q, type);
                        }
                    }
                } catch (Throwable ex) {
                    ErrorReporter.report(ex, this.getClass(),
                            "Price Table Cell Renderer - Is price renderer enabled for cell");
                }
            }
        }
        return enabled;
    }

    /**
     * Null unless an active account existed when the table was built.
     */
    public OrderEntryCellRenderer getPriceRenderer() {
        return priceRenderer;
    }

    public int getHighlightedRow() {
        return selectedRow;
    }

    public boolean isColorTradedStrikes() {
        return colorTradedStrikes;
    }
    
    @Override
    public Contract getCell(int row, int column) {
        if (model != null) {
            QuoteModel q = model.getOptionQuote(row);
            if (q != null) {
                return q.getUnderlying();
            }
        }
        return null;
    }
    
} // end class
