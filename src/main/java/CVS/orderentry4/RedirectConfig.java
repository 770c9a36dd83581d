package CVS.orderentry4;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class RedirectConfig {
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private static volatile RedirectConfig instance = null; // singleton instance
	
	private boolean isLoaded = false;	// true if loaded
	private String host = null;		// host_name (ip_address)
	private int port = 0;			// port number
	private boolean isCompressed = false;	// compressed(zipped) if true
	private boolean isEncrypted = false;	// encrypted(encoded) if true

	/**
	 * @return the singleton instance
	 */
	public static RedirectConfig getInstance() {
       
		if (instance == null) {
            synchronized (RedirectConfig.class) {
                if (instance == null) {
                	instance = new RedirectConfig();
                }
            }
        }
		
        return instance;
	}

	private RedirectConfig() {
	}

	/**
	 * Configures the connection's tangibles from the given XML.
	 * We need these info to redirect the connection.
	 * @param domParent
	 */
	public void configure (XmlNode domParent) {
		// isLoaded becomes true only if all four attributes are read without error. A missing or
		// non-numeric port throws and is reported, but host may already be set. parseBoolean
		// yields false for null or anything other than "true", ignoring case.
		try {
			host = domParent.getAttribute("host");
			port = Integer.parseInt(domParent.getAttribute("port"));
			isCompressed = Boolean.parseBoolean(domParent.getAttribute("compressed"));
			isEncrypted = Boolean.parseBoolean(domParent.getAttribute("encrypted"));

			isLoaded = true;
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "PTS - init the redirect info");
		}
	}
	
	public boolean isLoaded() {return isLoaded;};
	public String getHost() {return host;};
	public int getPort() {return port;};
	public boolean isCompressed() {return isCompressed;};
	public boolean isEncrypted() {return isEncrypted;};	
	
}
