package CVS.y.yields;

import java.util.Hashtable;

/**
 * <p>Keeps the ParYield contracts already built, by name, so each name is built once.</p>
 */
public class ParYieldCache
{
    private static final ParYieldCache instance = new ParYieldCache ();

    private final Hashtable yields = new Hashtable ();

    private ParYieldCache ()
    {
    }

    public static ParYieldCache getInstance ()
    {
        return instance;
    }

    /**
     * <p>Returns the ParYield registered under the given name, or null.</p>
     */
    public ParYield findYield (String name)
    {
        return (name == null) ? null : (ParYield) yields.get (name);
    }

    public void addYield (String name, ParYield yield)
    {
        if (name != null && yield != null)
            yields.put (name, yield);
    }
}
