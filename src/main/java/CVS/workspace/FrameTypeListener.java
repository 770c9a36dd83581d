package CVS.workspace;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

/**
 * Shows the variant combo only while the selected frame type maps to "Spread Charts".
 */
class FrameTypeListener implements ItemListener
{
    FrameTypeListener(NewFrameDialog3 parent)
    {
        super();
        this.dialog = Objects.requireNonNull(parent);
    }

    /**
     * Invoked when an item has been selected or deselected.
     * The code written for this method performs the operations
     * that need to occur when an item is selected (or deselected).
     */
    public void itemStateChanged(ItemEvent e)
    {
        // Deselect events are ignored. Only the newly selected item decides visibility.
        if(e.getStateChange() == ItemEvent.SELECTED)
        {
            //show the variant combo only for spread charts
            FrameTypeItem item = (FrameTypeItem)e.getItem();
            // getTitle() yields the internal name, not the localized text shown in the combo.
            String bounds= item.getTitle();

            if(bounds.equals("Spread Charts"))
            {
                this.dialog.variantCombo.setVisible(true);
            }
            else
            {
                this.dialog.variantCombo.setVisible(false);
            }
        }
    }

    final NewFrameDialog3 dialog;
}
