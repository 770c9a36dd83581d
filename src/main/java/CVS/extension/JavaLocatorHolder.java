package CVS.extension;

/**
 * Lazy-initialized singleton holder using the initialization-on-demand idiom.
 * 
 * <p>The instance is created when this holder class is first loaded.
 */
class JavaLocatorHolder {
	/**
	 * The singleton instance.
	 */
	static final JavaLocator INSTANCE = new JavaLocator();
}
