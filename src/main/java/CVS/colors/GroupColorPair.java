/*
 * Snapshot of one group's background and text colors and the property keys they came from, read
 * once when the pair is built.
 */
package CVS.colors;

import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.util.Objects;

class GroupColorPair {
  String backgroundKey;
  Color backgroundColor;
  String foregroundKey;
  Color foregroundColor;

  /**
   * The owner is only checked for null and is not stored; both keys must resolve to a property in
   * subSettings, because getValue is called on the lookup result directly.
   */
  public GroupColorPair(GroupColorPatcher owner, PropertyContainer subSettings, String bgKey, String fgKey) {
    Objects.requireNonNull(owner);
    backgroundKey = bgKey;
    foregroundKey = fgKey;
    loadColors(subSettings);
  }

  private void loadColors(PropertyContainer subSettings) {
    backgroundColor = (Color) subSettings.getProperty(backgroundKey).getValue();
    foregroundColor = (Color) subSettings.getProperty(foregroundKey).getValue();
  }
}
