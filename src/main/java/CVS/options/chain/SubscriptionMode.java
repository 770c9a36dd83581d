/*
 * Chooses between one-off quote snapshots and continuous quote registration.
 */
package CVS.options.chain;

enum SubscriptionMode {
	Snapshot,
	Register
}
