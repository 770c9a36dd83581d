/*
 * Update sink that passes every pushed XML node to the owning store's applyEvent, without
 * filtering.
 */
package CVS.dom;

import CVS.quotes.UpdateSink;
import CVS.xml.XmlNode;

class DomReplayForwarder implements UpdateSink
{
    final DomStore owner;

    DomReplayForwarder(DomStore owner) {
        if (owner == null) { throw new NullPointerException(); }
        this.owner = owner;
    }

    @Override
    public void push(XmlNode update) {
        owner.applyEvent(update);
    }
}
