/*
 * Forwards string actions and check events to the owning SectionPanel's onAction and onCheck, so a
 * section can hand one listener object to components of both kinds.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class SectionEventBridge
        implements StringActionListener,
                   CheckListener
{
    final SectionPanel owner;

    SectionEventBridge(SectionPanel owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(String sender)
    {
        owner.onAction(sender);
    }

    @Override
    public void checkPerformed(String sender, boolean check)
    {
        owner.onCheck(sender, check);
    }
}
