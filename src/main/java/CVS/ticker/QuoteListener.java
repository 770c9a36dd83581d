/*
 * Responds to any property change by resizing and repainting the dialog's preview pane.
 */
package CVS.ticker;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class QuoteListener
  implements PropertyListener
{
  QuoteListener(PreferencesDialog preferencesDialog)
  {
    this.view = (Objects.requireNonNull(preferencesDialog));
  }

  @Override
  public void propertyChanged(Property property)
  {
    // The size is recomputed first so that revalidate lays out the new width.
    this.view.previewPane.updateSize();
    this.view.previewPane.revalidate();
    this.view.previewPane.repaint();
  }

  final PreferencesDialog view;
}
