package CVS.positions.monitor;

import CVS.opm.tradesummary.Refreshable2;

import java.util.Objects;

/**
 * Link to the view that an AccountComboModel task refreshes. Nothing in this build creates it.
 */
class ContractResultTask
// -------------------------------
{
		final Refreshable2 owner;

		ContractResultTask(Refreshable2 owner) {
				super();

				this.owner = Objects.requireNonNull(owner);
		}
}
