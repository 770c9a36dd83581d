/*
 * Static helpers for the forward-curve package: NaN-tolerant min and max, a price parser that maps
 * null or empty text to NaN, and a check that an options node has a useFullPrice child whose value
 * attribute is exactly "true".
 */
package CVS.forwardcurve;

import CVS.contract.PriceCodec;
import CVS.xml.XmlNode;

// ================================ doubles

class DoubleUtils {
  
  public static double maxIgnoreNaN(double f1, double f2) {
    // Double.compare treats NaN as equal to NaN, so this matches only NaN. If both arguments are
    // NaN the result is NaN.
    if (Double.compare(f1,Double.NaN) == 0)
      return f2;
    else if (Double.compare(f2,Double.NaN) == 0)
      return f1;
    else
      return Math.max(f1,f2);
  }
  public static double minIgnoreNaN(double f1, double f2) {
    if (Double.compare(f1,Double.NaN) == 0)
      return f2;
    else if (Double.compare(f2,Double.NaN) == 0)
      return f1;
    else
      return Math.min(f1,f2);
  }
  static double parseDouble(String s) {
    double r = Double.NaN;
    if (s != null && s.length() > 0) {
      r = PriceCodec.parsePrice(s);
    }
    return r;
  }
  static boolean isFullPriceSet(XmlNode opt) {
    boolean ok = false;
    if (opt == null)
      return false;
    XmlNode use = opt.getChild("useFullPrice");
    if (use == null)
      return false;
    String value = use.getAttribute("value");
    if (value != null && value.equals("true"))
      ok = true;
    return ok;
  }
}
