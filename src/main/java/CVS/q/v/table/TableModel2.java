package CVS.q.v.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.pricing.columns.ColumnType;
import CVS.look.settings2.ColumnSettings;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.util.SwingUtils2;

import java.awt.Font;

/**
 * Holds the data for a single column and the TableListener objects that are called whenever
 * setData replaces that data.
 */
class TableModel2 extends LifecycleObject {

    private Quantity data;
    private ObjectList listeners;

    /**
     * creates a new table model from the given settings
     */
    public TableModel2(ColumnSettings columnSettings, LookSettings lookSettings){
        Font headerFont = lookSettings.getFont(FontKey.TABLE_TITLE);
        // The first column's width comes from a base of 150 and the title font size, passed
        // through SwingUtils2.scaleSize.
        data = new Quantity(ColumnType.INSTRUMENT, SwingUtils2.scaleSize(150, headerFont.getSize()));
        listeners = new ObjectList(3);
    }


    @Override
    public void release() {
        // A second call returns here, so the listener list is released only once.
        if(isReleased2()){
            return;
        }
        listeners.release();
        super.release();
    }

    /**
     * gets the data of this model
     */
    public Quantity getData() {
        return data;
    }

    /**
     * sets the given data and notifies all listeners
     */
    public void setData(Quantity data){
        this.data = data;
        // The listener list's monitor is held while every listener runs, including any relayout
        // they do.
        synchronized(listeners){
            for(TableListener l : (Iterable<TableListener>) listeners){
                l.onChanged();
            }
        }
    }

    /**
     * gets the width of the column at the given index
     */
    public int getColumnWidth(int col){
        // Only column 0 exists; any other index gives width 0, just as getLabel gives an empty
        // string.
        if(col == 0){
            return data.getValue();
        }
        return 0;
    }

    /**
     * gets the label at the given column
     */
    public String getLabel(int col){
        if(col == 0){
            return data.getName();
        }
        return "";
    }

    /**
     * gets the current row count
     */
    public int getRowCount() {
        return data.getMax();
    }

    /**
     * adds the given listener to be notified of changes
     */
    public void addListener(TableListener l){
        listeners.add(l);
    }

    /**
     * removes the given listener from callback notifications
     */
    public void removeListener(TableListener l){
        listeners.removeIdentity(l);
    }

    /**
     * applies the given style data to the given table model
     */
    public void applyStyle(ColumnSettings columnSettings, LookSettings lookSettings){
        Font headerFont = lookSettings.getFont(FontKey.TABLE_TITLE);
        // Unlike setData, this replaces the data without notifying listeners.
        data = new Quantity(ColumnType.INSTRUMENT, SwingUtils2.scaleSize(150, headerFont.getSize()));
    }

}
