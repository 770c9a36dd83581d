package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;

import java.util.Vector;

/**
 * A line that the indicator computes from one of its other components: the "Operation" (a moving
 * average, a band or a regression line) over the "Length" bars up to each bar, applied to the
 * values of the component named by "Applied To".
 */
class ComputedComponent extends SeriesOptions {

  private static final String[] OPERATIONS = {
    "SMA", "EMA", "TMA", "SHMA", "WMA", "DEMA", "TEMA",
    "BB - Upper Band", "BB - Middle Band", "BB - Lower Band",
    "SDB - Upper Band", "SDB - Lower Band",
    "DC - Upper Band", "DC - Middle Band", "DC - Lower Band",
    "ENV - Upper Band", "ENV - Lower Band",
    "LRI", "TSF"
  };

  private final AbstractIndicator indicator;
  private PropertyGroup properties;

  /**
   * The component is appended to components, so its own values are read at components.size().
   * Any component already there can be chosen as its input.
   */
  ComputedComponent(AbstractIndicator indicator, String name, Vector components) {
    super(indicator);
    this.indicator = indicator;
    this.name = name;

    Vector operands = new Vector(components.size());
    for (int i = 0; i < components.size(); i++) {
      SeriesOptions h = (SeriesOptions)components.elementAt(i);
      if (h != null && h.name != null) operands.addElement(h.name);
    }
    PropertyFactory factory = PropertyFactory.getInstance();
    properties = new PropertyGroup();
    PropertyVisitor visitor = properties.getChangeListener();
    visitor.visit(factory.stringProperty("Operation", "SMA", OPERATIONS));
    visitor.visit(factory.intProperty("Length", 10, 1, 1000));
    visitor.visit(factory.stringProperty("Applied To", operands.isEmpty() ? "" : (String)operands.firstElement(), operands.elements()));
    visitor.visit(factory.doubleProperty("Std Deviation", 2.0));
    visitor.visit(factory.doubleProperty("Percentage", 1.0));

    range = new IndicatorValueSource(indicator, components.size());
    style = ChartRendererFactory.createRenderer("Lines", range);
    scale = new ValueStore();
  }

  public PropertyContainer getProperties() {
    return properties.getModel();
  }

  public void resetValues() {
    scale.clear();
  }

