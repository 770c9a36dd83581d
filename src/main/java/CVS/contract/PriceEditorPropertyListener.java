/*
 * Watches the shared GeneralSettings properties on behalf of one editor. When the UP / DOWN arrows
 * setting changes, it queues a PriceEditorLayoutTask through SwingUtils.invokeLater instead of
 * relaying out inside the callback.
 */
package CVS.contract;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.SwingUtils;

import java.util.Objects;

class PriceEditorPropertyListener implements PropertyListener {
   final PriceEditor editor;

   PriceEditorPropertyListener(PriceEditor editor) {
      Objects.requireNonNull(editor);
      this.editor = editor;
   }

   @Override
   public void propertyChanged(Property property) {
      if (property.getName().equals("Use UP / DOWN arrows in number editors")) {
         SwingUtils.invokeLater(new PriceEditorLayoutTask(this));
      }

   }
}
