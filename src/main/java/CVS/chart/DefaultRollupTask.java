/*
 * Static spread data source whose reload task starts as soon as it is constructed.
 */
package CVS.chart;

class DefaultRollupTask extends StaticDataSource {
    public DefaultRollupTask(SpreadDescriptor request, DataSource2 spec, ChartSettings2 callback) {

        super(request, spec, callback);
        startReloadTask();
    }
}
