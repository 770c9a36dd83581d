/*
 * Keeps the chart's selected currency and caches one lazily built value formatter per series name,
 * both for the current chart and for series that indicators display. Picks from the ItemList
 * arrive through onItemSelected and go to setCurrency. setCurrency pushes the code into every
 * cached formatter and then tells the listeners. Chart switches, indicator events and data changes
 * prune the formatter cache. They also keep displayNames, a map from overlay name to sources text,
 * which formatterFor checks before it builds a formatter.
 */
package CVS.chart.currency;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartOverlay;
import CVS.chart.ChartSettings2;
import CVS.chart.FontSizeController;
import CVS.chart.GroupListener;
import CVS.chart.PlotItem;
import CVS.chart.SeriesDescriptor;
import CVS.q.c.layout.Layer;
import CVS.ui.overlay.menu.ItemList;
import CVS.ui.overlay.menu.ItemListener2;
import CVS.ui.overlay.menu.ListItem;
import CVS.chart.renderer.PointFigureColumn;
import app.chart.side.SideSelector;
import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class CurrencyManager extends LifecycleObject implements ItemListener2, CurrencyProvider, GroupListener {
  private AbstractChart chart;
  private CurrencyCode currency = null;
  /**
   * Keyed by series descriptor name, the values are CurrencyValueFormatter instances owned here;
   * release, onChanged and onComponentChanged release them when they drop them.
   */
  private Map formatters = new Hashtable();
  /**
   * Maps an overlay's name to the text of its sources; formatterFor and hasUsableFormatter match
   * the values against series names.
   */
  private Map displayNames = new Hashtable();
  private ObjectList listeners = new ObjectList();
  private ItemList view = null;
  private CurrencySelectorView selector;

  /**
   * True only for a non-null formatter that already has a converted scale (isReady) and can scale
   * values at all.
   */
  public static boolean isAvailable(ValueFormatter formatter) {
    return (formatter != null) && formatter.isReady() && formatter.isScalable();
  }

  private static String getName(SeriesDescriptor descriptor) {
    return SeriesDescriptor.getDescriptorName(descriptor);
  }

  private static String getDisplayText(ChartOverlay overlay) {
    return overlay == null ? "" : overlay.getSources().toString();
  }

  public CurrencyManager(FontSizeController fontSizeController) {
    this.view = new ItemList(CurrencyOptionsFactory.createOptions(), this);

    this.selector = new CurrencySelectorView(this.view, fontSizeController, this);
  }

  @Override
  public void release() {
    // Repeated calls return here, so the view, the listeners and the formatters are released once.
    if (isReleased2()) {
      return;
    }
    super.release();
    this.view.release();
    this.listeners.release();
    this.chart = null;
    this.currency = null;
    this.displayNames.clear();
    this.displayNames = null;
    this.formatters.keySet().forEach(s -> {
      CurrencyValueFormatter formatter = (CurrencyValueFormatter) this.formatters.get(s);
      if (formatter != null) {
        formatter.release();
      }
    });
    this.formatters.clear();
  }

  public Layer getView() {
    return this.selector;
  }

  public void setPlacement(SideSelector placement) {
    this.selector.setPlacement(placement);
  }

  public void applySettings(ChartSettings2 settings) {
    if (isReleased2()) {
      return;
    }
    CurrencyCode code = CurrencyCode.findByCode(settings.getDrawing().getCurrencyType());
    // The list selection moves only for a different code, and a null code selects the "Default"
    // label.
    if (this.currency != code) {
      String label = (code == null) ? "Default" : code.getCode();
      this.view.selectByLabel(label);
    }
  }

  public void saveSettings(ChartSettings2 settings) {
    if (isReleased2()) {
      return;
    }
    // Mirrors applySettings: when no currency is chosen, "Default" is saved.
    String label = (this.currency == null) ? "Default" : this.currency.getCode();
    settings.getDrawing().setCurrencyType(label);
  }

  public void addListener(CurrencyListener listener) {
    // The listener receives the provider before it is registered, so it can fetch formatters
    // before its first onChanged2.
    listener.onProviderChanged(this);
    this.listeners.add(listener);
  }

  public void removeListener(CurrencyListener listener) {
    this.listeners.removeIdentity(listener);
  }

  public void notifyListeners() {
    ObjectList tmpListeners = this.listeners;
    for (int i = 0; i < tmpListeners.size(); i++) {
      CurrencyListener listener = (CurrencyListener) tmpListeners.get(i);
      // A listener that throws is reported and skipped, so the listeners after it are still
      // notified.
      try {
        listener.onChanged2();
      } catch (Throwable e1) {
        ErrorReporter.report(e1, getClass(), "Notify listeners - currency changed");
      }
    }
  }

  public void setCurrency(CurrencyCode code) {
    // The same code is a no-op, so formatters are not touched and listeners hear nothing.
    if (this.currency == code) {
      return;
    }
    this.currency = code;
    refreshFormatters();
    notifyListeners();
  }

  @Override
  public boolean hasCurrency() {
    return this.currency != null;
  }

  @Override
  public ValueFormatter getFormatter() {
    return formatterFor(this.chart);
  }

  @Override
  public synchronized ValueFormatter formatterFor(AbstractChart target) {
    if (target == null) {
      return null;
    }
    String name = getName(target.getSymbolInfo());
    CurrencyValueFormatter formatter = (CurrencyValueFormatter) this.formatters.get(name);
    if (formatter == null) {
      String chartName = (this.chart == null) ? null : getName(this.chart.getSymbolInfo());
      boolean known;
      if ((chartName != null) && (name.equals(chartName))) {
        known = true;
      } else {
        known = this.displayNames.values().contains(name);
      }
      // Formatters are only created for the current chart or for series shown by an indicator
      if (known) {
        formatter = new CurrencyValueFormatter(target);
        // A new formatter starts in the current currency, and later changes reach it through
        // refreshFormatters.
        formatter.setCurrency(this.currency);
        this.formatters.put(name, formatter);
      }
    }
    return formatter;
  }

  @Override
  public void onIndicatorAdded(ChartOverlay overlay) {
    recordCurrency(overlay);
  }

  @Override
  public void onIndicatorRemoved(ChartOverlay overlay) {
    if (overlay == null) {
      return;
    }
    String name = overlay.getOverlayName();
    // Only overlays recorded by recordCurrency have an entry here, and the formatter cached under
    // their sources text is dropped.
    String desc = (String) this.displayNames.remove(name);
    if (desc == null) {
      return;
    }
    if (this.formatters.containsKey(desc)) {
      this.formatters.remove(desc);
    }
  }

  @Override
  public void onIndicatorChanged(ChartOverlay overlay) {
    recordCurrency(overlay);
  }

  @Override
  public void onChanged() {
    if (this.chart != null) {
      String name = getName(this.chart.getSymbolInfo());
      ObjectList unusedFormatters = new ObjectList();
      // Keys are gathered first and removed in a second loop, because removing entries while
      // iterating the Hashtable key set would fail the iteration.
      for (String key : (Set<String>) this.formatters.keySet()) {
        if (name.equals(key)) {
          continue;
        }
        unusedFormatters.add(key);
      }

      for (int i = 0; i < unusedFormatters.size(); i++) {
        String key = (String) unusedFormatters.get(i);
        CurrencyValueFormatter formatter = (CurrencyValueFormatter) this.formatters.get(key);
        if (formatter != null) {
          formatter.release();
        }
        this.formatters.remove(key);
      }
    } else {
      // With no chart, every cached formatter is dropped.
      this.formatters.clear();
    }
  }

  @Override
  public void onItemSelected(ListItem item) {
    setCurrency(CurrencyCode.findByCode(item.getLabel()));
  }

  @Override
  public void onComponentChanged(AbstractChart newChart) {
    // The old chart's own formatter is released so that formatterFor builds a fresh one for the
    // new chart, while formatters for indicator series stay cached.
    if (this.chart != null) {
      detachFrom(this.chart.getDataView());
      String name = getName(this.chart.getSymbolInfo());
      if (this.formatters.containsKey(name)) {
        ((CurrencyValueFormatter) this.formatters.get(name)).release();
        this.formatters.remove(name);
      }
    }
    if (newChart != null) {
      attachTo(newChart.getDataView());
    }
    // The chart is swapped before refreshFormatters and notifyListeners, so a listener that calls
    // getFormatter sees the new chart.
    this.chart = newChart;
    refreshFormatters();
    notifyListeners();
  }

  @Override
  public boolean hasUsableFormatter() {
    // True if any cached formatter can scale, or if some indicator series has no formatter yet and
    // so has not been ruled out. Example: one unscalable formatter and no extra display names give
    // false.
    boolean result = this.formatters.values().stream().anyMatch(formatter -> ((CurrencyValueFormatter) formatter).isScalable());
    if (!result) {
      result = this.displayNames.values().stream().anyMatch(key -> {
        return !this.formatters.containsKey(key);
      });
    }
    return result;
  }

  private void refreshFormatters() {
    // Pushes the current code to each cached formatter; a formatter already in that currency keeps
    // its converted scale.
    for (String key : (Set<String>) this.formatters.keySet()) {
      ((CurrencyValueFormatter) this.formatters.get(key)).setCurrency(this.currency);
    }
  }

  private void attachTo(PlotItem item) {
    // Only a PointFigureColumn data view registers this manager; other plot items are left alone.
    if ((item instanceof PointFigureColumn)) {
      ((PointFigureColumn) item).addArrowTo(this);
    }
  }

  private void detachFrom(PlotItem item) {
    if ((item instanceof PointFigureColumn)) {
      ((PointFigureColumn) item).removeArrowFrom(this);
    }
  }

  private void recordCurrency(ChartOverlay overlay) {
    // An overlay already recorded under its name is ignored, so onIndicatorChanged never replaces
    // the stored sources text.
    if ((overlay == null) || (this.displayNames.containsKey(overlay.getOverlayName()))) {
      return;
    }
    // Off the event thread the overlay's sources are read later in the "Chart Currency" context
    if (SwingUtils.isOnEventThread()) {
      // On the event thread, the same call is handed to the execute of the "Chart Currency"
      // context, and only a call made off the event thread stores the entry.
      ContextRegistry.getOrCreateInstance().getContext("Chart Currency").execute(() -> {
        recordCurrency(overlay);
      });
      return;
    }
    String text = getDisplayText(overlay);
    this.displayNames.put(overlay.getOverlayName(), text);
  }
}
