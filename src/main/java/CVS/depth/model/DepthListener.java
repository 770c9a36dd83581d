/*
 * Receives the merged level, update and completion events from the dispatcher.
 */
package CVS.depth.model;

interface DepthListener
{
	void onLevelsChanged();

	void onUpdated();

	void onComplete();
}
