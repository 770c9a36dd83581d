/*
 * Keeps a list of values and a selected sub-range given as two indices: the inherited
 * bounded-range value is the upper index, and a separate field holds the lower one. The model
 * listens to its own change events, so each state change sends the current lower and upper values
 * to every SelectionListener. Replacing the list resets the selection to cover all entries.
 */
package CVS.ComponentsV2.matching;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RangeModel extends DefaultBoundedRangeModel implements ChangeListener{

    private List listeners;
    /**
     * Lower end of the selection; the upper end is the inherited value.
     */
    private int lowerIndex;
    private List values;

    public RangeModel(List values){
	// Starts with the upper index on the last entry (value size - 1, extent 0, range 0 to size -
	// 1) and the lower index on 0.
	super(values.size() - 1, 0, 0, values.size() - 1);
	this.values = values;
	initListeners();
    }

    /**
     * After this the value getters can no longer be used, since the list is gone.
     */
    public void dispose(){
	listeners.clear();
	values = null;
    }

    private void initListeners(){
	listeners = new ArrayList();
	// Registering itself routes every fireStateChanged into notifyListeners.
	addChangeListener(this);
    }

    public int getLowerIndex(){
	return lowerIndex;
    }

    public int getUpperIndex(){
	return getValue();
    }

    /**
     * Stored without bounds checks; RangeController does the clamping.
     */
    public void setLowerIndex(int val){
	lowerIndex = val;
	fireStateChanged();
    }

    /**
     * Fires again after the superclass call, so listeners are told even when the value did not
     * change.
     */
    @Override public void setValue(int val){
	super.setValue(val);
	fireStateChanged();
    }

    public Object getLowerValue(){
	return values.get(getLowerIndex());
    }

    public Object getUpperValue(){
	return values.get(getUpperIndex());
    }

    public List getValues(){
	return values;
    }

    public void addSelectionListener(SelectionListener lsnr){
	listeners.add(lsnr);
    }

    public void removeSelectionListener(SelectionListener lsnr){
	listeners.remove(lsnr);
    }

    /**
     * Each change reports both ends, lower first.
     */
    private void notifyListeners(){
	fireLowerSelected(getLowerValue());
	fireUpperSelected(getUpperValue());
    }

    private void fireLowerSelected(Object get){
	listeners.forEach((Consumer<SelectionListener>) (t) -> {
	    t.onLowerSelected(get);
	});
    }

    private void fireUpperSelected(Object get){
	listeners.forEach((Consumer<SelectionListener>) (t) -> {
	    t.onUpperSelected(get);
	});
    }

    @Override public void stateChanged(ChangeEvent e){
	notifyListeners();
    }

    @Override public String toString(){
	return getLowerIndex() + " " + getUpperIndex();
    }

    public void setValues(List items){
	values = items;
	// Reset before setRangeProperties fires, because the notification reads the list at the lower
	// index and an old index could lie past the end of a shorter list.
	lowerIndex = 0;
	setRangeProperties(getValues().size() - 1, 0, 0, getValues().size() - 1, false);
	// Moves the selection to span the whole new list; each of these calls fires its own
	// notification.
	setValue(items.size() - 1);
	setLowerIndex(0);
    }

    public List getSelectedValues(){
	// Inclusive of the upper index: lower 2 and upper 4 give entries 2, 3 and 4, as a view of the
	// list.
	return values.subList(lowerIndex, getUpperIndex() + 1);
    }

    public Object getFirstValue(){
	return values.get(0);
    }

    public Object getLastValue(){
	return values.get(values.size() - 1);
    }
}
