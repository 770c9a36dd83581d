/*
 * Keeps one chart's XML per chart label in a file under the working folder, and returns it only
 * while it still matches the requested chart. saveChart writes a cache node holding the
 * descriptor, the chart node and a current-point node with timestamp and deviation.
 * findCachedChart reloads that file, picks those children by their id attribute, then checks
 * lookback limit, settlement inclusion and current-point time before returning the chart node.
 * Both methods name the file through getCacheFile, so lookup finds a save only when the label is
 * the same.
 */
package CVS.chart;

import CVS.CVSApplication;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Vector;

class ChartCache extends CVS.LifecycleObject {

    /**
     * Created on the first getInstance call; nothing in this class resets it.
     */
    private static ChartCache instance = null;

    private ChartCache()
    {
        super();
    }

    public static ChartCache getInstance()
    {
        if (instance == null)
        {
            instance = new ChartCache();
        }
        return instance;
    }

    /**
     * Returns null when load() gives null, when any check below rejects the cache, or when
     * anything throws.
     */
    public XmlNode findCachedChart(ChartDescriptor currentSeries, long rangeBeginTime,
            int rangeBeginTimeDeviation, TimeComparator timeComparator) {
        try
        {
            XmlFile xmlFile = new XmlFile(getCacheFile(currentSeries));
            XmlNode cache = xmlFile.load();

            if (cache == null)
            {
                return null;
            }

            XmlNode savedSeries = null;
            XmlNode chart = null;
            XmlNode currentPoint = null;

            // Children are matched by id alone, so their order in the file does not matter; a
            // later child with the same id replaces an earlier one.
            Vector children = cache.getChildren();
            for (int i = 0; i < children.size(); i++)
            {
                XmlNode child = (XmlNode) children.elementAt(i);
                String id = child.getAttribute("id");
                if (id != null)
                {
                    if (id.equals("descriptor"))
                    {
                        savedSeries = child;
                    }
                    else
                    {
                        if (id.equals("chart"))
                        {
                            chart = child;
                        }
                        else
                        {
                            if (id.equals("current_point"))
                            {
                                currentPoint = child;
                            }
                        }
                    }
                }

            }
            ChartDescriptor desc = ChartDescriptor.fromXml(savedSeries);
            if (desc == null)
            {
                return null;
            }
            LookbackLimit savedLimit = desc.getLimit();
            LookbackLimit currentLimit = currentSeries.getLimit();
            // Accepted when no limit was saved, or when both limits exist and compare(saved,
            // current) is zero or negative; a saved limit with no current limit rejects the cache.
            boolean limitIsOk = (savedLimit == null || (currentLimit != null && LookbackLimit.compare(
                    savedLimit, currentLimit) <= 0));
            if (!limitIsOk)
            {
                return null;
            }
            if (currentSeries.isIncludeSettlements() != desc.isIncludeSettlements())
            {
                return null;
            }

            // A missing current-point node or an unparsable ts or td leaves -1, because each parse
            // catches its own failure.
            long chartCurrentPointTimeStamp = -1;
            try
            {
                chartCurrentPointTimeStamp = Long.parseLong(currentPoint.getAttribute("ts"));
            }
            catch (Throwable e)
            {
            }

            int chartCurrentPointTimeStampDeviation = -1;
            try
            {
                chartCurrentPointTimeStampDeviation = Integer.parseInt(currentPoint.getAttribute("td"));
            }
            catch (Throwable e)
            {
            }
            // The time check runs only if either side has a deviation; when both are -1, any
            // cached timestamp is accepted, otherwise the comparator must return 0.
            if (chartCurrentPointTimeStampDeviation != -1 || rangeBeginTimeDeviation != -1)
            {
                int comparison = timeComparator.compare(chartCurrentPointTimeStamp,
                        chartCurrentPointTimeStampDeviation, rangeBeginTime, rangeBeginTimeDeviation);

                if (comparison != 0)
                {
                    return null;
                }
            }
            // A missing chart node throws here and ends in the outer catch; a chart node with no
            // children also yields null.
            Vector list = chart.getChildren();
            if (list.size() == 0)
            {
                return null;
            }
            return chart;
        }
        catch (Throwable e)
        {
            // if chart retrieval has failed for any reason, just continue
        }
        return null;
    }

    /**
     * A null series saves nothing. The given chart node gets its id set to chart, so the caller's
     * node is changed too.
     */
    public void saveChart(ChartDescriptor series, XmlNode chart, long nowTime,
            int nowTimeDeviation)
    {
        if (series == null)
        {
            return;
        }
        XmlNode cache = new XmlNode("cache");

        XmlNode seriesXmlNode = ChartDescriptor.toXml(series);
        seriesXmlNode.setAttribute("id", "descriptor");

        cache.addChild(seriesXmlNode);
        chart.setAttribute("id", "chart");
        cache.addChild(chart);

        // The ids and the ts and td attributes written here are the ones findCachedChart looks up.
        XmlNode currentPoint = new XmlNode("currentPoint");
        currentPoint.setAttribute("id", "current_point");

        currentPoint.setAttribute("ts", String.valueOf(nowTime));
        currentPoint.setAttribute("td", String.valueOf(nowTimeDeviation));
        cache.addChild(currentPoint);

        XmlFile xmlFile = new XmlFile(getCacheFile(series));
        xmlFile.save(cache);
    }

    /**
     * Every character that is not a letter or digit becomes an underscore, so label CL #1 gives
     * CL__1.xml in the charts_cache folder under settings.
     */
    private String getCacheFile(ChartDescriptor series)
    {
        String cacheFile = series.getLabel(false);

      
        for (int i = 0; i < cacheFile.length(); i++)
        {
            char c = cacheFile.charAt(i);
            if (!Character.isLetter(c) && !Character.isDigit(c))
            {
                cacheFile = cacheFile.replace(c, '_');
            }
        }

        return CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "charts_cache" + XmlFile.SEPARATOR +  cacheFile + ".xml";
    }


}
