package CVS.r.api;

/**
 * Indicates the source of the error in an exception thrown by the PTS session.
 * 
 * <p>
 * The possible errors include:
 * 
 * <li><b>Server</b> -- The error was detected within the server. <li><b>Adapter</b>
 * -- The error was detected within the appropriate market adapter. <li><b>GUI</b>
 * -- The error was detected within the client.
 */
public enum ErrorOrigin {

	/** The server. */
	SERVER,

	/** The adapter. */
	ADAPTER,
	
	/** the client */
	GUI;

	
}
