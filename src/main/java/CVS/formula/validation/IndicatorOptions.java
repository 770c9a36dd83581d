/*
 * Holds an indicator's options: a changed flag the caller sets and reads, named boolean flags kept
 * in a NullSafeHashtable, and an ordered list of PeriodKey inputs handed out as a view.
 */
package CVS.formula.validation;

import CVS.indicator.formula.PeriodKey;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Enumeration;

public class IndicatorOptions
{
	private boolean changed;
	private NullSafeHashtable flags =
		new NullSafeHashtable();
	private ObjectList inputs =
		new ObjectList();

	public boolean isChanged()
	{
		return changed;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	public Enumeration flagNames()
	{
		return this.flags.keys();
	}

	public boolean getFlag(String setting)
	{
		Boolean flag = (Boolean) this.flags.get(setting);
		// A name that was never set, or that holds null, reads as false.
		return flag != null ? flag.booleanValue() : false;
	}

	public void setFlag(String setting, boolean value)
	{
		this.flags.put(setting, value);
	}

	public void addInput(PeriodKey input)
	{
		this.inputs.add(input);
	}

	public ObjectListView getInputs()
	{
		return this.inputs.getView();
	}
}
