/*
 * Runs InstrumentData.initialize as a RunnableTask; the InstrumentData constructor posts it to the
 * context named "EB-" plus the instrument.
 */
package CVS.eventbased.strikes;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that initializes the instrument data.
 */
class InitTask extends RunnableTask {

    final InstrumentData owner;

    InitTask(final InstrumentData owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.initialize();
    }
}
