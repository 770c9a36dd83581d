/*
 * Callbacks for text, tag-value pairs with a visibility flag, and completion.
 */
package CVS.ComponentsV2.listener;

public interface TextListener {
	public void onText(String text);

	public void onPair(String tag, String value, boolean textVisible);

	public void onDone();
}
