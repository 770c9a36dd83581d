/*
 * Callbacks a depth book proxy fires when its data starts and when it becomes ready.
 */
package CVS.depth.model;

interface BookCallback
{
	void onBookStart();

	void onBookReady();
}
