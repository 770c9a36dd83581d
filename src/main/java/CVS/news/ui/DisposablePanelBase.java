package CVS.news.ui;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Listens to the print settings of a NewsDialog and shows its article again after any change, so
 * wrapping, line length, fonts and colours follow the settings.
 */
class DisposablePanelBase implements PropertyListener {
   final NewsDialog dialog;

   DisposablePanelBase(NewsDialog dialog) {
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
   }

   @Override
   public void propertyChanged(Property property) {
      this.dialog.refreshArticle(this.dialog.article);
   }
}
