package CVS.q.v.table;

import CVS.util.RunnableTask;

import java.util.Objects;
import java.util.concurrent.locks.LockSupport;

/**
 * Computes the value of a parameter field that has no user value and shows it.
 */
class ValueLoadTask extends RunnableTask {
    final ParameterField owner;

    ValueLoadTask(ParameterField owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute() {
        try {
            double value = owner.computeValue();
            // The panel that made the field is its listener and holds it once the field is added
            // there (before the panel waits in getValue): a load started by the field's
            // constructor waits for that, at most as long as getValue waits.
            for (int i = 0; i < 1000 && owner.getParent() == null && !owner.canClose(); i++)
                LockSupport.parkNanos(10000000L);
            // The value is set before pending ends, so a caller waiting in getValue finds it.
            if (!owner.canClose())
                owner.setValue(value);
        } finally {
            owner.pending = false;
        }
    }
}
