/*
 * Row listener for an AccountRiskMonitorPanel: it ignores single-row updates and, when the rows
 * are reloaded, asks the panel to update its export action. The constructor rejects a null panel
 * with a NullPointerException.
 */
package CVS.account.risk.monitor;

import java.util.Objects;

//=========================================================
class RiskListener implements RowListener
	{
	final AccountRiskMonitorPanel owner;

	//=========================================================
	RiskListener(AccountRiskMonitorPanel owner)
		{
      Objects.requireNonNull(owner);
		this.owner = owner;
		}

	//=========================================================
	@Override
	public void onRowUpdated(DataRow row, int index) {}

	//=========================================================
	@Override
	public void onRowsReloaded()
		{
		owner.updateExportAction();
		}

	}
