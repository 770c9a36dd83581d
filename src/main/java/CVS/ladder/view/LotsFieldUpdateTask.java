/*
 * Task that replays showSingleItem on its owner panel with the captured style, so LotsFieldPanel
 * can defer the label update to the event thread.
 */
package CVS.ladder.view;

import CVS.contract.OrderStyle;
import CVS.util.RunnableTask;

import java.util.Objects;

class LotsFieldUpdateTask extends RunnableTask {

    final LotsFieldPanel owner;

    final OrderStyle item;

    LotsFieldUpdateTask(LotsFieldPanel o, OrderStyle si) {
        Objects.requireNonNull(o);
        this.owner = o;
        item = si;
    }

    @Override
    protected void execute() {
        owner.showSingleItem(item);
    }

}
