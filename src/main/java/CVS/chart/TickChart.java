/*
 * Tick chart whose rows are OhlcPoint objects; each appended row goes to the registry's cached
 * tick parser for mode 0, when there is one.
 */
package CVS.chart;

import CVS.collections.ObjectList;

public class TickChart extends ExcelChartBase {

  private RecordParser parser;

  public TickChart(ChartDescriptor descriptor, DataSource2 rs, ChartSettings2 xc) {
    super(descriptor, rs, xc);
    parser = IntervalRegistry.getInstance().getCachedPage("tick", (byte) 0);
  }

  @Override
  public void markDone() {
    // While started, markDone returns without finishing.
    if (isStarted()) return;
    super.markDone();
  }

  @Override
  public PriceBar nextRow() {
    return new OhlcPoint();
  }
  @Override
  public void appendRow(ObjectList bars, PriceBar point) {
    if (parser != null) {
      parser.parseRecord(bars, point);
    }
  }

}
