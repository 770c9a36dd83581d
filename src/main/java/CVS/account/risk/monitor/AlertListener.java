/*
 * Callback for an alerts condition editor being added or removed.
 */
package CVS.account.risk.monitor;

interface AlertListener 
{
	public void onAdded(AlertsConditionEditor source);
	public void onRemoved(AlertsConditionEditor source);
}
