/*
 * Read-only indexed view of account risk rows, with listener registration for changes.
 */
package CVS.account.risk.monitor;

interface ArmAccountList
{
	int size();
    AccountRiskData getAccount(int index);
    void addListener(ArmAccountListener listener);
    void removeListener(ArmAccountListener listener);
}
