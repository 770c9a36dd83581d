/*
 * Update sink that hands each pushed XML node straight to the owning registry's onMessage handler.
 */
package CVS.dom;

import CVS.quotes.UpdateSink;
import CVS.xml.XmlNode;

class DomLiveForwarder implements UpdateSink
{
    final DomRegistry owner;

    DomLiveForwarder(DomRegistry owner) {
        if (owner == null) { throw new NullPointerException(); }
        this.owner = owner;
    }

    @Override
    public void push(XmlNode update) {
        owner.onMessage(update);
    }
}
