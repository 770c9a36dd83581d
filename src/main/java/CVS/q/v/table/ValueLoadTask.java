package CVS.q.v.table;

import CVS.util.RunnableTask;

import java.util.Objects;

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
            // The value is set before pending ends, so a caller waiting in getValue finds it.
            if (!owner.canClose())
                owner.setValue(owner.computeValue());
        } finally {
            owner.pending = false;
        }
    }
}
