package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.orderentry.OrderEntrySettings;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Lets Enter in a preview's special instructions field press Submit when the "order preview -
 * submitting order in special instructions field" setting is on. Enter is consumed either way.
 */
class SpecialInstructionsKeyListener extends KeyAdapter
{
    final StringActionListener owner;

    SpecialInstructionsKeyListener(StringActionListener owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() != KeyEvent.VK_ENTER)
            return;
        e.consume();
        Object value = OrderEntrySettings.getInstance().getValue("order preview - submitting order in special instructions field");
        if (value instanceof Boolean && ((Boolean) value).booleanValue())
            owner.actionPerformed("Submit");
    }
}
