/*
 * Turns typed text, wheel steps and drag positions into a lower and an upper index on a
 * RangeModel, keeping both inside the model's bounds and the lower one at or below the upper one.
 * Text and arbitrary values are mapped through the ValueAdapter to the nearest entry of the
 * model's value list, and the index of that entry is then applied. Every change goes to the model,
 * which notifies the selection listeners registered through this controller.
 */
package CVS.ComponentsV2.matching;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;

import java.util.List;

public class RangeController extends LifecycleObject{

    private final RangeModel model;
    private final ValueAdapter converter;

    public RangeController(RangeModel tmodel, ValueAdapter converter){
	model = tmodel;
	this.converter = converter;
    }

    /**
     * Guarded so a second release does not dispose the model twice.
     */
    @Override public void release(){
	if(isReleased2()){
	    return;
	}
	model.dispose();
	super.release();
    }

    public Object getOffset(){
	return model.getLowerValue();
    }

    public Object getUpperValue(){
	return model.getUpperValue();
    }

    /**
     * Sets the lower index, clamped to the model's range and kept at or
     * below the upper index.
     *
     * @param index the lower bound value
     */
    public void setLowerIndex(int index){
	index = clampIndex(index);
	index = Math.min(model.getUpperIndex(), index);
	model.setLowerIndex(index);
    }

    /**
     * Clamps to the model bounds, then raises the index to the current lower index so the thumbs
     * never cross; with lower 4, a request of 2 stores 4.
     */
    public void setUpperIndex(int index){
	index = clampIndex(index);
	index = Math.max(model.getLowerIndex(), index);
	// The model's value holds the upper index.
	model.setValue(index);
    }

    public void setLowerText(String lastNonSelectedText){
	lastNonSelectedText = TextUtils.trim(lastNonSelectedText);

	int lowerIndex = parseIndex(lastNonSelectedText, model.getLowerIndex());
	setLowerIndex(lowerIndex);
    }

    public void setUpperText(String lastNonSelectedText){
	lastNonSelectedText = TextUtils.trim(lastNonSelectedText);

	int upperIndex = parseIndex(lastNonSelectedText, model.getUpperIndex());
	setUpperIndex(upperIndex);
    }

    /**
     * Converts the text to a value, snaps it to the nearest list entry and returns that entry's
     * index; the second argument is returned unchanged for null or empty text, a missing adapter,
     * a null conversion, an entry not found in the list, or any thrown error.
     */
    private int parseIndex(String lastNonSelectedString, int upperIndex){
	if((lastNonSelectedString == null)
	   || lastNonSelectedString.isEmpty()
	   || converter == null){
	    return upperIndex;
	}

	try{
	    Object value = converter.stringConverter().apply(lastNonSelectedString);
	    if(value == null){
		return upperIndex;
	    }

	    value = ComparatorFactory.findNearest(model.getValues(), value, converter.comparatorFor(value));
	    int index = model.getValues().indexOf(value);

	    if(index != -1){
		upperIndex = index;
	    }

	}catch(Throwable t){
	    // Errors are reported rather than thrown, so a bad entry leaves the index where it was.
	    ErrorReporter.report(t, getClass(), "RangeSliderController.getNewIndex() - ");
	}
	return upperIndex;
    }

    public void shiftLowerIndex(int i){
	setLowerIndex(model.getLowerIndex() + i);
    }

    public void shiftUpperIndex(int i){
	setUpperIndex(model.getUpperIndex() + i);
    }

    /**
     * Limits the index to the model's range; with minimum 0 and maximum 9, 12 becomes 9 and -3
     * becomes 0.
     */
    private int clampIndex(int index){
	int i;
	if(index > (i = model.getMaximum())){
	    index = i;
	}
	if(index < (i = model.getMinimum())){
	    index = i;
	}
	return index;
    }

    public void addSelectionListener(SelectionListener listener){
	model.addSelectionListener(listener);
    }

    public void removeSelectionListener(SelectionListener listener){
	model.removeSelectionListener(listener);
    }

    public RangeModel getModel(){
	return model;
    }

    /**
     * lastIndexOf picks the last occurrence when the list holds duplicates; a -1 result would be
     * clamped up to the model minimum.
     */
    public void setLowerValue(Object ret){
	ret = ComparatorFactory.findNearest(model.getValues(), ret, converter.comparatorFor(ret));
	setLowerIndex(model.getValues().lastIndexOf(ret));
    }

    public void setUpperValue(Object ret){
	ret = ComparatorFactory.findNearest(model.getValues(), ret, converter.comparatorFor(ret));
	setUpperIndex(model.getValues().lastIndexOf(ret));
    }

    public void setItems(List list){
	model.setValues(list);
    }

    public List getSelectedItems(){
	return model.getSelectedValues();
    }
}
