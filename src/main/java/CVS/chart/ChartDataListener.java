package CVS.chart;

import java.util.Objects;

/**
 * Passes changes of the historical data source settings on to the chart frame.
 */
class ChartDataListener
    implements CVS.quotes.CacheListener
{
    final ChartFrame toolbar;
    ChartDataListener( ChartFrame toolbar )
    {
        this.toolbar = Objects.requireNonNull(toolbar);
    }

    @Override
    public void onCacheChanged( CVS.quotes.DataSourceSettings source, CVS.quotes.DataSourceSettings target )
    {
        toolbar.onDataSourceSettingsChanged( source, target );
    }
}
