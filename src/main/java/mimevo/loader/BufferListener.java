/*
 * Listener interface with one callback for cleared data and one for completed loads.
 */
package mimevo.loader;

public interface BufferListener {

	void onCleared();

	void onLoaded();
}
