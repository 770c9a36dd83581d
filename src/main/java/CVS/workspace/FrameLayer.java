package CVS.workspace;

/**
 * Declaration order fixes ordinal() and compareTo: FORE sorts before BACK.
 */
public enum FrameLayer {
	/**
	 * Foremost layer of frames
	 * 
	 */
	FORE,
	/**
	 * Layer of background frames
	 * 
	 */
	BACK;
}
