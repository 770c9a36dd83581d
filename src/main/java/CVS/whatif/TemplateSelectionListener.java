/*
 * Copies the selected template name of a TemplateDialog's list into its name field.
 */
package CVS.whatif;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TemplateSelectionListener implements ListSelectionListener
{
  final TemplateDialog dialog;

  TemplateSelectionListener(final TemplateDialog dialog)
  {
    super();

    if (dialog == null)
    {
      throw new NullPointerException();
    }

    this.dialog = dialog;
  } /* <init> */

  @Override
  public void valueChanged(ListSelectionEvent evt)
  {
    JList list = (JList)evt.getSource();
    // Events with getValueIsAdjusting true are ignored, so only the settled selection is copied; a
    // cleared selection empties the field.
    if(!evt.getValueIsAdjusting()) {
      Object val = list.getSelectedValue();
      if(val == null) {
        dialog.nameField.setText("");
      }
      else {
        dialog.nameField.setText(val.toString());
      }
    }
  }
}
