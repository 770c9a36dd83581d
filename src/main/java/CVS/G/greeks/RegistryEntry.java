/*
 * Holds one shared model and its count of outstanding getModel calls, both managed by
 * ModelRegistry.
 */
package CVS.G.greeks;

class RegistryEntry
{
    public OptionModel model;
    public int refCount;

    RegistryEntry (ModelRegistry reg)
    {
        super ();
    }
}
