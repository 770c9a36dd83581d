/*
 * Static data source that starts its reload task as soon as the parent constructor returns.
 */
package CVS.chart;

class SeriesInitializer extends StaticDataSource {

    public SeriesInitializer(SpreadDescriptor spreadDescriptor, DataSource2 dataSource, ChartSettings2 settings) {
        super(spreadDescriptor, dataSource, settings);
        startReloadTask();
    }


}
