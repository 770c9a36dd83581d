package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.Alignment2;
import CVS.util.ErrorReporter;

import java.awt.event.FocusEvent;
import java.util.Objects;

/**
 * Integer input field that supports step-based value snapping,
 * wrap-around, and configurable increment/decrement behavior.
 */
public class IntegerField extends IntegerField2
{
    /**
     * Reference to the owning integer editor.
     */
    final IntegerEditor owner;

    /**
     * The step size for increment/decrement operations.
     */
    private int step;

    public IntegerField(IntegerEditor owner, String actionCommand, int step, Alignment2 align)
    {
        super(actionCommand, align);
        this.owner = Objects.requireNonNull(owner);
        this.step = step;
    }

    /**
     * Snaps a value to the nearest step multiple.
     *
     * @param value The value to snap
     *
     * @return The snapped value
     */
    private int snapToStep(int value)
    {
        // Rounds value/step to whole steps. Step 5: 12 gives 2.4, so 10; 13 gives 2.6, so 15.
        // Halves round up: step 4 turns 6 into 8 but -6 into -4. Step 0 turns every value into 0.
        double stepDouble = Math.rint(this.step);
        double valueDouble = Math.rint(value);
        long quot = Math.round(valueDouble / stepDouble);
        return (int)(quot * this.step);
    }

    /**
     * When focus is lost, snaps the value to the nearest step
     * if the value is valid.
     */
    @Override
    public void focusLost(FocusEvent e)
    {
        try
        {
            // Unparsable text is left as typed; only a valid value is snapped.
            if (isValueValid())
            {
                int value = getValue();
                int current = snapToStep(value);

                if (getValue() != current) setValue(current);
            }
        }
        catch (Throwable x)
        {
            ErrorReporter.report(x, getClass(), "Integer Editor - focus lost - format text");
        }

        // Runs after snapping, even when snapping failed.
        super.focusLost(e);
    }

    /**
     * Sets the value, snapping to the nearest step multiple.
     */
    @Override
    public void setValue(int value)
    {
        super.setValue(snapToStep(value));
    }

    /**
     * Increments the value by one step, respecting wrap-around setting.
     * @see CVS.ComponentsV2.j.IntegerField2#increment()
     */
    @Override
    public void increment()
    {
        try
        {
            int min = this.owner.fieldEditor.getMinimum();
            int max = this.owner.fieldEditor.getMaximum();
            int val = this.owner.fieldEditor.getValue();
            // With wrap-around, passing the maximum jumps to the minimum itself, not by the
            // remainder: min 0, max 10, step 3, value 9 gives 0.
            int inc = this.owner.fieldEditor.isWrapAround() ? val + this.step > max ? min : val + this.step : val + this.step;
            setValue(inc);
        }
        catch (Throwable x)
        {
            ErrorReporter.report(x, getClass(), "Integer Editor - increment value");
        }
    }

    /**
     * Decrements the value by one step, respecting wrap-around setting.
     * @see CVS.ComponentsV2.j.IntegerField2#decrement()
     */
    @Override
    public void decrement()
    {
        try
        {
            int min = this.owner.fieldEditor.getMinimum();
            int max = this.owner.fieldEditor.getMaximum();
            int val = this.owner.fieldEditor.getValue();
            // Mirror of increment: going below the minimum jumps to the maximum.
            int dec = this.owner.fieldEditor.isWrapAround() ? val - this.step < min ? max : val - this.step : val - this.step;
            setValue(dec);
        }
        catch (Throwable x)
        {
            ErrorReporter.report(x, getClass(), "Integer Editor - decrement value");
        }
    }

    /**
     * Sets the step size for increment/decrement operations.
     *
     * @param step The step size
     */
    public void setStep(int step)
    {
        this.step = step;
        // Re-snaps the current value to the new step.
        setValue(getValue());
    }

    /**
     * Returns the current step size.
     *
     * @return The step size
     */
    public int getStep()
    {
        return this.step;
    }
}
