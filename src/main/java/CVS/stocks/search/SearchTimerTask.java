/*
 * Timer callback that switches the search panel to its loading card on the Swing event thread, but
 * only if the search is still running.
 */
package CVS.stocks.search;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class SearchTimerTask extends ScheduledTask {

    final InstrumentSearchTask search;

    SearchTimerTask(InstrumentSearchTask search) {
        this.search = Objects.requireNonNull(search);
    }

    @Override
    public void execute() {
        SwingUtils.invokeLater(() -> {
            if (search.searching) {
                search.owner.showCard("loading");
            }
        });
    }

}
