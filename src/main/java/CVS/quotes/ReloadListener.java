/*
 * Receives the snapshot of exchanges picked for a perpetuals reload.
 */
package CVS.quotes;

public interface ReloadListener
{
	void onReload(PerpetualsSnapshot snapshot);
}
