/*
 * Callback a DragBar calls after each change to its host panel's height.
 */
package CVS.q.s.a.newsbar;

public interface DragBarListener {
	void onResize();
}
