package CVS.platform.log;

/**
 * the list of known operating systems
 */
public enum OperatingSystem {
	/**
	 * microsoft windows styled operating systems
	 */
	WINDOWS("win", ""),

	/**
	 * linux styled operating systems
	 */
	LINUX("linux", ""),

	/**
	 * apple mac styled operating systems
	 */
	MAC("mac", ""),

	/**
	 * operating systems we do not recognise
	 */
	UNKNOWN("unknown", "");
	
	private String key;
	private String suffix;
	
	/**
	 * cached result of the operating system detection
	 */
	private static OperatingSystem current = null;

	/**
	 * constructs operating system object
	 * 
	 * @param key
	 *            the string identifying the OS
	 * @param suffix
	 *            the suffix for the OS
	 */
	OperatingSystem(String key, String suffix) {
		this.key = key;
		this.suffix = suffix;
	}

	/**
	 * detects the actual operating system we are running on
	 * 
	 * @return the operating system the application is currently running on
	 */
	public static OperatingSystem detect() {
		// Detection runs once and the result is cached; later calls return the first answer
		// without reading the property again.
		if (current == null) {
			final String name = System.getProperty("os.name");
			// A missing os.name maps to UNKNOWN. The prefix tests are case-sensitive, so a name
			// that does not start exactly with "Windows", "Linux" or "Mac" is also UNKNOWN.
			if (name == null) {
				current = UNKNOWN;
			} else if (name.startsWith("Windows")) {
				current = WINDOWS;
			} else if (name.startsWith("Linux")) {
				current = LINUX;
			} else if (name.startsWith("Mac")) {
				current = MAC;
			} else {
				current = UNKNOWN;
			}
		}
		return current;
	}
}
