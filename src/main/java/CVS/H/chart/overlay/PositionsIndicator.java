package CVS.H.chart.overlay;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartSettings3;
import CVS.chart.PriceBar;
import CVS.chart.SeriesCollection;
import CVS.chart.orderentry.ChartPluginSettings;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.TimeOffsets;
import CVS.H.order.bridge.PositionWrapper;
import CVS.q.c.layout.ChartHost;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;

import qst.trading.bridge.IPositionsSet;

/**
 * The plugin to indicate trading positions over the chart.
 * For every chart bar on which a position has been entered a label
 * is placed either above or below (depending on position side) the bar.
 * The label shows total position quantity: + for long and - for short orders.
 * When mouse pointer goes over the label a list of corresponding
 * trading position entries is shown as a tooltip.
 * 
 */
public class PositionsIndicator extends LifecycleObject {

  /** Reference to the chart. */
  private AbstractChart chart;
  /** Colors indexed by the color keys. */
  private Color[] colors;
  /** The actual positions collection. */
  private IPositionsSet positionsSet;
  /** Set of positions grouped by the chart bars. */
  private ObjectList onBarsSet = new ObjectList();
  /** Miscellaneous run-time options. */
  private boolean[] options;
  /** Specific side names if they are set up. */
  private String[] sideNames;
  /** Font sizes indexed by the font size keys. */
  private int[] fontSizes;
  /** Current font object. */
  private Font font;
  /** The last updated version stamp. */
  private long lastVersion;
  
  /** 
   * Creates a new instance and populate data structure with default values. 
   */
  public PositionsIndicator() {
    super();
    this.colors = new Color[ColorKey.values().length];
    colors[ColorKey.TEXT.ordinal()] = Color.BLACK;
    colors[ColorKey.LONG.ordinal()] = Color.BLUE;
    colors[ColorKey.SHORT.ordinal()] = Color.RED;
    colors[ColorKey.BORDER.ordinal()] = Color.WHITE;
    colors[ColorKey.BOX.ordinal()] = Color.WHITE;
    this.sideNames = new String[SideKey.values().length];
    sideNames[SideKey.LONG.ordinal()] = null;
    sideNames[SideKey.SHORT.ordinal()] = null;
    this.options = new boolean[OptionKey.values().length];
    options[OptionKey.SHOW_POSITIONS.ordinal()] = true;
    options[OptionKey.SHOW_LABELS.ordinal()] = false;
    options[OptionKey.SHOW_QUANTITIES.ordinal()] = true;
    fontSizes = new int[FontSizeKey.values().length];
    fontSizes[FontSizeKey.FONT_SIZE.ordinal()] = 14;
    updateFont();
    this.lastVersion = 0;
  }
  
  @Override
  public void release() {
    if (isReleased()) {
      return;
    }
    positionsSet = null;
    chart = null;
    synchronized (onBarsSet) {
      for (PositionGroup entry: (Iterable<PositionGroup>) onBarsSet) {
        entry.release();
      }
      onBarsSet.release();
    }
    super.release();
  }

  /**
   * Returns the color corresponding to the given key.
   * @param key is the color key
   * @return the required color
   */
  public Color getColor(final ColorKey key) {
    return colors[key.ordinal()];
  }

  /** Returns active chart font. */
  public Font getFont() {
    return font;
  }

  /**
   * Determines if this option is turned on.
   * @param option is an option descriptor
   * @return true if it is turned on
   */
  public boolean isOptionOn(final OptionKey option) {
    return options[option.ordinal()];
  }

  /** Updates current font object if needed. */
  private void updateFont() {
    if (font == null) {
      font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }
    font = FontFactory.deriveFontBySize(font, fontSizes[FontSizeKey.FONT_SIZE.ordinal()]);
  }
  
  /**
   * Associates the given chart with this plugin.
   * @param chart is the chart to bind to
   */
  public void setChart(final AbstractChart chart) {
    this.chart = chart;
    rebuild();
  }
  
  /** 
   * Assigns positions archive.
   * @param positions is the object containing all trading positions
   */
  public void setPositions(final IPositionsSet positions) {
    this.positionsSet = positions;
    rebuild();
  }
  
  /**
   * Gives read access to the positions grouped by the corresponding chart bars.
   * @return read access presented by the list view
   */
  public ObjectListView getOnBarsPositions() {
    return onBarsSet.getView();
  }

  /** Rebuilds the positions grouped by the chart bars. */
  private void rebuild() {
    ObjectList newSet = null;
    if (isOptionOn(OptionKey.SHOW_POSITIONS)) {
      newSet = buildOnBarsSet();
    }
    synchronized (onBarsSet) {
      for (PositionGroup entry: (Iterable<PositionGroup>) onBarsSet) {
        entry.release();
      }
      onBarsSet.clear();
      if (newSet != null) {
        onBarsSet.addAll(newSet.getView());
        newSet.release();
      }
    }
  }
  
