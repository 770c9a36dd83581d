/*
 * Adapts the FontSettings interface to the property container of an
 * OrdersAndPositionsMonitorSettings. Each getter and setter reads or writes one named property
 * directly, so there is no cached state. The getters cast the stored values, so "Font Size" must
 * hold an Integer and the bold and override properties must hold a Boolean.
 */
package CVS.colors;

import CVS.ComponentsV2.font.FontSettings;

import java.util.Objects;

class FontPropertiesBinding implements FontSettings {
  /**
   * Required non-null; each call goes through owner.getSettings(), so a replaced container is seen
   * at once.
   */
  final OrdersAndPositionsMonitorSettings owner;

  FontPropertiesBinding(OrdersAndPositionsMonitorSettings settings) {
    Objects.requireNonNull(settings);
    owner = settings;
  }

  @Override
  public void setSize(int size) {
    owner.getSettings().getProperty("Font Size").setValue(size);
  }

  @Override
  public void setOverrideSize(boolean override) {
    owner.getSettings().getProperty("Override Font Size").setValue(override);
  }

  @Override
  public void setOverrideFamily(boolean override) {
    owner.getSettings().getProperty("Override Font Family").setValue(override);
  }

  @Override
  public int getSize() {
    return (Integer) owner.getSettings().getProperty("Font Size").getValue();
  }

  @Override
  public void setFamily(String family) {
    owner.getSettings().getProperty("Font Family").setValue(family);
  }

  @Override
  public String getFamily() {
    // Returns the stored value's toString(), not a cast, so a non-String value is also turned into
    // text.
    return owner.getSettings().getProperty("Font Family").getValue().toString();
  }

  @Override
  public void setBold(boolean bold) {
    owner.getSettings().getProperty("Font Bold").setValue(bold);
  }

  @Override
  public boolean isBold() {
    return (Boolean) owner.getSettings().getProperty("Font Bold").getValue();
  }

  @Override
  public boolean isOverrideSize() {
    return (Boolean) owner.getSettings().getProperty("Override Font Size").getValue();
  }

  @Override
  public boolean isOverrideFamily() {
    return (Boolean) owner.getSettings().getProperty("Override Font Family").getValue();
  }
}
