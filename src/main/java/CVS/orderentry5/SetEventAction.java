/*
 * Task that, when run, hands the XML node captured at construction to the panel's visit method;
 * only the owner is checked for null.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;
import CVS.xml.XmlNode;

import java.util.Objects;

class SetEventAction extends RunnableTask {

    final XmlNode event;
    final OrderEntryPanel owner;

    SetEventAction(OrderEntryPanel owner, XmlNode event) {
        this.event = event;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.visit(event);
    }
}