  /** Builds the special position collection related to the chart bars. */
  private ObjectList buildOnBarsSet() {
    final AbstractChart chart = this.chart;
    if (chart == null) {
      return null;
    }
    final IPositionsSet positionsSet = this.positionsSet;
    if (positionsSet == null) {
      return null;
    }
    final ObjectList result = new ObjectList(positionsSet.positionsNr());
    try {
      final SeriesCollection series = chart.getBars();
      for (int i = 0; i < positionsSet.positionsNr(); i++) {
        final PositionWrapper pos = (PositionWrapper) positionsSet.positionAt(i);
        final long position = 
          TimeOffsets.removeContractOffset(pos.getAccount().getTimestamp().getTime(), pos.getAccount().getPrice());
        final PriceBar bar = findBarFor(chart, series, position);
        if (bar != null) {
          PositionGroup entry = findOnBarsEntry(result.getView(), bar);
          if (entry == null) {
            entry = new PositionGroup(bar);
            insertSorted(result, entry);
          }
          entry.addPosition(pos);
        }
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "TAG - build the on-bars set");
    }
    return result;
  }

  /** 
   * Searches the bar for the given position start time. 
   * @param chart is the price bars source
   * @param series is a collection of price bars
   * @param position is the position start time
   * @return the found bar
   */
  private PriceBar findBarFor(
      final AbstractChart chart, 
      final SeriesCollection series, 
      final long position) {
    PriceBar first = series.first();
    if (first == null) {
      return null;
    }
    final long firstTime = chart.toChartTime(first.openInterest);
    final long firstEnd = first.openInterest;
    if (firstTime <= position && position <= firstEnd) {
      return first;
    } else if (position < firstTime) {
      return null;
    }

    final PriceBar last = series.last();
    if (last == null) {
      return null;
    }
    final long lastStart = chart.toChartTime(last.openInterest);
    if (position >= lastStart) {
      return last;
    }

    /* perform binary search */
    int lo = 0;
    int hi = series.size() - 2;
    int mid;
    int index = -1;

    while (lo <= hi) {
      mid = (lo + hi) >> 1;
      final PriceBar midBar = series.get(mid);
      final PriceBar midNext = series.get(mid + 1);
      final long midStart = midBar.openInterest;
      final long midEnd = midNext.openInterest - 1;
      if (midStart > position) {
        hi = mid - 1;
      } else if (midEnd >= position) {
        index = mid;
        break;
      } else {
        lo = mid + 1;
      }
    }

    return series.get(index);
  }

  /**
   * Searches for the projected position entry related to the bar.
   * @param view is the sorted collection
   * @param bar is the entry to find
   * @return the corresponding entry if it was found
   */
  private PositionGroup findOnBarsEntry(final ObjectListView view, final PriceBar bar) {
    int lo = 0;
    int hi = view.size() - 1;
    int mid;
    int index = -1;

    while (lo <= hi) {
      mid = (lo + hi) >> 1;
      final PositionGroup midEntry = (PositionGroup) view.get(mid);
      if (midEntry.getSource() == bar) {
        index = mid;
        break;
      } else if (midEntry.getSource().openInterest < bar.openInterest) {
        lo = mid + 1;
      } else {
        hi = mid - 1;
      }
    }

    return (PositionGroup) view.get(index);
  }

  /**
   * Inserts the given entry into the sorted collection using binary search.
   * @param target is the collection to insert an entry to
   * @param source is an entry to insert
   */
  private void insertSorted(final ObjectList target, final PositionGroup source) {
    if (target.size() == 0) {
      target.add(source);
      return;
    }
    
    final PositionGroup firstEntry = (PositionGroup) target.first();
    if (firstEntry.getSource().openInterest > source.getSource().openInterest) {
      target.insert(source, 0);
      return;
    }
    
    final PositionGroup lastEntry = (PositionGroup) target.last();
    if (lastEntry.getSource().openInterest < source.getSource().openInterest) {
      target.add(source);
      return;
    }
    
    /* perform binary search */
    int lo = 0;
    int hi = target.size() - 2;
    int mid;
    int index = -1;

    while (lo <= hi) {
      mid = (lo + hi) >> 1;
      final PositionGroup entry1 = (PositionGroup) target.get(mid);
      final PositionGroup entry2 = (PositionGroup) target.get(mid + 1);
      if (  entry1.getSource().openInterest < source.getSource().openInterest
         && entry2.getSource().openInterest > source.getSource().openInterest) {
        index = mid + 1;
        break;
      } else if (entry1.getSource().openInterest < source.getSource().openInterest) {
        lo = mid + 1;
      } else {
        hi = mid - 1;
      }
    }
    
    if (index > 0) {
      target.insert(source, index);
    } else {
      target.add(source);
    }
  }
  
  /**
   * Updates colors of the plugin from plugin settings.
   */
  public void updateColors(final ChartHost host) {
    final ChartSettings3 csettings = host.getDataset().getChartSettings();
    final ChartPluginSettings psettings = host.getDataset().getPluginSettings();
    final long newVersion = Math.max(csettings.getStartTime(), psettings.getStartTime());
    if (lastVersion != newVersion) {
      lastVersion = newVersion;
      colors[ColorKey.LONG.ordinal()] = psettings.getColor("Buy");
      colors[ColorKey.SHORT.ordinal()] = psettings.getColor("Sell");
      colors[ColorKey.TEXT.ordinal()] = psettings.getColor("Pos Text");
      colors[ColorKey.BORDER.ordinal()] = csettings.getColor("Background");
      colors[ColorKey.BOX.ordinal()] = csettings.getColor("Background");
      fontSizes[FontSizeKey.FONT_SIZE.ordinal()] = csettings.getInt("Font size");
      updateFont();
    }
  }
  
}
