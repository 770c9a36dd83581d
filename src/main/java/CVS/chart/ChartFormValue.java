/*
 * Plain holder for a text, a flag and an amount in public fields; the constructor only rejects a
 * null owner and does not keep it.
 */
package CVS.chart;

import java.util.Objects;

class ChartFormValue
{
    public String text;

    public boolean flag;

    public double amount;

    ChartFormValue(
        NewSpreadDialog owner )
    {
        Objects.requireNonNull( owner );
    }

}
