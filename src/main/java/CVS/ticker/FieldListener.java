package CVS.ticker;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * A changed color or font of the ticker preferences redraws the preview.
 */
class FieldListener implements PropertyListener {

  final PreferencesDialog dialog;

  FieldListener(PreferencesDialog dialog) {
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public void propertyChanged(Property property) {
    dialog.previewPane.updateSize();
    dialog.previewPane.revalidate();
    dialog.previewPane.repaint();
  }
}
