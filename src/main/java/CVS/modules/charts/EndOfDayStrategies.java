package CVS.modules.charts;

import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * The end-of-day strategies the charts may run, read from the user's settings after login: one
 * "strategy" node per strategy, with its name in the "name" attribute.
 */
public final class EndOfDayStrategies
{
    public static final String FILE_NAME = "end_of_day_strategies.xml";

    private static volatile List<String> strategies = Collections.emptyList();

    private EndOfDayStrategies()
    {
    }

    /**
     * Reads the strategies again; a missing file leaves none.
     */
    public static void load()
    {
        List<String> loaded = new ArrayList<String>();
        try
        {
            XmlNode root = ServiceLocator.getInstance().loadXml(FILE_NAME, false);
            if (root != null)
            {
                for (XmlNode node : (Vector<XmlNode>) root.getChildren())
                {
                    String name = node.getAttribute("name");
                    if (name != null && name.length() > 0)
                    {
                        loaded.add(name);
                    }
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, EndOfDayStrategies.class, "Loading end of day strategies");
        }
        strategies = Collections.unmodifiableList(loaded);
    }

    /**
     * @return the names of the loaded strategies, in file order.
     */
    public static List<String> getStrategies()
    {
        return strategies;
    }
}
