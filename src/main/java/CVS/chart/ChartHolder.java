/*
 * Keeps one chart together with its playback control and a ChartInstance built for it, and tracks
 * a loaded flag under a private lock. attachSource must come before load or unload, since both
 * drive the playback control: load marks it released with a maximum of 100, unload turns it off
 * with a maximum of 0. Each load replaces the instance and marks the old one done first; unload
 * and clear also mark it done and drop it.
 */
package CVS.chart;

public class ChartHolder
{
  private AbstractChart chart;
  private ChartInstance instance;
  private PlaybackControl sourceHandle;
  private ChartSettings2 chartContext;
  private boolean loaded;
  private Object lock;
  /**
   * A listener that ignores changes, handed to the playback control by attachSource; clear sets
   * this field to null.
   */
  private IntListener listener = new NoOpListener(this);
  
  public ChartHolder (ChartSettings2 chartContext) {
    this.chartContext = chartContext;
    this.loaded = false;
    this.lock = new Object();
  }
  
  public void clear() {
    this.listener = null;
    this.chart = null;
    if (this.instance != null)
      this.instance.markDone(); 
    this.instance = null;
    this.sourceHandle = null;
    synchronized (this.lock) {
      this.loaded = false;
    } 
  }
  
  public void attachSource(PlaybackControl sourceHandle) {
    this.sourceHandle = sourceHandle;
    this.sourceHandle.setListener(this.listener);
  }
  
  public AbstractChart getChart() {
    return this.chart;
  }
  
  private void updateChart (AbstractChart chart) {
    // An equal chart keeps the held one, but load still builds a fresh instance afterwards.
    if (this.chart != null && this.chart.equals(chart))
      return; 
    this.chart = chart;
  }
  
  public void load(AbstractChart chart) {
    synchronized (this.lock) {
      this.loaded = true;
    } 
    this.sourceHandle.setReleased(true);
    this.sourceHandle.setMaxValue(100);
    updateChart(chart);
    if (this.chart != null) {
      ChartDescriptor chartDescription = this.chart.getSymbolInfo().getChartDescriptor();
      DataSource2 dataSource = this.chart.getSymbolInfo().getDataSource();
      if (this.instance != null)
        this.instance.markDone(); 
      this.instance = new ChartInstance(this.chart, chartDescription, dataSource, this.chartContext);
    } 
  }
  
  public void unload() {
    synchronized (this.lock) {
      this.loaded = false;
    } 
    this.sourceHandle.setReleased(false);
    this.sourceHandle.setMaxValue(0);
    if (this.instance != null)
      this.instance.markDone(); 
    this.instance = null;
  }
  
  public void releaseChart() {
    this.chart = null;
  }
  
  public boolean isLoaded() {
    synchronized (this.lock) {
      return this.loaded;
    } 
  }
  
  public ChartInstance getInstance() {
    return this.instance;
  }
}