  /**
   * NaN while fewer than Length input values up to the bar are known.
   */
  public double getValue(Object token) {
    PropertyContainer p = properties.getModel();
    String operation = (String)p.getProperty("Operation").getValue();
    String appliedTo = (String)p.getProperty("Applied To").getValue();
    int length = number(p.getProperty("Length"), 10).intValue();
    if (operation == null || appliedTo == null || appliedTo.equals(name) || length < 1) return Double.NaN;

    boolean smoothed = operation.equals("EMA") || operation.equals("SHMA") || operation.equals("DEMA")
      || operation.equals("TEMA");
    // Exponential averages are seeded several lengths back so the seed no longer matters much.
    double[] v = window(token, appliedTo, smoothed ? 4 * length : operation.equals("TMA") ? 2 * length : length);
    if (v == null || v.length < length) return Double.NaN;
    int n = v.length;

    if (operation.equals("SMA")) return mean(v, n - length, length);
    if (operation.equals("WMA")) return weighted(v, n - length, length);
    if (operation.equals("EMA")) return last(ema(v, 2.0 / (length + 1)));
    if (operation.equals("SHMA")) return last(ema(v, 1.0 / length));
    if (operation.equals("DEMA")) {
      double[] e1 = ema(v, 2.0 / (length + 1));
      double[] e2 = ema(e1, 2.0 / (length + 1));
      return 2 * last(e1) - last(e2);
    }
    if (operation.equals("TEMA")) {
      double[] e1 = ema(v, 2.0 / (length + 1));
      double[] e2 = ema(e1, 2.0 / (length + 1));
      double[] e3 = ema(e2, 2.0 / (length + 1));
      return 3 * last(e1) - 3 * last(e2) + last(e3);
    }
    if (operation.equals("TMA")) {
      // average of the simple averages ending at each of the last Length bars
      int half = (length + 1) / 2;
      if (n < length + half - 1) return Double.NaN;
      double sum = 0;
      for (int i = 0; i < half; i++) sum += mean(v, n - half - i, half);
      return sum / half;
    }
    if (operation.startsWith("BB") || operation.startsWith("SDB")) {
      double mid = mean(v, n - length, length);
      double width = number(p.getProperty("Std Deviation"), 2.0).doubleValue() * deviation(v, n - length, length, mid);
      if (operation.endsWith("Upper Band")) return mid + width;
      if (operation.endsWith("Lower Band")) return mid - width;
      return mid;
    }
    if (operation.startsWith("DC")) {
      double high = Double.NEGATIVE_INFINITY, low = Double.POSITIVE_INFINITY;
      for (int i = n - length; i < n; i++) {
        high = Math.max(high, v[i]);
        low = Math.min(low, v[i]);
      }
      if (operation.endsWith("Upper Band")) return high;
      if (operation.endsWith("Lower Band")) return low;
      return (high + low) / 2;
    }
    if (operation.startsWith("ENV")) {
      double mid = mean(v, n - length, length);
      double shift = mid * number(p.getProperty("Percentage"), 1.0).doubleValue() / 100.0;
      return operation.endsWith("Upper Band") ? mid + shift : mid - shift;
    }
    if (operation.equals("LRI") || operation.equals("TSF")) {
      // least squares line over the window: LRI is its value at the last bar, TSF one bar later
      double sx = 0, sy = 0, sxx = 0, sxy = 0;
      for (int i = 0; i < length; i++) {
        double y = v[n - length + i];
        sx += i;
        sy += y;
        sxx += (double)i * i;
        sxy += i * y;
      }
      double den = length * sxx - sx * sx;
      double slope = den == 0 ? 0 : (length * sxy - sx * sy) / den;
      double intercept = (sy - slope * sx) / length;
      return intercept + slope * (operation.equals("TSF") ? length : length - 1);
    }
    return Double.NaN;
  }

  /**
   * The input values of up to count bars ending at the token, oldest first, from the first bar
   * with a value on.
   */
  private double[] window(Object token, String appliedTo, int count) {
    SeriesAccessor series = indicator.getPriceSeries();
    if (series == null) return null;
    ObjectListView bars = series.toScreenPoint(token, count);
    double[] values = new double[bars.size()];
    int n = 0;
    for (int i = 0; i < bars.size(); i++) {
      double v = indicator.getValueByName(appliedTo, bars.get(i));
      if (Double.isNaN(v)) {
        if (n > 0) return null;
        continue;
      }
      values[n++] = v;
    }
    double[] result = new double[n];
    System.arraycopy(values, 0, result, 0, n);
    return result;
  }

  private static Number number(Property p, double fallback) {
    Object v = p == null ? null : p.getValue();
    return v instanceof Number ? (Number)v : Double.valueOf(fallback);
  }

  private static double mean(double[] v, int from, int count) {
    double sum = 0;
    for (int i = from; i < from + count; i++) sum += v[i];
    return sum / count;
  }

  private static double weighted(double[] v, int from, int count) {
    double sum = 0, weights = 0;
    for (int i = 0; i < count; i++) {
      sum += v[from + i] * (i + 1);
      weights += i + 1;
    }
    return sum / weights;
  }

  private static double deviation(double[] v, int from, int count, double mean) {
    double sum = 0;
    for (int i = from; i < from + count; i++) sum += (v[i] - mean) * (v[i] - mean);
    return Math.sqrt(sum / count);
  }

  private static double[] ema(double[] v, double factor) {
    double[] result = new double[v.length];
    for (int i = 0; i < v.length; i++)
      result[i] = i == 0 ? v[0] : result[i - 1] + factor * (v[i] - result[i - 1]);
    return result;
  }

  private static double last(double[] v) {
    return v[v.length - 1];
  }
}
