/*
 * Spread source that starts its reload task and passes appended rows to the cached volume parser
 * for mode 2.
 */
package CVS.chart;

import CVS.collections.ObjectList;

public class VolumeChartSource extends ExcelSpreadBase {


  private RecordParser parser;

  public VolumeChartSource(SpreadDescriptor descriptor, DataSource2 rs, ChartSettings2 xc) {
    super(descriptor, rs, xc);
    // Runs before parser is assigned, and appendRow tolerates a null parser.
    startReloadTask();
    parser = IntervalRegistry.getInstance().getCachedPage("volume", (byte) 2);
  }


  @Override
  public void appendRow(ObjectList bars, PriceBar point) {
    if (parser != null) {
      parser.parseRecord(bars, point);
    }
  }

}
