/*
 * Runs InstrumentData.dispose as a RunnableTask; InstrumentData.release posts it to the context
 * named "EB-" plus the instrument.
 */
package CVS.eventbased.strikes;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that disposes the instrument data.
 */
class DisposeTask extends RunnableTask {

    final InstrumentData owner;

    DisposeTask(final InstrumentData owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.dispose();
    }
}
