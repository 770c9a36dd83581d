package mimevo.loader;

/**
 * Receives load progress from MimeVoData.
 */
public interface BufferListener {

	void onCleared();

	void onLoaded();
}
