/*
 * Lazily creates the shared ContingentOrdersSetting and, when CachedValue disposes it, detaches
 * its settings listener through unregisterListener.
 */
package CVS.orderentry2;

import CVS.resource.CachedValue;

class ContingentOrdersSettingHolder extends CachedValue
{
    @Override
    protected ContingentOrdersSetting create()
    {
        return new ContingentOrdersSetting();
    }

    protected void releaseInstance(ContingentOrdersSetting ord)
    {
        ord.unregisterListener();
    }

    @Override
    protected void dispose(Object x0)
    {
        releaseInstance((ContingentOrdersSetting) x0);
    }

}
