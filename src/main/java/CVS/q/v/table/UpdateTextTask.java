/*
 * A RunnableTask, queued by ReferenceField.setValue through invokeNowOrLater, that writes the
 * label of one pricing model into its owner's text field.
 */
package CVS.q.v.table;

import CVS.pricing.columns.ColumnLabels;
import CVS.util.RunnableTask;
import CVS.G.greeks.PricingModel;

import java.util.Objects;

class UpdateTextTask extends RunnableTask {
    final PricingModel value;
    final ReferenceField owner;
    UpdateTextTask(ReferenceField outer, PricingModel value) {
        this.value = value;
        this.owner = Objects.<ReferenceField>requireNonNull(outer);
    }

    @Override
    protected void execute() {
        // Uses the model captured at construction rather than the owner's current value, so each
        // queued task shows the model it was created for.
        this.owner.textField.setText(ColumnLabels.pricingModelLabel(this.value));
    }
}
