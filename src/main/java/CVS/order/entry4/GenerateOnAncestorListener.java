/*
 * Swing fires ancestorAdded when this component or one of its ancestors is added to a hierarchy.
 * If the form's contract field then holds text, onTextChanged runs with the "generate" source.
 * Removals and moves are ignored.
 */
package CVS.order.entry4;

import java.util.Objects;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class GenerateOnAncestorListener implements AncestorListener {
   final SpreadLeggerPanel form;
   GenerateOnAncestorListener(final SpreadLeggerPanel inForm) {
      super();
      form = Objects.requireNonNull(inForm);
   }

   @Override
   public void ancestorAdded(final AncestorEvent arg0) {
      if (form.contractInput.getText().length() > 0) {
         form.onTextChanged("generate");
      }
   }

   @Override public void ancestorRemoved(final AncestorEvent arg0) { /* nothing */ }
   @Override public void ancestorMoved(final AncestorEvent arg0) { /* nothing */ }
}
