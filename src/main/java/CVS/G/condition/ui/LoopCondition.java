package CVS.G.condition.ui;

import java.util.Objects;

/**
 * Represents the condition for showing the current conditional view loop.
 */
class LoopCondition {

    String expression;
    String label;
    int kind;

    public LoopCondition(FilterConditionDialog owner, int kind, String expression) {
        // The owner is only checked for null; it is not kept.
        Objects.requireNonNull(owner);
        this.kind = kind;
        this.expression = expression;

        // Any positive kind reads "While", and zero or a negative kind reads "While NOT". Both
        // labels are nine characters long.
        if (kind > 0)
            label = "While    ";
        else
            label = "While NOT";
    }

    /**
     * Return the human readable value to display in the gui.
     */
    public String toString() {
        return label;
    }
}
