package CVS.cache;

import CVS.collections.DoubleList;
import CVS.collections.DoubleSlice;
import CVS.contract.Contract;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * The ChartCache keeps a local disc backup of the information needed to
 * create the mini-charts. The information is stored as if this were a
 * chart with daily bars.
 */

public class ChartCache
{
    /**
     * A reference to the single instance of the global chart cache
     */
    private static ChartCache instance = null;

    /**
     * Gets a reference to the single global instance of the chart cache.
     *
     * @return a reference to the global instance of the chart cache
     */
    public static ChartCache getInstance()
    {
        // The outer check skips the class lock once the instance exists. The inner check stops two
        // racing threads from both constructing one.
        if (instance == null)
        {
            synchronized (ChartCache.class)
            {
                if (instance == null)
                    instance = new ChartCache();
            }
        }

        return instance;
    }

    /**
     * Construct the global instance of a chart cache
     */
    private ChartCache()
    {
        // empty
    }

    /**
     * Gets the name of the cache file to use for a given contract
     *
     * @param contract
     * @return a relative directory/filename
     */
    private String fileName(Contract contract)
    {
        // The path is built from the contract name and joined with XmlFile.SEPARATOR, so contracts
        // with the same name share one cache file.
        return "settings" + XmlFile.SEPARATOR + "charts_cache" +
            XmlFile.SEPARATOR + "mini" + XmlFile.SEPARATOR +
            contract.getName() + "_Daily.xml";
    }

    /**
     * Loads the chart data stored in the cache for a specific contract
     *
     * @param contract
     * @return a ChartData instance if one is found, or null if not
     */
    public ChartData loadChart(Contract contract)
    {
        try
        {
            XmlFile xml = new XmlFile(fileName(contract));
            // A missing file is a plain cache miss: it returns null without reporting.
            if (!xml.exists())
                return null;

            DoubleList values = new DoubleList();
            XmlNode root = xml.load();
            for (XmlNode child : (Vector<XmlNode>) root.getChildren())
            {
                String value = child.getAttribute("v");
                // Children with no "v" attribute are skipped, so only bars carrying a value are
                // loaded.
                if (value == null)
                    continue;

                // A malformed number throws, so the whole load reports and returns null.
                values.add(Double.parseDouble(value));
            }

            // This pattern must match what saveChart writes: the year, then the zero-padded month
            // and day.
            DateTime date = new DateTime(root.getAttribute("date"),
                "YYYY/MM/DD");

            // ChartData copies the values, so the temporary list can be closed straight after.
            ChartData data = new ChartData(date, values.getView());
            values.close();
            return data;
        }
        catch (Throwable ex)
        {
            // Every failure becomes a report plus null, so callers only handle null.
            ErrorReporter.report(ex, getClass(), "load the chart");
        }

        return null;
    }

    /**
     * Saves the chart data to the local cache
     *
     * @param contract
     * @param data
     */
    public void saveChart(Contract contract, ChartData data)
    {
        // Null arguments are ignored silently.
        if (contract == null || data == null)
            return;

        try
        {
            DateTime dt = data.getDate();
            StringBuilder datestr = new StringBuilder();

            // With no date, an empty date attribute is written.
            if (dt != null)
            {
                datestr.append(dt.getYear());
                datestr.append('/');
                // Month and day are padded to two digits, for example month 3 becomes "03".
                if (dt.getMonth() < 10)
                    datestr.append('0');

                datestr.append(dt.getMonth());
                datestr.append('/');
                if (dt.getDay() < 10)
                    datestr.append('0');

                datestr.append(dt.getDay());
            }

            XmlNode root = new XmlNode("data");
            root.setAttribute("date", datestr.toString());

            DoubleSlice values = data.getValues();
            for (int i = 0; i < values.size(); i++)
            {
                double value = values.get(i);
                // Each value is written as a "b" element with a "v" attribute, the shape loadChart
                // reads back.
                XmlNode child = new XmlNode("b");
                child.setAttribute("v", String.valueOf(value));

                root.addChild(child);
            }

            XmlFile xml = new XmlFile(fileName(contract));
            xml.saveWithRetry(root, true);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "save the chart");
        }
    }
}
