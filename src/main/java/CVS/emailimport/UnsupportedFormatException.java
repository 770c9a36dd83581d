package CVS.emailimport;

/**
 * UnsupportedFormatException is thrown when a file has an unsupported format.
 * It extends {@link Exception}.
 * @see Exception
 */
@SuppressWarnings("serial")
class UnsupportedFormatException
extends Exception {
	
	/**
	 * The message is shown to the user as is, so pass localized text.
	 */
	UnsupportedFormatException(String message) {
		super(message);
	}
	
}
