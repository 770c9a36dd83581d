/*
 * Builds a Yes/No confirmation button bar, with an optional Order Ticket button, and binds Enter
 * to Yes and Escape to No through a KeyboardManager. Button sizes come from the bold default font
 * and the icon widths. Listeners added to or removed from the pane are mirrored onto the keyboard
 * manager, so keystrokes reach the same handlers as clicks. destroy releases that manager before
 * the pane's own teardown.
 */
package CVS.orderentry;

import CVS.IconLoader;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.i18n.Messages;

import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.ImageIcon;

class ContractList extends ControlPane
{
    private KeyboardManager buttonBar;
    final CancelReplaceSimilarOrdersPreview owner;

    public ContractList(CancelReplaceSimilarOrdersPreview owner, boolean showOrderTicket)
    {
        super(0, 10);
        Objects.requireNonNull(owner);
        this.owner = owner;
        FontMetrics fm = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        ImageIcon okIcon = IconLoader.loadIcon("ok");
        ImageIcon closeIcon = IconLoader.loadIcon("Close Modern Large");
        addLabeledIconButton("Yes", Messages.getMessage("OrderEntry", "Yes"), okIcon);
        addLabeledIconButton("No", Messages.getMessage("OrderEntry", "No"), closeIcon);
        // Width is the larger of 100 and the text width plus twice the icon width; for example,
        // text 30 and icon 16 give max(100, 62) = 100.
        int confirmationButtonWidth = Math.max(100, fm.stringWidth("Yes") + okIcon.getIconWidth() * 2);
        // Height is the larger of 27 and the font height plus 5, and every button shares it.
        int confirmationButtonHeight = Math.max(27, fm.getHeight() + 5);

        if (showOrderTicket)
        {
            ImageIcon orderEntryTicketIcon = IconLoader.loadIcon("Desktop Order Entry Ticket Small");            
            addLabeledIconButton("Order Ticket", Messages.getMessage("OrderEntry", "Order Ticket"), orderEntryTicketIcon);
            int width = Math.max(100, fm.stringWidth("Order Ticket") + orderEntryTicketIcon.getIconWidth() * 2);
            // With an Order Ticket button present, Yes and No take its width, so all three buttons
            // match.
            confirmationButtonWidth = width;
            setControlWidth("Order Ticket", width);
            setControlHeight("Order Ticket", confirmationButtonHeight);
        }

        setControlWidth("Yes", confirmationButtonWidth);
        setControlHeight("Yes", confirmationButtonHeight);
        setControlWidth("No", confirmationButtonWidth);
        setControlHeight("No", confirmationButtonHeight);

        buttonBar = new KeyboardManager(this);
        buttonBar.registerAction(new KeyActionDescriptor("Yes", KeyEvent.VK_ENTER), 2);
        buttonBar.registerAction(new KeyActionDescriptor("No", KeyEvent.VK_ESCAPE), 2);
        
        setControlUI("Yes", StyledButtonUI.createConfirmation());
        setControlUI("No", StyledButtonUI.createRegular());
    }

    @Override
    public void destroy() {
        // Drops the key bindings registered in the constructor before the pane is destroyed.
        buttonBar.release();
        super.destroy();
    }

    @Override
    public void addListener(StringActionListener l) {
        super.addListener(l);
        buttonBar.addActionListener(l);
    }

    @Override
    public void removeListener(StringActionListener l)
    {
        super.removeListener(l);
        buttonBar.removeActionListener(l);
    }
}
