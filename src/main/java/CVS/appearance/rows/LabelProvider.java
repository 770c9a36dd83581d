/*
 * Supplies a count and a string label for a Strategy.
 */
package CVS.appearance.rows;

import CVS.contract.Strategy;

public interface LabelProvider
{
    public int count();

    public String format(Strategy s);
}
