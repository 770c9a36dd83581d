package CVS.q.v.table;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Loads the default pricing model of the reference field's product and shows it.
 */
class ModelLoadTask extends RunnableTask {
    final ReferenceField owner;

    ModelLoadTask(ReferenceField owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute() {
        try {
            // The value is set before loading ends, so a caller waiting in getValue finds it.
            if (!owner.canClose())
                owner.setValue(owner.resolveValue());
        } finally {
            owner.loading = false;
        }
    }
}
