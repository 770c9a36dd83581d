package CVS.conditionalorders;

import CVS.charts.settings.ValueListener;

import java.util.Objects;

/**
 * Receives the width a condition row needs and keeps the conditional order dialog at least that
 * wide.
 */
class ConditionChangeListener implements ValueListener {
    final ConditionalOrderDialog dialog;

    ConditionChangeListener(ConditionalOrderDialog owner) {
        super();
        dialog = Objects.requireNonNull(owner);
    }

    @Override
    public void onChange(int width) {
        dialog.setMinimumWidth(width);
    }
}
