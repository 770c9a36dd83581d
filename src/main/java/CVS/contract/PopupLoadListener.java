/*
 * Callbacks around an item load, delivered on the Swing thread by ItemsPopupLoader.
 */
package CVS.contract;

public interface PopupLoadListener {
	void onLoadStarted();
	
	void onLoadFinished();
}
