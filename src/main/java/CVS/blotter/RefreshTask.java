/*
 * Timer task whose every run calls refreshRows on its model, moving queued trade snapshots into
 * the blotter rows.
 */
package CVS.blotter;

import CVS.util.ScheduledTask;

import java.util.Objects;

class RefreshTask extends ScheduledTask {

    final TradeBlotterModel model;
    
    RefreshTask(TradeBlotterModel blotterModel) {
        super();
        this.model = Objects.requireNonNull(blotterModel);
    }

    @Override
    public void execute() {
         model.refreshRows();
    }
}
