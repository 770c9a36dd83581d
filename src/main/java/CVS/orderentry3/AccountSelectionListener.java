/*
 * Forwards every list selection event, including those still adjusting, to the editor's
 * onSelectionChanged, so the detail fields and buttons follow the selected account.
 */
package CVS.orderentry3;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AccountSelectionListener
   implements ListSelectionListener
{
   final AccountsListEditor editor;

   AccountSelectionListener(AccountsListEditor editor) {
      Objects.requireNonNull(editor);
      this.editor = editor;
   }

   @Override
   public void valueChanged(ListSelectionEvent event) {
      editor.onSelectionChanged();
   }
}
