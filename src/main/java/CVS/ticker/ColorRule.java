package CVS.ticker;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * The compact data view check box of the ticker preferences: switches the data view between
 * "Compact" and "Detailed"; the description font applies to the detailed view only.
 */
class ColorRule implements CheckListener {

  final PreferencesDialog dialog;

  ColorRule(PreferencesDialog dialog) {
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public void checkPerformed(String name, boolean checked) {
    dialog.properties.getProperty("Data views").setValue(checked ? "Compact" : "Detailed");
    dialog.setDescriptionEnabled(!checked);
  }
}
