package CVS.dom.connection;

/**
 * Marker holding the delimiter used when building keys.
 */
public class Separator implements Marker {
	
	/**
	 * The delimiter.
	 */
	protected String delimiter = ".";
	
	/**
	 * Default constructor.
	 */
	protected Separator() {
	}
	
	/**
	 * @param pieceChar boundary string.
	 */
	public Separator(String pieceChar) {
		// The given string replaces the "." default as is; null or empty is not rejected.
		delimiter = pieceChar;
	}
}
