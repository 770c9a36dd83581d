/*
 * Shows an option chain as a Swing table in which each row carries a strike, columns left of the
 * midpoint read the call quote and the rest read the put quote. It also turns menu and key
 * commands on a row into dialogs, charts, alarms and quote requests. The constructor wires
 * together the model's column model, an OptionsCellRenderer, mouse and keyboard handlers, and a
 * listener on the underlying's market quote; dispose detaches these again. handleMenuAction and
 * openChart take a row from selectionTracker or the table selection, fetch that side's QuoteModel
 * from OptionsTableModel, and open panels titled with localized Messages text. Font size, font and
 * row height changes pass through setFontSize, setFont and setRowHeight, and TableRefreshTask then
 * applies the grid colour and header settings.
 */
package CVS.options.chain;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.dnd.ContractTable;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.tablecells.LabelCell;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.alarms.AlarmMenu;
import CVS.alarms.AlarmManager;
import CVS.alarms.EmailNotification;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.contract.OrderEntryPanel;
import CVS.contract.QuotePanel;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.LookbackLimit;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.q.z.rfqdialog.PlaceRfqPanel;
import CVS.test.InstanceMonitor;
import CVS.text.CellGrid;
import CVS.ui.options.OptionColumn;
import CVS.ui.options.TableProperties;
import CVS.ui.options.TokenKind;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ModuleTrigger;

