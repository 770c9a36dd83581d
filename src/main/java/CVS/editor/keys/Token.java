package CVS.editor.keys;

/**
 * The token state stored for one line of text: the id returned when
 * the line was last marked, used as the starting state of the next line.
 *
 * @see TokenMarker
 */
public class Token
{
	//{{{ Instance variables
	/**
	 * The token state at the end of the line.
	 */
	public byte id;
	//}}}
}
