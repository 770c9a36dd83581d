/*
 * A StaticDataSource for a spread descriptor that starts its reload task when constructed.
 */
package CVS.chart;

class MomentSeriesLoader extends StaticDataSource {

  public MomentSeriesLoader(SpreadDescriptor spec, DataSource2 source,
                            ChartSettings2 parent) {
    super(spec, source, parent);
    startReloadTask();
  }
}
