/*
 * Starts editing the selected template when the list is double-clicked with the left button, by
 * sending the "Edit" command to the owning dialog.
 */
package CVS.contingency3;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class TemplateListMouseAdapter extends MouseAdapter
{
    final TemplateListDialog owner;

    TemplateListMouseAdapter(TemplateListDialog owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    //          -------- MouseAdapter ----------

    @Override
    public void mouseClicked(MouseEvent event)
    {
        if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2)
            owner.onCommand("Edit");
    }
}
