/*
 * Abstract Swing panel showing alarms in a single-selection table with column filters, an optional
 * choice-picker header and a rate bar beneath. Subclasses supply filter values, the key column,
 * the rate limit and the handling of open, action and mouse events. The renderers, selection and
 * mouse handlers, value adapter and rate bar each keep a reference back to the panel and read its
 * package fields. The constructor sets fields and buttons, then runs buildLayout, then updateFont.
 * destroy detaches listeners and disposes the table and model.
 */
package CVS.alarms;

import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.util.filter.manager.expression.ValueType;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.chart.alarm.ChartAlarmsManager;
import CVS.chart.alarm.HitsRateListener;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.filter.ui.PickerType;
import ui.table.header.ColumnHeaderTable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public abstract class AlarmTablePanel2
extends ComponentPanel
implements RecordListener, StringActionListener, FilterApplyListener {
    
    HitsTable table;
    
    /**
     * Filter manager behind the column header filters; it gets cell values through valueAdapter,
     * and the key column has no filter.
     */
    private FilterManager tableModel;
    
    private SelectionHandler selectionHandler;
    
    private AlarmTableModel3 alarmModel;
    
    private CellValueAdapter valueAdapter;
    
    private ExpandIconRenderer iconRenderer;
    
    private CheckBoxRenderer2 checkBoxRenderer;
    
    private EnabledTextRenderer textRenderer;
    
    private ColumnHeaderTable headerView;
    
    private boolean useChoicePickers;
    
    /**
     * Rate listener created in updateFont when the change controls are shown and removed from the
     * chart alarm manager in destroy.
     */
    private AlarmHitsRateListener subscription; 
    
    /**
     * Row-selection listeners that SelectionHandler notifies after each finished selection change.
     */
    ObjectList listeners;
    
    AlarmRateBar rateBar;
    
    /**
     * When false, hitsLogButton stays null and the rate bar and updateFont skip it.
     */
    boolean showHitsLog;
    
    /**
     * When false, changeButton stays null, the rate label is not added to the bar and no
     * subscription is made.
     */
    boolean showChange;
    
    /**
     * Read once from getHitsRateLimit in the constructor and shown in the rate bar label.
     */
    int hitsRateLimit;
    
    BevelButton hitsLogButton;
    
    BevelButton changeButton;
    
    AutoSizeLabel rateLabel;
    
    Font tableFont;
    
    private FontMetrics fontMetrics;
    
    private AlarmTableMouseHandler mouseHandler;
    
    /**
     * Order matters here. tableFont must be set before buildLayout because HitsTable reads it. The
     * buttons must exist before AlarmRateBar adds them. updateFont runs last because it needs
     * table, rateLabel and rateBar.
     */
    public AlarmTablePanel2(AlarmTableModel3 model,
                            boolean useChoicePickers, final boolean showHitsLog,
                            final boolean showChange) {
        this.alarmModel = model;
        this.tableFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.fontMetrics = FallbackFont.getMetrics(tableFont);
        this.useChoicePickers = useChoicePickers;
        this.showHitsLog = showHitsLog;
        this.showChange = showChange;
        mouseHandler = new AlarmTableMouseHandler(this);
        hitsRateLimit = getHitsRateLimit();
        listeners = new ObjectList(1);
        textRenderer = new EnabledTextRenderer(this);
        checkBoxRenderer = new CheckBoxRenderer2(this);
        iconRenderer = new ExpandIconRenderer(this);
        if (showChange) {
            changeButton = new BevelButton("Change");
            changeButton.setText(Messages.getMessage(
                    "General",
                    "Change"));
            changeButton.addFireListener(this);
            changeButton.setToolTipText("Change alarm hits rate");
        }
        if (showHitsLog) {
            hitsLogButton = new BevelButton("Hits Log");
            hitsLogButton.setText(Messages.getMessage(
                    "General",
                    "Hits Log"));
            hitsLogButton.setEnabled(false);
            hitsLogButton.addFireListener(this);
            hitsLogButton.setToolTipText("Show the hits history");
        }
        buildLayout();
        updateFont(tableFont);
    }
    
    /**
     * Applies a font to the table, header, buttons and rate bar and sizes both buttons to fit
     * their labels; any exception is reported rather than thrown.
     */
    public void updateFont(Font font) {
        try {
            tableFont = font;
            fontMetrics = FallbackFont.getMetrics(tableFont);
            String change = Messages.getMessage(
                    "General",
                    "Change");
            String hitsLog = Messages.getMessage(
                    "General",
                    "Hits Log");
            // both buttons share the size of the wider label
            int width = Math.max(fontMetrics.stringWidth(change),
                    fontMetrics.stringWidth(hitsLog))
            + 20;
            int height = fontMetrics.getHeight()+10;
            // For labels 40 and 55 pixels wide and a font height of 15, both buttons get a fixed
            // size of 75 by 25.
            Dimension d = new Dimension(width, height);
            // applyFont2 also resets the table's row height from the new font.
            table.applyFont2(font);
            table.getTableHeader().setFont(font);
            if (showHitsLog) {
                hitsLogButton.setFont(font);
                hitsLogButton.setFixedSize(d);
            }
            if (showChange) {
                // The subscription is made here, so it exists only when the change controls are
                // shown.
                subscription = new AlarmHitsRateListener(this);
                rateLabel.setFont(font);
                // The bar's height follows the font height plus 10, the same height as the
                // buttons.
                rateBar.setHeight2(height);
                changeButton.setFont(font);
                changeButton.setFixedSize(d);
            }
            revalidate();
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "updateFont()");
        }
    }
    
    /**
     * Mouse listeners are removed before the table and model are disposed, then the rate
     * subscription is dropped from the chart alarm manager and the panel unregisters from the
     * buttons it listens to.
     */
    @Override
    public void destroy() {
        table.removeMouseListener(mouseHandler);
        table.removeMouseMotionListener(mouseHandler);
        table.dispose();
        alarmModel.dispose();
        mouseHandler.release();
        ChartAlarmsManager.getInstance().removeHitsRateListener(subscription);
        subscription = null;
        selectionHandler = null;
        if (showHitsLog) {
            hitsLogButton.removeFireListener(this);
        }
        if (showChange) {
            changeButton.removeFireListener(this);
            changeButton.dispose();
            if (hitsLogButton != null) {
                hitsLogButton.dispose();
            }
            headerView.clear();
        }
    }
    
    /**
     * Creates the filter manager with one string attribute per model column, named by the table's
     * column name, and removes the filter on the subclass's key column. The header is either the
     * column header table with choice pickers or a plain JTableHeader. The table then takes its
     * columns from alarmModel's column model.
     */
    private void buildLayout() {
        valueAdapter = new CellValueAdapter(this);
        tableModel = new FilterManager();
        table = new HitsTable(this, alarmModel);
        tableModel.setEvaluator(valueAdapter);
        for (int ii=0; ii<alarmModel.getColumnCount(); ++ii) {
            tableModel.addAttributeType(
                    table.getColumnName(ii),
                    ValueType.STRING);
        }
        // getKeyColumn is a subclass method, so it runs here during construction.
        int idcol = getKeyColumn();
        tableModel.removeFilter(alarmModel.getColumnName(idcol));
        // The panel receives events from the filter list, which is how onReset reaches the model.
        tableModel.getFilters().addListener(this);
        headerView = new ColumnHeaderTable(table, tableModel);
        JTableHeader th = new JTableHeader();
        if (useChoicePickers) {
            table.setTableHeader(headerView);
            Map formatmap = new HashMap();
            // The same four column ids are drawn as checkboxes by getCellRenderer, so a choice
            // picker fits them.
            formatmap.put(headerView.getColumnName(
                    alarmModel.getColumnIndex("id_box")),
                    PickerType.CHOICE_PICKER);
            formatmap.put(headerView.getColumnName(
                    alarmModel.getColumnIndex("id_enabled")),
                    PickerType.CHOICE_PICKER);
            formatmap.put(headerView.getColumnName(
                    alarmModel.getColumnIndex("id_mute")),
                    PickerType.CHOICE_PICKER);
            formatmap.put(headerView.getColumnName(
                    alarmModel.getColumnIndex("Trigger Once")),
                    PickerType.CHOICE_PICKER);
            headerView.setColumnFormats(formatmap);
        }
        else {
            table.setTableHeader(th);
        }
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setFont(tableFont);
        table.setSlotCount(3);
        // With auto-creation off after the column model is set, a model structure change does not
        // make the table rebuild these columns.
        table.setColumnModel(alarmModel.getColumnModel());
        table.setAutoCreateColumnsFromModel(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        // The handler toggles the hits log button and notifies the row-selection listeners.
        selectionHandler = new SelectionHandler(this);
        table.getSelectionModel().addListSelectionListener(selectionHandler);
        table.addMouseListener(mouseHandler);
        table.addMouseMotionListener(mouseHandler);
        JScrollPane scroll = new JScrollPane();
        scroll.setViewportView(table);
        // This also creates rateLabel as a side effect; updateFont depends on it.
        rateBar = new AlarmRateBar(this, hitsRateLimit);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(scroll);
        add(Box.createVerticalStrut(5));
        add(rateBar);
        add(Box.createVerticalStrut(5));
    }
    
    /**
     * Returns null for a negative row or when the model holds no alarm there, and the model's
     * alarm otherwise.
     */
    public EmailNotification getAlarm(int row) {
        if (row >= 0 && row <= table.getRowCount()) {
            EmailNotification alarm = alarmModel.getAlarmAt(row);
            if (alarm == null) {
                return null;
            }
            return alarm;
        }
        return null;
    }
    
    /**
     * Only double clicks open an alarm; with a row height of 20, a click at y = 45 maps to row 2,
     * and openAlarm runs only if that row has an alarm.
     */
    void handleDoubleClick(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }
        // rows have a fixed height, so the row follows from the y position
        int row = evt.getY()/table.getRowHeight();
        EmailNotification alarm = getAlarm(row);
        if (alarm != null) {
            openAlarm(alarm);
        }
    }
    
    public void addHitsListener(RowSelectionListener l) {
        listeners.add(l);
    }
    
    public void removeHitsListener(RowSelectionListener l) {
        listeners.removeIdentity(l);
    }
    
    /**
     * The repaint makes the drawn checkboxes match the model's new state.
     */
    public void setAlarmsEnabled(boolean select) {
        alarmModel.setAllSelected(select);
        table.repaint();
    }
    
    /**
     * The model's edit mode is set to the same value as the mute state.
     */
    public void setAllMuted(boolean muted) {
        alarmModel.setAllMuted(muted);
        alarmModel.setEditMode(muted);
        table.repaint();
    }
    
    @Override
    public void onReset() {
        alarmModel.refreshFilter();
    }
    
    /**
     * Keeps the new alarm at the old alarm's index. If the old alarm sits at 3, the new one goes
     * in at 3 and row 3 is selected; if the index is 0 or the alarm is not found (-1), row 0 is
     * selected when the model has rows.
     */
    public void replaceAlarm(EmailNotification oldalarm, EmailNotification newalarm) {
        int index = alarmModel.indexOfAlarm(oldalarm);
        if (index >= 0) {
            alarmModel.removeAlarm(index);
            alarmModel.insertAlarm(newalarm, index);
        }
        if (index > 0) {
            table.setRowSelectionInterval(index, index);
        }
        else if (alarmModel.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
    }
    
    /**
     * The inserted row is selected whenever the model has rows afterwards.
     */
    public void insertAlarm(EmailNotification newalarm, int index) {
        alarmModel.insertAlarm(newalarm, index);
        if (alarmModel.getRowCount() > 0) {
            table.setRowSelectionInterval(index, index);
        }
    }
    
    /**
     * Opens nothing when no row is selected, since getSelectedRow then gives -1.
     */
    public void openSelected() {
        int selected = getSelectedRow();
        if (selected < table.getRowCount() && selected >= 0) {
            openAlarm(getAlarm(selected));
        }
    }
    
    public int getSelectedRow() {
        return table.getSelectedRow();
    }
    
    protected HitsRateListener getSubscription() {
        return subscription;
    }
    
    /**
     * The "Hits Log" command shows the selected row's alarm through AlarmCache; every other
     * command goes to the subclass's onAction.
     */
    @Override
    public void actionPerformed(String cmd) {
        if ("Hits Log".equals(cmd)) {
            int row = getSelectedRow();
            EmailNotification alarm = getAlarm(row);
            AlarmCache.getInstance().showAlarm(this, alarm);
            
        }
        else {
            onAction(cmd);
        }
    }
    
    public JTable getTable() {
        return table;
    }
    
    public AlarmTableModel3 getModel() {
        return alarmModel;
    }
    
    /**
     * Default limit of 0; it is called from the constructor before buildLayout, so the rate bar
     * shows whatever value this returns then.
     */
    protected int getHitsRateLimit() {
        return 0;
    }
    
    /**
     * Picks one of three shared renderers by column id and sets its enabled flag from the row's
     * id_enabled value, so one instance is reconfigured for every cell. That value must be a
     * non-null Boolean for the cast to work.
     */
    protected DefaultTableCellRenderer getCellRenderer(int row, int col) {
        AlarmTableModel3 model = getModel();
        boolean enabled = (Boolean) model.getValueAt(
                row, model.getColumnIndex("id_enabled"));
        String col_id = model.getColumnId(col);
        DefaultTableCellRenderer rend = null;
        if (col_id.equals("id_box")
                || col_id.equals("id_enabled")
                || col_id.equals("id_mute")
                || col_id.equals("Trigger Once")) {
            rend = checkBoxRenderer;
        }
        else if (col_id.equals("Alarm Triggered")) {
            rend = iconRenderer;
        }
        else {
            rend = textRenderer;
        }
        // disabled alarms are rendered greyed out
        rend.setEnabled(enabled);
        return rend;
    }
    
    /**
     * Clears the model's alarms when a model exists.
     */
    protected void refreshModel() {
        AlarmTableModel3 model = getModel();
        if (model != null) {
            model.clearAlarms();
        }
    }
    
    public abstract void onAlarmsChanged();
    
    /**
     * Returns the value the filter manager evaluates for a row and column name; CellValueAdapter
     * calls it.
     */
    protected abstract Object lookupValue(Object row, String colName);
    
    /**
     * Called for double clicks, openSelected, with the alarm to show.
     */
    protected abstract void openAlarm(EmailNotification alarm);
    
    protected abstract void onHitsChanged();
    
    protected abstract void onAction(String cmd);
    
    protected abstract void onMouse(MouseEvent evt);
    
    /**
     * Index of the column that gets no filter; it is read during construction.
     */
    protected abstract int getKeyColumn();
    
}
