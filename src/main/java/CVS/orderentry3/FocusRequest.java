/*
 * Queued by FillDialog after layout, this gives focus to the first account combo that the selector
 * table's value iterator yields, and it does nothing when there are no orders.
 */
package CVS.orderentry3;

import CVS.orderentry.AccountsComboBox;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Fill dialog focus requester.
 */

class FocusRequest extends RunnableTask
{
	final FillDialog dialog;

	FocusRequest(FillDialog d) {
		super();
        dialog = Objects.requireNonNull(d);
	}

	@Override
	protected void execute ()
	{
		if (dialog.accountSelectors.size() > 0)
		{
            AccountsComboBox combo0 = (AccountsComboBox) dialog.accountSelectors.values ().iterator().next();
            combo0.requestFocus();
		}
	}
}
