/*
 * Callbacks ScrollBarMonitor makes when its bar's visibility or position changes.
 */
package CVS.q.v.table;

public interface ScrollObserver
{
	 public void onShown();
	 public void onHidden(); 
	 public void onScrollChanged(int value,int minimum,int maximum);
}