import java.awt.Font;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class OptionChainTable extends ContractTable implements CellGrid {
    /**
     * Holds the row index that the monetary value, contract details and request quote commands in
     * handleMenuAction act on.
     */
    SelectedRowHolder selectionTracker;
    /**
     * Summary header panels: dispose destroys each one that is non-null, and applyMenuFont gives
     * them a bold copy of the menu font.
     */
    HeaderPanel callSummary;
    HeaderPanel putSummary;
    HeaderPanel straddleSummary;
    private OptionsTableMouseHandler mouseHandler;
    // Listener for prices.
    private QuoteUpdateListener priceListener;
    OptionsCellRenderer cellRenderer;
    // Popup Menu Controllers.
    OptionPopupMenu columnMenu;
    /**
     * Kept in a field so that dispose can remove the same listener instance that ensureColumnMenu
     * added.
     */
    private ColumnMenuListener columnMenuListener;
    private Contract callContract;
    private Contract putContract;
    private QuoteModel marketQuote;
    private CellListener chartLauncher; // to launch a chart
    AbstractContentPane parentWindow; // to show contract details, request quotes
    /**
     * The chain owner, taken from the model during construction and returned by getSettings.
     */
    private OptionSeriesKey settings;
    /**
     * Registers the P, C, Home and Ctrl+C key actions in the constructor, with actionMenu added as
     * their action listener.
     */
    private KeyboardManager popupBuilder;
    private ActionMenuHandler actionMenu;
    /**
     * Component that the "Home" command moves focus to; until setFocusTarget is called it is null
     * and "Home" does nothing.
     */
    private JComponent focusTarget;
    private OptionsTableModel tableModel; // local copy of table model
    private JScrollPane scrollPane;
    /**
     * Created lazily by ensureRowPopup and ensureClipboardMenu, then reused on later calls.
     */
    JPopupMenu rowPopupMenu;
    JPopupMenu clipboardMenu;
    /**
     * Row under the mouse, where -1 means none; buildSortMenu and clearHoverRow reset it to -1.
     */
    int hoverRow = -1;
    JMenuItem defaultMenuItem;
    AlarmMenu alarmSettings;
    JMenuItem alarmMenuItem;
    AlarmManager alarmStore; // alarm store for price alarms
    /**
     * createPriceAlarm and requestSelectedQuote return without doing anything while this is null.
     */
    Contract selectedContract; // to base actions off
    boolean hasFocus = false;
    boolean selectionDirty = false;
    private final OptionsSettings tableConfig; // user preferences
    final LabelCell headerRenderer4; // handles appearance for bid, ask and last cols
    /**
     *  constructor with save the contract this table represents & column model
     *  also creates the cell renderer
     */
    OptionChainTable(OptionsTableModel optionsTableModel, Contract callContract,
            Contract putContract, QuoteModel pMarketQuote,
            AbstractContentPane pParent, CellListener pChartLauncher,
            OptionsSettings config) {
        super(optionsTableModel);
        // Kept as the concrete OptionsTableModel, so getTableModel and getModel return it typed
        // without a cast.
        tableModel = optionsTableModel;
        this.callContract = callContract;
        this.putContract = putContract;
        marketQuote = pMarketQuote;
        tableConfig = config;
        alarmStore = AlarmManager.getInstance();
        final KeyStroke pKeyStroke;
        // Binds F2 to the action key "none" in the ancestor-of-focused input map, which replaces
        // the table's own F2 binding there.
        pKeyStroke = KeyStroke.getKeyStroke("F2");
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(pKeyStroke, "none");
        // disable reorder columns
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(true);
        // create renderers
        cellRenderer = new OptionsCellRenderer(this, optionsTableModel
                .getSettings(), optionsTableModel.getUpdateHandler(), this);
        headerRenderer4 = new LabelCell(this);
        // initialize essential options chain settings
        settings = optionsTableModel.getChain().getOwner();
        // set column model for table
        setColumnModel(optionsTableModel.getColumnModel());
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        // initialize fonts and row heights
        final int fSize = cellRenderer.getFontSize();
        // The "Bold" renderer preference decides the style of the table font, while the header
        // font derived below is plain in every case.
        final FontStyle fStyle = 
            (boolean) cellRenderer
        	.getPreferences().getValue("Bold") ?
        	    FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN;
        // Row height starts as the font size plus 5, and the setRowHeight override then adds the
        // options store inset.
        setRowHeight(fSize + 5);
        Font font = null;
        font = FontFactory.getDefaultFontByStyle(fStyle);
        font = FontFactory.deriveFontBySize(font,fSize);
        final Font hFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
        setFont(font);
        // set table header font
        getTableHeader().setFont(hFont);
        // create selection tracker for actions
        selectionTracker = new SelectedRowHolder(this);
        // take over the chart launcher and parent window
        chartLauncher = pChartLauncher;
        parentWindow = pParent;
        // The mouse handler gets parentWindow; dispose removes it as a listener and then releases
        // it.
        mouseHandler = new OptionsTableMouseHandler(this,parentWindow);
        addMouseListener(mouseHandler);
        //------ add action listeners for keypressed ---------------------------------------------------
        actionMenu = new ActionMenuHandler(this);
        popupBuilder = new KeyboardManager(this);
        popupBuilder.registerAction(new KeyActionDescriptor("Put Real-time Snapshot",
                KeyEvent.VK_P),JComponent.WHEN_FOCUSED);
        popupBuilder.registerAction(new KeyActionDescriptor("Call Real-time Snapshot",
                KeyEvent.VK_C),JComponent.WHEN_FOCUSED);
        popupBuilder.registerAction(new KeyActionDescriptor("Home",
                KeyEvent.VK_HOME),JComponent.WHEN_FOCUSED);
        popupBuilder.registerAction(new KeyActionDescriptor("Copy to clipboard",
                KeyEvent.VK_C,KeyEvent.CTRL_DOWN_MASK),JComponent.WHEN_FOCUSED);
        // actionMenu is the listener for the four key actions registered above.
        popupBuilder.addActionListener(actionMenu);
        // listen to the price changes
        priceListener = new QuoteUpdateListener(this);
        // Registered on the market quote passed in; dispose removes this exact instance, so
        // priceListener must keep referring to it until then.
        marketQuote.addListener(priceListener);
    }
    /** Clean up references. */
    @Override
    public void dispose() {
        // Check if we already got disposed.
        if (isDisposed()) {
            // When isDisposed reports true, nothing is released a second time.
            return;
        }
        // The listener is removed before the field is cleared, because removal needs the same
        // instance.
        marketQuote.removeListener(priceListener);  //removing of the price listener
        priceListener = null;
        // Release resources for the table model.
        getTableModel().release();
        // Release resources for the cell renderer.
        cellRenderer.releaseResources();
        //Release resources the table has locally owned.
        if (columnMenu != null) {
            columnMenu.removeActionListener(columnMenuListener);
            columnMenuListener = null;
            columnMenu = null;
        }
        if (callSummary != null) {
            callSummary.destroy();
            callSummary = null;
        }
        if (putSummary != null) {
            putSummary.destroy();
            putSummary = null;
        }
        if (straddleSummary != null) {
            straddleSummary.destroy();
            straddleSummary = null;
        }
        // From here on, any code that reads putContract, chartLauncher or parentWindow sees null.
        putContract = null;
        chartLauncher = null;
        parentWindow = null;
        removeMouseListener(mouseHandler);
        mouseHandler.release();
        // The superclass dispose runs last, after this table's own listeners and panels are
        // released.
        super.dispose();
    }
    @Override
    protected void finalize() throws Throwable {
        // Reports this instance's class to InstanceMonitor as released when the object is
        // finalized.
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        super.finalize();
    }
    /** table model accessor */
    public OptionsTableModel getTableModel() {
        return this.tableModel;
    }
    /** cell renderer selector */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // Bid, ask and last columns switch to headerRenderer4 only when the options store shows
        // trading size and its rendering is TokenKind.SEPARATOR. headerRenderer4 is a single
        // shared instance that wraps cellRenderer for every such cell. All other columns, and
        // these columns in other settings, use cellRenderer.
        OptionColumn type = this.tableModel.getColumnType(column);
        if (type == OptionColumn.BID_COLUMN || type == OptionColumn.ASK_COLUMN || type == OptionColumn.LAST_COLUMN) 
        {
                TableProperties optionsSettings = tableConfig.getOptionsStore();
                TokenKind tradingSizeRendering = optionsSettings.getTradingSizeRendering();
                boolean allowSeparator = tradingSizeRendering == TokenKind.SEPARATOR;
                boolean isSizeVisible = optionsSettings.isTradingSizeVisible();
                if (isSizeVisible
                        && allowSeparator)
                {
                    headerRenderer4.setRenderer(cellRenderer);
                    return headerRenderer4;
                }
        }
        return cellRenderer;
    }
    /** prevent drops on table*/
    @Override
    public synchronized void handleDragEnter(DropTargetDragEvent dtde) {
        // Rejects every drag entering this table, so drag-and-drop inherited from ContractTable
        // never drops onto it.
        dtde.rejectDrag();
        return;
    }
    /** view and model column indexes map 1-1 in table */
    @Override
    public int convertColumnIndexToModel(int viewColumnIndex) {
        // Mapping view indexes straight to model indexes works because the constructor turns off
        // column reordering.
        return viewColumnIndex;
    }
    @Override
    public int convertColumnIndexToView(int modelColumnIndex) {
        return modelColumnIndex;
    }
    /** Create Contract Details dialog */
    private void openSeriesDetails(int row, OptionSide option) {
        // Nothing opens if the row has no quote on that side or if ContractFactory cannot
        // normalize its contract. The normalized contract supplies only the title, the dialog
        // shows the quote's own contract, and the dialog is destroyed right after showPopupTitled
        // returns.
        QuoteModel adapter = getTableModel().getQuote(row, option);
        if (adapter != null) {
            Contract internal = ContractFactory.getInstance().normalize(adapter.getUnderlying());
            if (internal != null) {
                Contract dynamic = adapter.getUnderlying();
                ContractDetailsDialog dlg = new ContractDetailsDialog(dynamic);
                dlg.showPopupTitled(parentWindow, internal.getName(), true);
                dlg.destroy();
            }
        }
    }
    /** Create a Request for Quote */
    private void requestQuote(int row, OptionSide columnIndex) {
        // Uses the same guards as openSeriesDetails, but the panel is shown over the ancestor
        // found by SwingUtils2.getAncestorOfType rather than over parentWindow, and it is not
        // destroyed here.
        QuoteModel adapter = getTableModel().getQuote(row, columnIndex);
        if (adapter != null) {
            Contract c = ContractFactory.getInstance().normalize(adapter.getUnderlying());
            if (c != null) {
                Contract dynamic = adapter.getUnderlying();
                PlaceRfqPanel rfqPanel = new PlaceRfqPanel(dynamic);
                rfqPanel.showPopupTitled(SwingUtils2.getAncestorOfType(this), c.getName(), true);
            }
        }
    }
    /**
     * Dispatches on an exact command string, and strings that match nothing are ignored. Call and
     * Put Monetary Value act only when the tracked row has a quote on that side. Straddle and
     * Strangle read the table's selected rows. Snapshots and Time & Sales use getSelectedRow and
     * fall back to row 0.
     */
    final void handleMenuAction(String cmd) {
        if (cmd.equals("Call Monetary Value")
            && getTableModel().hasQuote(selectionTracker.getIndex(),
                        OptionsTableModel.callType)) {
            Double notional = null;
            String formattedNotional = "";
            String formattedStrike = "";
            notional = getTableModel().getNotional(
                            selectionTracker.getIndex(),
                            OptionsTableModel.callType);
            String strike = getTableModel().getStrikeText(
                            selectionTracker.getIndex());
            Money curr = getTableModel().getContract(
                            selectionTracker.getIndex(),
                            OptionsTableModel.callType);
            String callValue = getTableModel().getFormattedValue(
                            selectionTracker.getIndex(),
                            OptionsTableModel.callType, 
                            OptionColumn.LAST_COLUMN);
            // amount stays empty unless both the currency and the notional are known; callValue is
            // whatever getFormattedValue returns for the last-price column.
            if (curr != null && notional != null) {
                formattedNotional = curr.format(notional.doubleValue());
            }
            final QuoteModel q = getTableModel().getQuote(
                            selectionTracker.getIndex(), OptionsTableModel.callType);
            final HashMap<String,String> args = new HashMap<String,String>(3);
            args.put("callValue", callValue);
            args.put("lineSeparator", "\n");
            args.put("amount", formattedNotional);
            String body = Messages.getMessage("OrderEntry",
                            "call_monetary_value_message", args);
            // The body goes into an order entry panel bound to the call's quote, with the result
            // of FeatureGate.hasActiveAccount passed to it.
            OrderEntryPanel panel = new OrderEntryPanel(body,
                            q, FeatureGate.hasActiveAccount());
            final HashMap<String,String> msgArgs = new HashMap<String,String>(2);
            // The title arguments are the text of putContract and the row's strike text.
            msgArgs.put("contract", putContract.toString());
            msgArgs.put("strike", strike);
            String header = Messages.getMessage("Options",
                            "call_monetary_value", msgArgs);
            panel.showPopupTitled(parentWindow, header, false);
        } else if (cmd.equals("Put Monetary Value")
            && getTableModel().hasQuote(selectionTracker.getIndex(),
                OptionsTableModel.putType)) {
            Double notional = null;
            String formattedNotional = "";
            String formattedStrike = "";
            String strike = getTableModel().getStrikeText(
                            selectionTracker.getIndex());
            notional = getTableModel().getNotional(
                            selectionTracker.getIndex(),
                            OptionsTableModel.putType);
            Money curr = getTableModel().getContract(
                            selectionTracker.getIndex(),
                            OptionsTableModel.putType);
            String putValue = getTableModel().getFormattedValue(
                            selectionTracker.getIndex(),
                            OptionsTableModel.putType, 
                            OptionColumn.LAST_COLUMN);
            // Follows the same amount rule as the call branch: the amount is left empty unless
            // both currency and notional exist.
            if (curr != null && notional != null) {
                formattedNotional = curr.format(notional.doubleValue());
            }
            final QuoteModel q = getTableModel().getQuote(
                            selectionTracker.getIndex(), OptionsTableModel.putType);
            final HashMap<String,String> args = new HashMap<String,String>(3);
            args.put("putValue", putValue);
            args.put("lineSeparator", "\n");
            args.put("amount", formattedNotional);
            String msg = Messages.getMessage("OrderEntry",
                            "put_monetary_value_message", args);
            OrderEntryPanel panel = new OrderEntryPanel(msg, q,
                    FeatureGate.hasActiveAccount());
            final HashMap<String,String> msgArgs = new HashMap<String,String>(2);
            msgArgs.put("contract", putContract.toString());
            msgArgs.put("strike", strike);
            panel.showPopupTitled(parentWindow, Messages.getMessage("Options",
                            "put_monetary_value", msgArgs), false);
        } else if (cmd.equals("Straddle Monetary Value")) {
            String formattedNotional = "";
            String formattedStrike = "";
            String contractType = "";
            String firstStrike = "";
            String secondStrike = null;
            // With no selection nothing opens. With one row, both legs use that row and the title
            // has one strike. With exactly two rows, the put reads the first and the call reads
            // the second, and both strikes appear in the title. With three or more, both legs use
            // only the first row.
            final int[] selectedRows = getSelectedRows();
            int putRow = -1;
            int callRow = -1;
            if (selectedRows.length == 0)
                return;
            else {
                callRow = selectedRows[0];
                putRow = selectedRows[0];
                firstStrike = getTableModel().getStrikeText(
                                selectedRows[0]);
                Money curr = putContract.getCurrency();
                if (selectedRows.length == 2) {
                    putRow = selectedRows[0];
                    callRow = selectedRows[1];
                    firstStrike = getTableModel().getStrikeText(
                                    selectedRows[0]);
                    secondStrike = getTableModel().getStrikeText(
                                    selectedRows[1]);
                }
                // A missing notional counts as 0 and a missing last value becomes an empty string,
                // so one empty leg still produces a message.
                Double callNotional = getTableModel().getNotional(callRow,
                                OptionSide.Call);
                if (callNotional == null)
                    callNotional = Double.valueOf(0);
                Double putNotional = getTableModel().getNotional(putRow,
                                OptionSide.Put);
                if (putNotional == null)
                    putNotional = Double.valueOf(0);
                String callValue = getTableModel().getFormattedValue(
                                callRow, OptionSide.Call, 
                                OptionColumn.LAST_COLUMN);
                if (callValue == null)
                    callValue = "";
                String putValue = getTableModel().getFormattedValue(
                                putRow, OptionSide.Put, 
                                OptionColumn.LAST_COLUMN);
                if (putValue == null)
                    putValue = "";
                // The amount is the sum of both notionals, formatted in putContract's currency:
                // for example 150.0 + 0 gives 150.0. A sum of exactly 0, or no currency, leaves
                // the amount empty.
                double spread = callNotional.doubleValue()
                + putNotional.doubleValue();
                if (curr != null && spread != 0)
                    formattedNotional = curr.format(spread);
                HashMap<String,String> args = new HashMap<String,String>(4);
                args.put("callValue", callValue);
                args.put("putValue", putValue);
                args.put("lineSeparator", "\n");
                args.put("amount", formattedNotional);
                String msg = Messages.getMessage("OrderEntry",
                                "straddle_monetary_value_message", args);
                // Shown in a plain MessageWindow rather than an order entry panel, with the title
                // "contract - strike" or "contract - strike - strike".
                MessageWindow window= new MessageWindow(msg,false);
               
                String Label = putContract + " - " + firstStrike;
                if (secondStrike != null)
                    Label += " - " + secondStrike;
                window.showPopupTitled(parentWindow, Label, false);
            }
        }
        //--------------------------------------------
        else if (cmd.equals("Strangle Monetary Value")) {
            String formattedNotional = "";
            String formattedStrike = "";
            String contractType = "";
            String firstStrike = "";
            String secondStrike = null;
            // Same rules as the straddle branch, except that with two selected rows the call reads
            // the first row and the put reads the second.
            final int[] selectedRows = getSelectedRows();
            int putRow = -1;
            int callRow = -1;
            if (selectedRows.length == 0)
                return;
            else {
                callRow = selectedRows[0];
                putRow = selectedRows[0];
                firstStrike = getTableModel().getStrikeText(
                                selectedRows[0]);
                Money curr = putContract.getCurrency();
                if (selectedRows.length == 2) {
                    putRow = selectedRows[1];
                    callRow = selectedRows[0];
                    firstStrike = getTableModel().getStrikeText(
                                    selectedRows[0]);
                    secondStrike = getTableModel().getStrikeText(
                                    selectedRows[1]);
                }
                Double callNotional = getTableModel().getNotional(callRow,
                                OptionSide.Call);
                if (callNotional == null)
                    callNotional = Double.valueOf(0);
                Double putNotional = getTableModel().getNotional(putRow,
                                OptionSide.Put);
                if (putNotional == null)
                    putNotional = Double.valueOf(0);
                String callValue = getTableModel().getFormattedValue(
                                callRow, OptionSide.Call, 
                                OptionColumn.LAST_COLUMN);
                if (callValue == null)
                    callValue = "";
                String putValue = getTableModel().getFormattedValue(
                                putRow, OptionSide.Put, 
                                OptionColumn.LAST_COLUMN);
                if (putValue == null)
                    putValue = "";
                double spread = callNotional.doubleValue()
                + putNotional.doubleValue();
                if (curr != null && spread != 0)
                    formattedNotional = curr.format(spread);
                HashMap<String,String> args = new HashMap<String,String>(4);
                args.put("callValue", callValue);
                args.put("putValue", putValue);
                args.put("lineSeparator", "\n");
                args.put("amount", formattedNotional);
                final String msg = Messages.getMessage("OrderEntry",
                                "strangle_monetary_value_message", args);

                MessageWindow window= new MessageWindow(msg,false);
 
                String Label = putContract + " - " + firstStrike;
                if (secondStrike != null)
                    Label += " - " + secondStrike;
                window.showPopupTitled(parentWindow, Label, false);
            }
        }
        
        else if (cmd.equals("Call Contract Details")) {
            openSeriesDetails(selectionTracker.getIndex(), OptionSide.Call);
        } else if (cmd.equals("Put Contract Details")) {
            openSeriesDetails(selectionTracker.getIndex(), OptionSide.Put);
        } else if (cmd.equals("Call Request Quote")) {
            requestQuote(selectionTracker.getIndex(), OptionSide.Call);
        } else if (cmd.equals("Put Request Quote")) {
            requestQuote(selectionTracker.getIndex(), OptionSide.Put);
        } else if (cmd.equals("Call Real-time Snapshot")) {
            // A negative index means no row is selected, so row 0 is used instead; nothing opens
            // if that row has no call quote.
            int i = getSelectedRow();
            if (i < 0) i = 0;
            QuoteModel model = getTableModel().getQuote(i, OptionSide.Call);
            if (model == null) return;
            QuotePanel panel = new QuotePanel(model.getUnderlying(), FeatureGate.hasActiveAccount());
            panel.showPopupTitled(parentWindow,
                             Messages.getMessage("Options", "Call Real-time Snapshot"), true);
        } else if (cmd.equals("Put Real-time Snapshot")) {
            int selectedRow = getSelectedRow();
            if (selectedRow < 0) selectedRow = 0;
            QuoteModel model = getTableModel().getQuote(selectedRow, OptionSide.Put);
            if (model == null) return;
            // launch a quote panel for this contract
            QuotePanel panel = new QuotePanel(model.getUnderlying(),
                    FeatureGate.hasActiveAccount());
            panel.showPopupTitled(parentWindow, Messages.getMessage("Options",
                            "Put Real-time Snapshot"), true);
        } else if (cmd.equals("Call Time & Sales")) {
            int selectedRow = getSelectedRow();
            if (selectedRow < 0) selectedRow = 0;
            QuoteModel model = getTableModel().getQuote(selectedRow, OptionSide.Call);
            if (model == null) return;
            // Instead of opening a panel here, hands the call's contract to the "Time & Sales"
            // module through ModuleTrigger.
            ModuleTrigger.getInstance().triggerWithData("Time & Sales", model.getUnderlying());
        } else if (cmd.equals("Put Time & Sales")) {
            int selectedRow = getSelectedRow();
            if (selectedRow < 0) selectedRow = 0;
            QuoteModel model = getTableModel().getQuote(selectedRow, OptionSide.Put);
            if (model == null) return;
            ModuleTrigger.getInstance().triggerWithData("Time & Sales", model.getUnderlying());
        } else if (cmd.equals("Home")) {
            // "Home" does nothing until setFocusTarget has supplied a component.
            if (focusTarget == null) {
                return;
            }
            focusTarget.requestFocusInWindow();
        } else if (cmd.equals("Copy to clipboard")) { 
        	((OptionsBasicPanel) parentWindow).refreshContent();
        } 
    }
    /**
     * Acts only on the four chart commands and ignores any other. The command selects a period
     * byte from 2 to 5, which createChartData maps to day, week, month or quarterly, with one
     * period. Nothing happens if the row has no quote on that side or if no chart data is built.
     */
    final void openChart(String cmd, OptionSide columnIndex, int row) {

        if (cmd.equals("Daily Chart") || cmd.equals("Weekly Chart")
            || cmd.equals("Monthly Chart")
            || cmd.equals("Quarterly Chart")) {
            QuoteModel model = getTableModel().getQuote(row, columnIndex);
            Contract c = model != null ? model.getUnderlying() : null;
            if (c == null) return;
            byte period = 2;
            int numPeriods = 1;
            // Set time increment.
            if (cmd.equals("Daily Chart"))
                period = 2;
            else if (cmd.equals("Weekly Chart"))
                period = 3;
            else if (cmd.equals("Monthly Chart"))
                period = 4;
            else if (cmd.equals("Quarterly Chart"))
                period = 5;
            Object data = createChartData(c, period, numPeriods);
            if (data == null) return;
            // A call contract is passed as the second argument with null first, and a put contract
            // as the first argument with null second.
            switch (columnIndex) {
                case Call:
                {
                    chartLauncher.onCellChanged(null, c, period, numPeriods);
                    break;
                }
                case Put:
                {
                    chartLauncher.onCellChanged(c, null, period, numPeriods);
                    break;
                }
                default:
                    break;
            } // switch.
        }
    }
    /**
     * Creates data to be passed to chart module
     */
    private Object createChartData(Contract c, byte period, int numPeriods) {
        // Returns null only when the contract's text is null; a period outside 2 to 5 leaves the
        // type empty before ChartFactory.buildPeriod is called.
        String symbol = c.toString();
        if (symbol == null) return null;
        String type = "";
        switch (period) {
            case 2:
                type = "day";
                break;
            case 3:
                type = "week";
                break;
            case 4:
                type = "month";
                break;
            case 5:
                type = "quarterly";
                break;
            default:
                break;
        }
        LookbackLimit limit = ChartFactory.buildPeriod(type, numPeriods);
        return new ChartDescriptor(symbol, type, numPeriods, limit);
    }
    /** Set the font size for the prices in the table */
    @Override
    public void setFontSize(int newSize) {
        // Skipped while cellRenderer is null.
        if (cellRenderer != null)
            cellRenderer.setFontSize(newSize);
        // adjusted table height
        setRowHeight(newSize + 5);
        final FontStyle style;
        // Bold follows the model's "Bold" setting, and a null model gives plain.
        style = (tableModel == null || !(boolean) tableModel.getSettings().getValue("Bold") ?
                FontStyle.STYLE_PLAIN : FontStyle.STYLE_BOLD);

        // change the font
        Font fnt = FontFactory.deriveFontBySizeAndStyle(getFont(),newSize,style);
        // setFont here is the override, which also sets a plain header font and a row height
        // derived from the new font size.
        setFont(fnt);
        // plain font for table header
        final FontStyle style2 = FontStyle.STYLE_PLAIN;
        fnt =  FontFactory.deriveFontByStyle(fnt, style2);
        getTableHeader().setFont(fnt);
    }
    @Override
    public void setFont(Font f) {
        super.setFont(f);
        FontStyle fontStyle = FontStyle.STYLE_PLAIN;
        Font fnt = FontFactory.deriveFontByStyle(f, fontStyle);
        getTableHeader().setFont(fnt);
        // Each font change resets the row height from the font size: a 14-point font asks for 19
        // before the inset is added.
        setRowHeight(f.getSize() + 5);
    }
    /** Use adjusted row height even if other table property requests. */
    @Override
    public void setRowHeight(int newRowHeight) {
        // Each height request gets the options store's inset value added, so callers pass the
        // unpadded height; while cellRenderer, its preferences or its options store is null, the
        // inset is 0. For example, setFont with a 12-point font calls this with 17, and an inset
        // of 3 makes rows 20 pixels high.
        int insetDepth = 0;
        if (cellRenderer != null)
            if (cellRenderer.getPreferences() != null)
                if (cellRenderer.getPreferences().getOptionsStore() != null)
                    insetDepth = cellRenderer.getPreferences()
                        .getOptionsStore().getInsetsValue();
        final int offset = insetDepth;
        super.setRowHeight(newRowHeight + offset);
    }
    /** font size accessor */
    @Override
    public int getFontSize() {
        // Delegates to cellRenderer, so this needs the renderer to exist.
        return cellRenderer.getFontSize();
    }
    /** Setup menus with apropriate font. */
    public void applyMenuFont(Font f) {
        if (f == null)
            return;
        SwingUtils2.applyFontToMenu(columnMenu, f);
        SwingUtils2.applyFontToMenu(clipboardMenu, f);
        SwingUtils2.applyFontToMenu(rowPopupMenu, f);
        // set bold for Options
        FontStyle style = FontStyle.STYLE_BOLD;
        // Menus get the font as given, while the summary panels get a bold copy of it.
        Font fnt = FontFactory.deriveFontByStyle(f, style);

        if (straddleSummary != null)
            straddleSummary.setFont(fnt);
        if (callSummary != null)
            callSummary.setFont(fnt);
        if (putSummary != null)
            putSummary.setFont(fnt);
    }
    public JScrollPane getScrollPane() {
        return scrollPane;
    }
    public void setScrollPane(JScrollPane pScrollPane) {
        scrollPane = pScrollPane;
    }
    /** Reload the font from the options store and refresh the table. */
    public void enableMultiSelect() {
        // Without a renderer there is no options store to read the font from, so nothing changes.
        if (cellRenderer == null) {
            return;
        }
        Font font = FontUtils.getEffectiveFont(
        		cellRenderer.getPreferences().getOptionsStore().getViewHelper());
        // adjusted table height
        setRowHeight(font.getSize() + 5);
        cellRenderer.refreshHighlight();
        setFont(font);
        // TableRefreshTask receives the same font so that it measures the size column with it; it
        // runs through SwingUtils.invokeAndWait before the header is resized and the model fires a
        // data change.
        SwingUtils.invokeAndWait(new TableRefreshTask(this, font));
        getTableHeader().resizeAndRepaint();
        getTableModel().fireTableDataChanged();
        // Column initialization starts only after the data-changed event has been fired.
        getTableModel().initColumnsAsync();
    }
    //----------------------------------------------------
    public Contract getContract() {
        // Returns the putContract given to the constructor, not callContract.
        return putContract;
    }
    //----------------------------------------------------
    public OptionSeriesKey getSettings() {
        return settings;
    }
    //----------------------------------------------------
    @Override
    public void buildSortMenu() {
        // After the superclass builds the sort menu, the hover row and the selection are both
        // cleared.
        super.buildSortMenu();
        hoverRow = -1;
        clearSelection();
    }
    public void clearHoverRow() {
        hoverRow = -1;
        repaint();
    }
    public void setFocusTarget(JComponent component) {
        focusTarget = component;
    }
    //----------------------------------------------------------------
    //----------------------------- Utility Methods ---------------------
    final void ensureRowPopup() {
        if (rowPopupMenu != null)
            return;
        // Copies the parent window's popup menu on the first call; later calls keep that copy.
        rowPopupMenu = parentWindow.copyPopupMenu(parentWindow.getPopupMenu());
    }
    //----------------------------------------------------------------
    final void ensureClipboardMenu() {
        if (clipboardMenu != null)
            return;

        clipboardMenu = new JPopupMenu();
        
        // The item's ChainAction is built with the "Copy to clipboard" command, the same string
        // handleMenuAction matches.
        ChainAction action = new ChainAction(this,
                Messages.getMessage("General", "Copy to clipboard"),
                IconLoader.loadIcon("Copy to clipboard"), 
                Messages.getMessage("General", "Copy to clipboard"),
                6, "Copy to clipboard", null);
        JMenuItem copyItem = new JMenuItem(action);
        copyItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        clipboardMenu.add(copyItem);
        // The menu is handed to the parent window the same way as the column menu in
        // ensureColumnMenu.
        parentWindow.contributePopupMenu(clipboardMenu);
    }
    //----------------------------------------------------------------
    final void ensureColumnMenu() {
        if (columnMenu != null)
            return;
        // Create a popup menu.
        columnMenu = new OptionPopupMenu(this);
        columnMenuListener = new ColumnMenuListener(this);
        columnMenu.addActionListener(columnMenuListener);
        parentWindow.contributePopupMenu(columnMenu);
    }
    //----------------------------------------------------------------
    final void createPriceAlarm() {
        if (selectedContract != null) {
            AlarmDialog dialog = new AlarmDialog(AlarmType.PRICE_ALARM);
            dialog.applyChanges(selectedContract);
            dialog.showAtComponent(this, true);
            if (dialog.isAccepted()) {
                EmailNotification alarm = dialog.getAlarm();
                // An accepted alarm is marked as sent before alarmStore stores it.
                alarm.setSent(true);
                alarmStore.storeAlarm(alarm);
            }
            // The dialog is destroyed whether or not it was accepted.
            dialog.destroy();
        }
    }
    //----------------------------------------------------------------
    final void requestSelectedQuote() {
        if (selectedContract == null) return;
        // The normalized contract supplies only the title; the panel is built for selectedContract
        // itself.
        Contract closest = ContractFactory.getInstance().normalize(selectedContract);
        if (closest != null) {
            PlaceRfqPanel rfqPanel = new PlaceRfqPanel(selectedContract);
            rfqPanel.showPopupTitled(SwingUtils2.getAncestorOfType(this), closest.getName(), true);
        }
    }
    //-----------------------------------------------------------
    public void updateStrikeAtMarket() {
        try {
            double sale = Double.NaN;
            // Reads "ls" while the market quote reports trading and "st" otherwise. If the result
            // is not a number, it falls back to "ps", and that value, even if still not a number,
            // goes to updateAtmIndex.
            if (marketQuote.isTrading())
                sale = marketQuote.getValueFor("ls");
            else
                sale = marketQuote.getValueFor("st");
            if (!marketQuote.isNumber(sale))
                sale = marketQuote.getValueFor("ps");
            tableModel.updateAtmIndex(sale);
        } catch (Throwable e) {
            // Any Throwable is reported through ErrorReporter and not rethrown.
            ErrorReporter.report(e,getClass(),"OC: update strike at the market");
        }
    }
    //--------------------------------------------------------------
    @Override
    public char getChar(int aRow, int aColumn) {
        // flag with flash char?
        char flashChar = ' ';
        // Returns a blank when there is no model. The column half picks the side: with 10 columns,
        // columns 0 to 4 read the call quote and 5 to 9 the put quote, and the character comes
        // from that quote's getFormatChar.
        if (tableModel == null) return flashChar;
        OptionSide side = aColumn < tableModel.getColumnCount() / 2 ? OptionsTableModel.callType : OptionsTableModel.putType;
        final QuoteModel adapter = tableModel.getQuote(aRow, side);
        if (adapter != null)
            flashChar = adapter.getFormatChar();
        return flashChar;
    }
    //--------------------------------------------
    @Override
    public boolean isOccupied(int row, int column) {
        // Indexes outside the table return false before the model is touched.
        if (column >= getColumnCount() || row >= getRowCount() || column < 0 || row < 0) return false;
        boolean presencePresent = false;
        if (tableModel == null) return presencePresent;
        try {
            OptionsTableModel model = getTableModel();
            if (model == null) return presencePresent;
            OptionSide side = column < model.getColumnCount() / 2 ? OptionsTableModel.callType : OptionsTableModel.putType;
            QuoteModel adapter = model.getQuote(row, side);
            if (adapter != null) {
                OptionColumn columnType = model.getColumnType(column);
                // Bid, ask and net change each check a single field. Last checks "ls", then "st",
                // then "ps", and counts as occupied if any of them is a number. Other column types
                // stay false.
                if (columnType == OptionColumn.BID_COLUMN)
                    presencePresent = adapter.isNumber(adapter.getValueFor("bd"));
                else if (columnType == OptionColumn.ASK_COLUMN)
                    presencePresent = adapter.isNumber(adapter.getValueFor("ak"));
                else if (columnType == OptionColumn.NET_CHANGE_COLUMN)
                    presencePresent = 
                    	adapter.isNumber(adapter.getValueFor("nc"));
                else if (columnType == OptionColumn.LAST_COLUMN) {
                    double sale = adapter.getValueFor("ls");
                    if (!adapter.isNumber(sale))
                        sale = adapter.getValueFor("st");
                    if (!adapter.isNumber(sale))
                        sale = adapter.getValueFor("ps");
                    presencePresent = adapter.isNumber(sale);
                }
            }
        } catch (Throwable e) {
            // On an error the report is made and false is returned.
            ErrorReporter.report(e,getClass(),"Price Table Cell Renderer - Is price renderer enabled for cell");
        }
        return presencePresent;
    }
    //----------------------------------------------------------------
    @Override
    public Contract getCell(int aRow, int aColumn) {
        // Every cell maps to putContract, whatever the row and column.
        return putContract;
    }
    //----------------------------------------------------------------
    @Override
    public TableModel getModel() {
        return getTableModel();
    }

    // Whether the table is being updated. Nothing in this build sets it.
    private boolean updating;

    public boolean isUpdating() {
        return updating;
    }
}
