/*
 * Callback for refreshes and for width changes with a percentage of a base.
 */
package CVS.q.q.depthofmarket;

public interface DomRefreshListener {

    void refresh();

    void onResize(double newWidth, double percentageOfBase);
}
