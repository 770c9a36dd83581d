/*
 * Mutable display state for one greeks row: the changed flag, the value, the text and the trend.
 */
package CVS.whatif;

import CVS.ui.options.Moneyness;

import java.util.Objects;

class GreekRow
{
    public boolean changed;
    public double value;
    public String text;
    public Moneyness trend;

    GreekRow(final GreeksModel parent)
    {
        Objects.requireNonNull(parent);
    }
}
