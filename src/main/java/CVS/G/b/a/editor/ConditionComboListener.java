/*
 * Forwards a change in a ConditionEditor's operator combo to its ConditionPanelBase: the selected
 * label, or "=" when none is selected, becomes the operator, and the display is redrawn.
 */
package CVS.G.b.a.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ConditionComboListener implements ActionListener {
   final ConditionEditor editor;

   ConditionComboListener(ConditionEditor editor) {
      Objects.requireNonNull(editor);
      this.editor = editor;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.editor.getEditor().setOperator(this.editor.getCondition());
      this.editor.getEditor().refreshDisplay();
   }
}
