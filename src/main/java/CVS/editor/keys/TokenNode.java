package CVS.editor.keys;

/**
 * A node in the linked list of tokens. 
 * Each token has three fields - a 
 * length value
 * which is the length of the token in the text, starting from the
 * offset of the previous token (0 for the first token on a line); a 
 * token id; and finally a 
 * link to the next token in the list, or null if this is the
 * last token.
 *
 * @see TokenMarker
 */
public class TokenNode
{
	//{{{ Token constructor
	/**
	 * Creates a new token.
	 * @param len The length of the token
	 * @param id The id of the token
	 */
	public TokenNode(int len, byte id)
	{
		// Length and id are public because TokenMarker rewrites them when it reuses this node for
		// a later line. A node may therefore outlive the line it first described.
		this.length = len;
		this.id = id;
	} 
	//}}}

	//{{{ toString() method
	/**
	 * Returns a string representation of this token.
	 */
	@Override
	public String toString()
	{
		return "[id=" + id + ",length=" + length + "]";
	} 
	//}}}

	//{{{ Instance variables
	/**
	 * The length of this token.
	 */
	public int length;

	/**
	 * The id of this token. Ids from 100 to 126 are rejected by
	 * {@link TokenMarker#addToken}.
	 */
	public byte id;

	/**
	 * The next token in the linked list.
	 */
	public TokenNode next;
	//}}}
}
