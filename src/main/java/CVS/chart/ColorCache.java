package CVS.chart;

import java.awt.Color;
import java.util.HashMap;
import java.util.Objects;

/**
 * Utility to cache custom colours defined for indicator components
 */
class ColorCache {

  // Cached colors keyed by component name and unit
  private HashMap colors;

  /**
   * Create an instance
   * 
   * @param indicator
   *          The parent indicator ot associate with
   */
  ColorCache(AbstractIndicator indicator) {
    // Only the argument is checked. The indicator is not kept.
    Objects.requireNonNull(indicator);
  }

  /**
   * Associates a color to a given component of the indicator
   * 
   * @param componentName
   *          The component name
   * @param unit
   *          The unit of the indicator
   * @param color
   *          The color to associate
   */
  public synchronized void setColor(String componentName, String unit, Color color) {
    // The map is created lazily on the first set, so caches that never store a colour stay empty.
    String compositeKey = keyOf(componentName, unit);
    if (colors == null) {
      colors = new HashMap(2);
    }

    // A second colour for the same name and unit replaces the first.
    colors.put(compositeKey, color);
  }

  /**
   * Retrieves a color associated to a given component of the indicator
   * 
   * @param componentName
   *          The component name
   * @param unit
   *          The unit of the indicator
   * @return The color associated with the given component
   */
  public synchronized Color getColor(String componentName, String unit) {
    String compositeKey = keyOf(componentName, unit);
    // Null means no colour is set, whether or not the map exists yet.
    return (colors == null ? null : (Color) colors.get(compositeKey));
  }

  /**
   * Removes the color associated to the given component of the indicator
   * 
   * @param componentName
   *          The component name
   * @param unit
   *          The unit identifier
   */
  public synchronized void removeColor(String componentName, String unit) {
    String compositeKey = keyOf(componentName, unit);
    if (colors != null) {
      colors.remove(compositeKey);
    }
  }

  /**
   * Removes all associated colors.
   */
  public synchronized void clear() {
    if (colors != null) {
      colors.clear();
    }
    // The map is dropped after clearing. The next setColor creates a new one.
    colors = null;
  }

  // Builds the map key for a component and unit
  private String keyOf(String componentName, String unit) {
    // The key joins name and unit with an underscore, for example "Upper" and "pts" give
    // "Upper_pts". A null part becomes "null".
    return componentName + "_" + unit;
  }
}
