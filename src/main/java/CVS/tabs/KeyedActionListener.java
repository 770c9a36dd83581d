package CVS.tabs;

/**
 * When someone presses a button, code gets called back with a custom
 * key value identifying who did the clicking.  This is basically about the
 * same as a <code>CommandListener</code>.
 */
public interface KeyedActionListener
{
	/**
	 * Someone is letting you know they clicked it.
	 * @param button  The value associated with the button that was clicked.
	 */
	void actionPerformed(String button);
}
