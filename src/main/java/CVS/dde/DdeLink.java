/*
 * Base for DDE endpoints. Holds the native handle and registers a service name against it through
 * the DDE bridge.
 */
package CVS.dde;

import CVS.DDE;

public abstract class DdeLink
{
    public int handle;

    public boolean registerService(String iName)
    {
        return DDE.updateNameService(this, handle, iName, 1);
    }
}
