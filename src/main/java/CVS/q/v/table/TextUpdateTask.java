package CVS.q.v.table;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Writes the formatted value captured at creation, not the owner's current value.
 */
class TextUpdateTask extends RunnableTask {
    final double value;
    final ParameterField owner;

    TextUpdateTask(ParameterField owner, double value) {
        super();
        this.value = value;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        String s = owner.formatValue(value);
        owner.valueField.setText(s);
    }

}
