/*
 * Hands out shared, reference-counted pricing model instances from one process-wide registry.
 * getInstance lazily creates the registry; getModel returns an existing model that matches both
 * type and name or builds a new one, and releaseModel undoes one getModel and releases the model
 * once its count reaches zero. Both methods lock the registry, so the model list and the counts
 * change only one call at a time.
 */
package CVS.G.greeks;

import CVS.collections.ObjectList;


public class ModelRegistry
{
    private ObjectList models = new ObjectList (1);
    /**
     * Volatile so that a thread passing the unsynchronized first check in getInstance sees a fully
     * constructed registry.
     */
    private static volatile ModelRegistry instance = null;

    public static ModelRegistry getInstance ()
    {
        if (instance == null)
        {
            synchronized (ModelRegistry.class)
            {
                if (instance == null)
                {
                    ModelRegistry obj = new ModelRegistry();

                    instance = obj;
                }
            }
        }

        return instance;
    }

    private ModelRegistry()
    {
        super();
    }

    public synchronized OptionModel getModel (PricingModel type, String name)
    {
        RegistryEntry entry;

        // A null name is treated as the empty name, so getModel(t, null) and getModel(t, "")
        // return the same instance.
        if (name == null)
        {
            name = "";
        }


        if (models != null)
        {
            for (int i = 0; i < models.size (); i++)
            {
                entry = (RegistryEntry) models.get (i);

                // A match needs both the same type and an equal name; a hit adds one reference
                // instead of creating a model.
                if (entry.model.getType () == type && entry.model.getName ().equals (name))
                {
                    entry.refCount++;

                    return entry.model;
                }
            }
        }


        // Each supported type maps to one implementation class, and the new entry starts with one
        // reference.
        entry = new RegistryEntry (this);

        if (type.equals (PricingModel.BJERKSUND_STENSLAND))
        {
            entry.model = new BjerksundStenslandModel (name, type);
        }

        if (type.equals (PricingModel.BACHELIER))
        {
            entry.model = new AnalyticGreeks (name, type);
        }

        if (type.equals (PricingModel.BINOMIAL))
        {
            entry.model = new LatticeGreeks (name, type);
        }

        if (type.equals (PricingModel.TRINOMIAL))
        {
            entry.model = new TrinomialModel (name, type);
        }

        if (type.equals (PricingModel.BLACK76))
        {
            entry.model = new Black76Model (name, type);
        }

        if (type.equals (PricingModel.BLACK_SCHOLES))
        {
            entry.model = new BlackScholesModel (name, type);
        }

        if (type.equals (PricingModel.WHALEY))
        {
            entry.model = new BlackScholesPricer (name, type);
        }

        entry.refCount = 1;

        // The list is recreated here because releaseModel discards it when its last entry goes.
        if (models == null)
        {
            models = new ObjectList (1);
        }

        models.add (entry);

        return entry.model;
    }

    public synchronized void releaseModel (OptionModel model)
    {
        RegistryEntry entry;

        if (model == null || models == null)
        {
            return;
        }

        for (int i = 0; i < models.size (); i++)
        {
            entry = (RegistryEntry) models.get (i);

            // Matched by identity, so only an instance obtained from getModel is counted down, and
            // each call removes one reference from the first matching entry.
            if (entry.model == model)
            {
                entry.refCount--;

                if (entry.refCount == 0)
                {
                    entry.model.release ();
                    models.removeRange (i, 1);
                }

                break;
            }
        }


        if (models.size () == 0)
        {
            models.release ();
            models = null;
        }
    }

}
