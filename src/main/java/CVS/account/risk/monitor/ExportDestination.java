/*
 * Where an export goes; only FILE exports show saved and error dialogs.
 */
package CVS.account.risk.monitor;

enum ExportDestination {
	FILE, EMAIL;
}
