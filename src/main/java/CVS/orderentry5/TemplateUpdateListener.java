/*
 * Listener that asks its OrderEntryPanel2 to refresh its template list on each event.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

class TemplateUpdateListener implements SimpleListener {

    TemplateUpdateListener(OrderEntryPanel2 ticket) {
        this.ticket = Objects.requireNonNull(ticket);
    }

    @Override
    public void onEvent() {
        ticket.refreshTemplates();
    }

    final OrderEntryPanel2 ticket;
}
