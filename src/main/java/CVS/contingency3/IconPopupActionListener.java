package CVS.contingency3;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the chooser's drop-down button command to the chooser.
 */
class IconPopupActionListener implements StringActionListener
{
    private final IconChooserPanel chooser;

    IconPopupActionListener(IconChooserPanel chooser)
    {
        this.chooser = Objects.requireNonNull(chooser);
    }

    @Override
    public void actionPerformed(String command)
    {
        chooser.onAction(command);
    }
}
