package CVS.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 *
 * Menu offering the spread chart variants of a frame type.
 */
class FrameTypeMenu extends JMenu implements MouseListener
{
    public FrameTypeMenu(FrameTypeMenuContext parent, JPopupMenu menu, String frameName, ImageIcon frameIcon)
    {
        super();
        this.context = Objects.requireNonNull(parent);

        /*
         * A reference to the popup window holding this type menu
         */
        this.popup = menu;

        // The four actions differ only in their variant label. The labels match the variants
        // offered in the new frame dialog.
        FrameTypeAction spread, reverse, leg2, leg1;

        spread = new FrameTypeAction(parent, "Spread", frameIcon, frameName);
        reverse = new FrameTypeAction(parent, "Reverse", frameIcon, frameName);
        leg1 = new FrameTypeAction(parent, "Leg 1", frameIcon, frameName);
        leg2 = new FrameTypeAction(parent, "Leg 2", frameIcon, frameName);

        JMenuItem spreadItem = new JMenuItem(spread);
        JMenuItem reverseItem = new JMenuItem(reverse);
        JMenuItem leg1Item = new JMenuItem(leg1);
        JMenuItem leg2Item = new JMenuItem(leg2);

        spreadItem.setFont(parent.fontHolder.font);
        reverseItem.setFont(parent.fontHolder.font);
        leg1Item.setFont(parent.fontHolder.font);
        leg2Item.setFont(parent.fontHolder.font);

        add(spreadItem);
        add(reverseItem);
        add(leg1Item);
        add(leg2Item);

        //needed to catch mouse clicks on the type menus
        this.addMouseListener(this);
    }

    /**
     * Invoked when the mouse button has been clicked (pressed and released) on a component.
     */
    public void mouseClicked(MouseEvent e)
    {
        // Runs the menu's own action for a click on the menu header, using the menu's action
        // command. Does nothing unless an action has been set on this menu.
        Action action = getAction();

        if(action != null)
        {
            action.actionPerformed(new ActionEvent(this, 0, getActionCommand()));
            // The popup is hidden only after an action has run.
            this.popup.setVisible(false);
        }
    }

    /**
     * Invoked when the mouse enters a component.
     * This method does nothing, but subclasses may provide
     * additional functionality.
     */
    public void mouseEntered(MouseEvent e)
    {
    }

    /**
     * Invoked when the mouse exits a component.
     * The default implementation of this method does nothing.
     * Subclasses may provide additional functionality.
     */
    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     * The default implementation of this method does nothing.
     * Subclasses may provide additional functionality.
     */
    public void mousePressed(MouseEvent e)
    {
    }

    /**
     * Invoked when a mouse button has been released on a component.
     * The default implementation of this method does nothing. Subclasses
     * may provide additional functionality.
     */
    public void mouseReleased(MouseEvent e)
    {
    }

    private JPopupMenu popup;
    final FrameTypeMenuContext context;
}
