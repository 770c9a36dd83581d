/*
 * Keeps the dialog's name field in step with its list, writing the selected value's text or
 * clearing the field when nothing is selected.
 */
package CVS.chart;

import java.util.Objects;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TemplateSelectionListener3
implements ListSelectionListener
{
    final TemplateDialog owner;

    TemplateSelectionListener3(TemplateDialog dialog)
    {
        Objects.requireNonNull(dialog);
        this.owner = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent event)
    {
        JList list = (JList)event.getSource();

        // Skips events fired while the selection is still changing, so the field is set once per
        // settled selection.
        if (!event.getValueIsAdjusting())
        {
            Object value = list.getSelectedValue();
            if (value == null)
                this.owner.nameField.setText("");
            else
                this.owner.nameField.setText(value.toString());
        }
    }
}
