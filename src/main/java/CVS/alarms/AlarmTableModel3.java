/*
 * Abstract Swing table model that lists EmailNotification alarms, one per row. The alarms vector
 * is the working list, savedAlarms keeps every inserted alarm so resetFilter can rebuild the
 * working list, and visibleAlarms holds the rows actually shown: the result of
 * source.filterVector(alarms), sorted. Columns come in a fixed order: the triggered indicator,
 * enabled, any subclass columns, message, box, mute and trigger-once. Each cell value is derived
 * from a flag or field of the row's alarm. Inserted alarms get this model's row listener and
 * AlarmManager as listeners, and removeAlarm and dispose detach both. Registered change listeners
 * receive an AlarmId of 1 on insert and 0 when the table becomes empty.
 */
package CVS.alarms;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.G.condition.FilterManager;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Subclasses supply their extra columns through addExtraColumns.
 */
public abstract class AlarmTableModel3 extends BaseTableModel{

    private FilterManager source;
    private Font font;
    private FontMetrics fontMetrics;
    /**
     * Sum of the widths of all columns, accumulated in initColumns.
     */
    private int headerWidth;
    private AlarmModelListener rowListener;
    private Vector columns;
    private DefaultTableColumnModel columnModel;

    private ObjectList listeners;
    /**
     * The comparator is built from six nulls and is used to re-sort the visible rows after each
     * insert.
     */
    private AlarmRowComparator sortOrder;

    private Vector alarms;
    private Vector savedAlarms;
    private Vector visibleAlarms;

    private boolean disposed;

    protected AlarmTableModel3(FilterManager source) {
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        fontMetrics = FallbackFont.getMetrics(font);
        this.source = source;
        columns = new Vector(5);
        columnModel = new DefaultTableColumnModel();
        // initColumns runs before the row vectors exist and fires a structure change, so row
        // queries made at that point must tolerate null vectors.
        initColumns();

        alarms = new Vector(50);
        savedAlarms = new Vector(50);
        visibleAlarms = new Vector(50);
        rowListener = new AlarmModelListener(this);
        listeners = new ObjectList();
        sortOrder = new AlarmRowComparator(null, null, null, null, null, null);
    }

