package CVS.test;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Listens for right clicks on the rfq editor to show the popup menu
 *
 */
class PopupMouseListener extends MouseAdapter
{

    //panel this is belonging to
    final RfqTestPanel panel;

    PopupMouseListener(RfqTestPanel panel)
    {
        super();
        Objects.requireNonNull(panel);

        //keep panel
        this.panel=panel;
    }

    /**
     * Only right clicks (BUTTON3) on the editor open the menu. The event coordinates are relative
     * to the editor, which matches the show call in showPopupMenu.
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
        //check for mouse right button
        if (e.getButton()!=MouseEvent.BUTTON3)
            return;

        //check that we clicked on the rfq editor
        Object src=e.getSource();
        if (src!=panel.rfqEditor)
            return;

        //show
        panel.showPopupMenu(e.getX(),e.getY());
    }
}
