/*
 * A double-valued property kept within the min and max of its DoubleConstraints and edited through
 * a NumberEditor. Values are clamped on construction and in convertValue. The editor is created
 * lazily with the same range and a listener, and edits flow back through syncFromComponent.
 * Changing the constraints updates the editor range and then re-sets the current value.
 */
package CVS.properties;

import CVS.ComponentsV2.editors.NumberEditor;
import CVS.util.ErrorReporter;

import javax.swing.JComponent;

public class BoundedDoubleProperty extends Property
{
    private EditorListener listener;

    BoundedDoubleProperty(String name, double value, DoubleConstraints constraints)
	{
		super(name, new Double(value), constraints);
        DoubleConstraints c = ((DoubleConstraints)getAttributes());
        // Clamped here as well; for example, a value of 12 with a range of 0 to 10 is stored as
        // 10.
        if (value < c.min)
        {
            value = c.min;
            setValue(new Double(value));
        }
        if (value > c.max)
        {
            value = c.max;
            setValue(new Double(value));
        }
	}

    @Override
    void release()
    {
        // The listener exists only after the editor was created, so it shows that there is an
        // editor to detach and dispose.
        if (listener != null)
        {
            NumberEditor e = (NumberEditor)peekComponent();
            if (e != null)
            {
                e.removeListener(listener);
                e.dispose();
            }
            listener = null;
        }

        super.release();
    }

    @Override
    protected Object convertValue(Object value)
    {
        // Null becomes NaN, and NaN fails both bound checks below, so it is kept as NaN.
        if (value == null) return new Double(Double.NaN);

        if (value instanceof Integer)
            value = new Double(((Integer)value).intValue());

        double d = ((Double)value).doubleValue();
        DoubleConstraints c = ((DoubleConstraints)getAttributes());
        if (d < c.min) return new Double(c.min);
        if (d > c.max) return new Double(c.max);

        return value;
    }

	@Override
	protected void updateComponent(Object value)
	{
        double d = Double.NaN;

		try
		{
			// A value that is not a Double leaves the editor showing NaN.
			d = ((Double)value).doubleValue();
		}
		catch (Throwable t)
		{
		}

		NumberEditor e = (NumberEditor)peekComponent();
        if (e != null) e.setValue(d);
	}

	@Override
	protected JComponent createComponent()
	{
		double d = ((Double)getValue()).doubleValue();
        DoubleConstraints c = ((DoubleConstraints)getAttributes());
		NumberEditor e = new NumberEditor(getName(), d,
            c.min, c.max);
		e.moveBy(100, 20);
		listener = new EditorListener(this);
		e.addListener(listener);

		return e;
	}

	// Stores the editor's value when it differs from the current one.
	void syncFromComponent(String id)
	{
		NumberEditor e = (NumberEditor)peekComponent();
		if (e == null) return;

		double d = e.getValue();
		double old = ((Double)getValue()).doubleValue();

		// Skipping equal values avoids a store when the editor repeats the current value.
		if (d != old) storeValue(new Double(d));
	}

    @Override
    Property copy()
    {
        Double v = (Double)getValue();
        return new BoundedDoubleProperty(getName(), v.doubleValue(),
            (DoubleConstraints)getAttributes());
    }

    @Override
    public void setAttributes(PropertyAttributes atts)
    {
        super.setAttributes(atts);

        try
        {
            if (isBuilt())
            {
                NumberEditor e = (NumberEditor)peekComponent();
                if (e != null)
                {
                    DoubleConstraints c = ((DoubleConstraints)getAttributes());
                    e.setRange(c.min, c.max);
                }
            }

            setValue(getValue());
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "set constrain");
        }
    }

    @Override
    protected PropertyAttributes createAttributes()
    {
        return new DoubleConstraints();
    }

}
