/*
 * Volume chart whose new rows are VolumeBar objects; each appended row goes to the registry's
 * cached volume parser for mode 0, when there is one.
 */
package CVS.chart;

import CVS.collections.ObjectList;

public class VolumeChart2 extends ExcelChartBase {

  private RecordParser parser;

  public VolumeChart2(ChartDescriptor descriptor, DataSource2 rs, ChartSettings2 xc) {
    super(descriptor, rs, xc);
    parser = IntervalRegistry.getInstance().getCachedPage("volume", (byte) 0);
  }

  @Override
  public void markDone() {
    // No-op while the chart is started.
    if (isStarted()) return;
    super.markDone();
  }

  @Override
  public PriceBar nextRow() {
    return new VolumeBar();
  }

  @Override
  public void appendRow(ObjectList bars, PriceBar point) {
    if (parser != null) {
      parser.parseRecord(bars, point);
    }
  }

}