    /**
     * Detaches both listeners from every alarm in savedAlarms, including alarms hidden by the
     * filter, then drops the columns, source and column model. After this, getColumnCount returns
     * 0 and clearAlarms does nothing.
     */
    public void dispose() {
        for (int i = 0; i < savedAlarms.size(); i++) {
            EmailNotification alarm = (EmailNotification)savedAlarms.elementAt(i);
            alarm.removeListener(rowListener);
            alarm.removeListener(AlarmManager.getInstance());
        }
        columns.removeAllElements();
        columns = null;
        alarms.removeAllElements();
        savedAlarms.removeAllElements();
        visibleAlarms.removeAllElements();

        source = null;
        alarms = null;

        columnModel = null;

        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public int getRowCount() {
        // DefaultTableModel's constructor asks before the lists exist.
        return visibleAlarms == null ? 0 : visibleAlarms.size();
    }

    @Override
    public int getColumnCount() {
        return columns == null ? 0 : columns.size();
    }

    @Override
    public Class getColumnClass(int i) {
        // Boolean for the four checkbox columns lets JTable render them as check boxes; every
        // other column reports Object.
        String id = getColumnId(i);
        if (id.equals("id_enabled") || id.equals("id_box")
                || id.equals("id_mute") || id.equals("Trigger Once")) {
            return Boolean.class;
        } else {
            return new Object().getClass();
        }
    }

    @Override
    public String getColumnName(int i) {
        return ((AlarmColumn)columns.elementAt(i)).toString();
    }

    /**
     * Returns null for an index outside 0..columns.size()-1 instead of throwing.
     */
    public String getColumnId(int fieldIndex) {
        if (fieldIndex >= 0 && fieldIndex < columns.size() ) {
            AlarmColumn ac =(AlarmColumn) columns.elementAt(fieldIndex);
            return ac == null ? null : ac.getId();
        } else {
            return null;
        }
    }

    public String getColumnTitle(String id) {
        for( int i = 0; i < columns.size(); i++){
            AlarmColumn ac =(AlarmColumn) columns.elementAt(i);
            if( ac.getId().equals(id) ){
                return ac.getLabel();
            }
        }
        return null;
    }

    /**
     * Returns -1 when no column has the id; any failure during the search is reported and also
     * yields -1.
     */
    public int getColumnIndex(String id) {
        int match = -1;

        try {
            for (int i = 0; i < columns.size(); i++) {
                AlarmColumn ac = (AlarmColumn) columns.elementAt(i);
                if (ac.getId().equals(id)) {
                    match = i;
                    break;
                }
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Alarms - column index for: " + id);
        }
        return match;
    }

    @Override
    public boolean isCellEditable(int i, int i1) {

        if(editMode){
            if( (getColumnName(i1).equals(Messages.getMessage("TableHeaders", "id_enabled")))
                    ||(getColumnName(i1).equals(Messages.getMessage("TableHeaders", "id_box"))) ||
                    (getColumnName(i1).equals("Trigger Once"))){
                return true;
            }
        }
        else{
            if( (getColumnName(i1).equals(Messages.getMessage("TableHeaders", "id_enabled")))
                    ||(getColumnName(i1).equals(Messages.getMessage("TableHeaders", "id_box"))) ||
                    (getColumnName(i1).equals(Messages.getMessage("TableHeaders", "id_mute"))
                    ||(getColumnName(i1).equals("Trigger Once")))){
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized Object getValueAt(int row, int col) {
        if (row >= visibleAlarms.size() && col >= columns.size()){
            return null;
        }

        EmailNotification alarm = getAlarmAt(row);
        if (alarm == null) {
            return null;
        }

        Object value = null;

        String id = getColumnId(col);
        if(id.equals("id_box")){
            value = alarm.isSent() ? Boolean.TRUE : Boolean.FALSE;
        }else if(id.equals("id_mute")){
            value = alarm.isFailed() ? Boolean.TRUE : Boolean.FALSE;
        }else if(id.equals("id_enabled")){
            value = alarm.isEnabled() ? Boolean.TRUE : Boolean.FALSE;
        }else if(id.equals("id_message")){
            value = alarm.getBody();
        }else if(id.equals("Trigger Once")){
             value = alarm.isActive() ? Boolean.TRUE : Boolean.FALSE;
        }else if(id.equals("Alarm Triggered")){
           value = AlarmCache.getInstance().isRegistered(alarm) ? Boolean.TRUE : Boolean.FALSE;
        }

        return value;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Out-of-range cells are ignored silently.
        if(row < 0 || row >= getRowCount() || col < 0 || col >= getColumnCount()){
            return;
        }

        EmailNotification alarm = getAlarmAt(row);
        if (alarm == null) {
            return;
        }

        String id = getColumnId(col);
        // Checkbox columns cast the value to Boolean and the message column casts it to String, so
        // a value of another type throws ClassCastException.
        if( id.equals("id_enabled") ){
            alarm.setSelected(((Boolean)value).booleanValue());
        }else if(id.equals("id_message")){
            alarm.setRecipient((String)value);
        }else if(id.equals("id_box")){
            alarm.setSent(((Boolean)value).booleanValue());
        }else if(id.equals("id_mute")){
            alarm.setFailed(((Boolean)value).booleanValue());
        }else if(id.equals("Trigger Once")){
            alarm.setActive(((Boolean)value).booleanValue());
        }
        // Fired even for subclass columns, which this method does not write.
        fireTableCellUpdated(row, col);
    }

    /**
     * Each width is the header's pixel width plus 45, so a header measuring 40 pixels gets a
     * preferred width of 85. The triggered column has an empty title and a fixed 20 pixels.
     */
    private void initColumns() {
        String enabledHeader = Messages.getMessage("TableHeaders", "id_enabled");
        String messageHeader = Messages.getMessage("TableHeaders", "id_message");
        String boxHeader = Messages.getMessage("TableHeaders", "id_box");
        String muteHeader = Messages.getMessage("TableHeaders", "id_mute");
        String onceHeader = Messages.getMessage("TableHeaders", "Trigger Once");

        addColumn("Alarm Triggered", "", 20);
        addColumn("id_enabled", enabledHeader , fontMetrics.stringWidth(enabledHeader) + 45);

        // Runs inside this class's constructor, so a subclass's own instance fields are not yet
        // initialized when this is called.
        addExtraColumns();

        addColumn("id_message", messageHeader, fontMetrics.stringWidth(messageHeader) + 45);
        addColumn("id_box", boxHeader, fontMetrics.stringWidth(boxHeader) + 45);
        addColumn("id_mute", muteHeader, fontMetrics.stringWidth(muteHeader) + 45);
        addColumn("Trigger Once", onceHeader, fontMetrics.stringWidth(onceHeader) + 45);

        // Empties the column model first, so repeated calls do not leave duplicate columns.
        while( columnModel.getColumnCount() > 0){
            columnModel.removeColumn(columnModel.getColumn(0));
        }

        for(int i =0; i < columns.size(); i++){
            // The model index i matches the column's position in columns, which is how getColumnId
            // and the view stay aligned.
            TableColumn c = new TableColumn(i);
            AlarmColumn info =(AlarmColumn) columns.elementAt(i);

            c.setHeaderValue(info.getLabel());
            // The width stored as the AlarmColumn's third argument is read back through getIndex.
            int width = info.getIndex();
            // Only the triggered column is pinned to its width and drawn by ColumnHeaderRenderer.
            if( "Alarm Triggered".equals(info.getId()) ){
               c.setMinWidth(width);
               c.setMaxWidth(width);
               c.setHeaderRenderer(new ColumnHeaderRenderer(this));
            }

            c.setPreferredWidth(width);
            columnModel.addColumn(c);

            headerWidth += info.getIndex();
        }

        fireTableStructureChanged();
    }

    protected void addColumn( String id, String title, int width){
         AlarmColumn column = new AlarmColumn(id, title, width);
         columns.add(column);
    }

    protected abstract void addExtraColumns();

    public DefaultTableColumnModel getColumnModel() {
      return columnModel;
    }

    /**
     * rowIndex refers to the visible rows. The alarm is removed from all three lists and detached.
     * An out-of-range index removes nothing, but the empty check and the filter re-registration
     * below still run.
     */
    public void removeAlarm(int rowIndex) {
        if(rowIndex < visibleAlarms.size()) {
            EmailNotification alarm = (EmailNotification)visibleAlarms.elementAt(rowIndex);
            alarm.removeListener(rowListener);
            alarm.removeListener(AlarmManager.getInstance());
            visibleAlarms.removeElementAt(rowIndex);
            savedAlarms.remove(alarm);
            alarms.remove(alarm);

            this.fireTableRowsDeleted(rowIndex, rowIndex);
        }

        if( visibleAlarms.size() == 0 ){
            fireEvent(new AlarmId(0));
        }

        // Hands the remaining working list back to the filter source after every removal.
        source.addFilters(alarms);
    }

    /**
     * rowIndex is applied to alarms and savedAlarms, so it must be between 0 and their size. The
     * visible rows are then recomputed and re-sorted, which can move the new alarm, so a full data
     * change follows the row-insert event.
     */
    public void insertAlarm(EmailNotification alarm, int rowIndex) {
        alarms.insertElementAt(alarm, rowIndex);
        visibleAlarms = source.filterVector(alarms);
        savedAlarms.insertElementAt(alarm, rowIndex);
        source.addFilters( alarms );

        this.fireTableRowsInserted(rowIndex, rowIndex);
        Sorter.sort(visibleAlarms, sortOrder);
        fireTableDataChanged();

        // Listeners are attached only after the alarm is in the lists and the table has been
        // notified.
        alarm.addListener(rowListener);
        alarm.addListener(AlarmManager.getInstance());
        fireEvent(new AlarmId(1));
    }

    /**
     * Empties only the working and visible lists. savedAlarms and the listeners attached to each
     * alarm stay in place, so resetFilter can restore the rows.
     */
    public void clearAlarms() {
        if( isDisposed() ){
            return;
        }

        alarms.removeAllElements();
        visibleAlarms.removeAllElements();
        this.fireTableDataChanged();
    }

    /**
     * Returns null for any index outside the visible rows.
     */
    public EmailNotification getAlarmAt(int rowIdx) {
        return ((rowIdx >= 0 && rowIdx < visibleAlarms.size()) ? (EmailNotification)visibleAlarms.elementAt(rowIdx) : null);
    }

    public int indexOfAlarm(EmailNotification alarm) {
        return visibleAlarms.indexOf(alarm);
    }

    /**
     * Sets the sent flag, which the box column shows, on visible rows only, and fires no table
     * event.
     */
    public void setAllSelected(boolean selected) {
       for (int rowIdx = 0; rowIdx < visibleAlarms.size(); rowIdx++) {
            EmailNotification alarm = (EmailNotification)visibleAlarms.elementAt(rowIdx);
            alarm.setSent(selected);
        }
    }

    private boolean editMode = false;
    public void setEditMode(boolean newValue){
        editMode = newValue;
    }

     /**
      * Switches to edit mode, which locks the mute column in isCellEditable, and sets the failed
      * flag on every alarm in the working list, including filtered-out ones, without firing a
      * table event.
      */
     public void setAllMuted(boolean b) {
         editMode = true;
        for (int i = 0; i < alarms.size(); i++) {
            EmailNotification alarm = (EmailNotification)alarms.elementAt(i);
            alarm.setFailed(b);
        }
    }

    private void fireEvent(AlarmId id){
        Iterator it = listeners.iterator();
        while( it.hasNext() ){
            EmailChangeListener l = (EmailChangeListener)it.next();
            l.onChanged(id);
        }
    }

    /**
     * Only re-sorts the visible rows with the given comparator; it adds or removes no rows.
     */
    public void applyFilter(ObjectComparator comp) {
        Sorter.sort(visibleAlarms, comp);
        fireTableDataChanged();
    }

    /**
     * Rebuilds the working list from savedAlarms and re-applies the filter but fires no table
     * event, so callers must refresh the view.
     */
    public void resetFilter() {
        alarms.clear();
        for(int i=0; i < savedAlarms.size(); i++){
            alarms.add( (EmailNotification)savedAlarms.elementAt(i));
        }
        visibleAlarms = source.filterVector(alarms);
    }

    public void refreshFilter() {
        visibleAlarms = source.filterVector(alarms);
        fireTableRowsDeleted(visibleAlarms.size()-1, alarms.size()-1);
        fireTableDataChanged();
    }

    /**
     * The message is written through setValueAt, which also fires a cell update. Attachments,
     * visibility and the active flag are copied from alarm, and the selected flag comes from mute.
     * The volume settings are copied only when both alarms are VolumeAlarms.
     */
    public void updateRow(int rowIdx, EmailNotification alarm, boolean mute) {
        if (alarm == null) {
            return;
        }

        setValueAt(alarm.getBody(), rowIdx, getColumnIndex("id_message"));

        EmailNotification row = getAlarmAt(rowIdx);
        if (row == null) {
            return;
        }

        row.setAttachments(alarm.getAttachments());
        row.setVisible(alarm.isVisible());
        row.setActive(alarm.isActive());
        row.setSelected(mute);

        if (row instanceof VolumeAlarm && alarm instanceof VolumeAlarm) {
            VolumeAlarm vol1 = (VolumeAlarm)row;
            VolumeAlarm vol2 = (VolumeAlarm)alarm;
            vol1.setMinutely(vol2.isMinutely());
            vol1.setMinutesInterval(vol2.getMinutesInterval());
        }
    }

    public void setSelectable(boolean b) {
    }

    protected FontMetrics getFontMetrics(){
        return fontMetrics;
    }



}
