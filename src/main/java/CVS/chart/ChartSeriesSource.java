/*
 * Points series lookups either at the chart model or at one named overlay item. The scope and
 * overlay name set through setScope decide whether getSeriesData and getSeriesNode read view
 * settings and view XML from getChartModel or from lookupChartItem with the stored name.
 */
package CVS.chart;

import CVS.properties.PropertyContainer;
import CVS.xml.XmlNode;

public class ChartSeriesSource extends CVS.LifecycleObject
{
    /**
     * Starts as PRIMARY with no overlay name, so lookups begin on the chart model.
     */
    private ChartScope scope = ChartScope.PRIMARY;
    private String overlayName = null;

    public ChartSeriesSource()
    {
        super();
    }

    @Override
    public void release()
    {
        if (isReleased2())
        {
            return;
        }
    }

    /**
     * Clears the overlay name whatever scope is given.
     */
    public void setScope(ChartScope scope)
    {
        this.scope = scope;
        overlayName = null;
    }

    /**
     * The name is kept only for OVERLAY and cleared for PRIMARY; a null scope leaves the previous
     * name as it was.
     */
    public void setScope(ChartScope scope, String overlayName)
    {
        this.scope = scope;
        if (this.scope == ChartScope.OVERLAY)
        {
            this.overlayName= overlayName;
        }
        else
        if (this.scope == ChartScope.PRIMARY)
        {
            this.overlayName = null;
        }
    }

    public String getSeriesName(ChartSettings2 chartSettings)
    {
        // Null settings yield null instead of an exception.
        if (chartSettings == null)
        {
            return null;
        }

        return chartSettings.getChartModel().getActiveDataView();
    }

    public String getTitle(ChartSettings2 chartSettings)
    {
        return chartSettings.getChartName();
    }

    public PropertyContainer getSeriesData(ChartSettings2 chartSettings, String propertyName) 
    {
        if (this.scope == ChartScope.PRIMARY)
        {
            return chartSettings.getChartModel().getViewSettings(propertyName);
        }
        else
        if (this.scope == ChartScope.OVERLAY)
        {
            return chartSettings.lookupChartItem(this.overlayName).getViewSettings(propertyName);
        }
        // Only a null scope reaches here.
        return null;
    }
    public XmlNode getSeriesNode(ChartSettings2 chartSettings, String nodeName)
    {
        if (this.scope == ChartScope.PRIMARY)
        {
            return chartSettings.getChartModel().getViewXml(nodeName);
        }
        else
        if (this.scope == ChartScope.OVERLAY)
        {
            return chartSettings.lookupChartItem(this.overlayName).getViewXml(nodeName);
        }

        return null;
    }
}
