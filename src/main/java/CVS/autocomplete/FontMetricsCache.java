package CVS.autocomplete;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
  * Caches font metrics to speed up rendering.
  */
class FontMetricsCache
    implements FontMetricsProvider {

  /** Cache table */
  private Hashtable metricsCache;

  /** Component used to obtain font metrics */
  private Component owner;

  /**
    * Constructor: uses an offscreen image.
    */
  public FontMetricsCache() {
    this(null);
  }

  /**
    * Constructor: uses this component.
    */
  public FontMetricsCache(Component c) {
    metricsCache = new Hashtable();
    owner = c;
  }

  /**
    * Retrieves the font metrics for the given font.
    */
  @Override
  public FontMetrics measure(Font font) {
    // The Font is the key, so equal fonts share one entry; Hashtable.get throws
    // NullPointerException for a null font.
    FontMetrics metrics =
        (FontMetrics)metricsCache.get(font);
    if (metrics == null) {
      // With no component, a 1x1 image provides a Graphics to measure from.
      if (owner == null) {
        BufferedImage offscreenImage =
            new BufferedImage(
            1, 1, BufferedImage.TYPE_INT_RGB);
        metrics = offscreenImage.getGraphics().
            getFontMetrics(font);
      }
      else {
        metrics = owner.getFontMetrics(font);
      }
      metricsCache.put(font, metrics);
    }
    return metrics;
  }
}
