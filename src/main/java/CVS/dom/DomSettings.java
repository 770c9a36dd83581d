/*
 * Read-only configuration for the updates simulator: contract key (null meaning every book),
 * counter sizes, mode limits and step interval.
 */
package CVS.dom;

import CVS.contract.Contract;

public interface DomSettings
{
    public Contract getKey();

    public int getPeriod();

    public int getCycleSize();

    public int getPhaseSize();

    public int getImpliedLimit();

    public int getOutrightLimit();

    public long getIntervalMillis();
}
