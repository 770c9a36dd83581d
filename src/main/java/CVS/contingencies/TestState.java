package CVS.contingencies;

/**
 * Enumeration representing the execution state of a test or scenario.
 */
public enum TestState {
	/** Initial state before execution begins. */
	IDLE,
	/** State after the test has been initialized but before execution. */
	INITED,
	/** State when the test is currently executing. */
	TESTING,
	/** State when the test completes successfully. */
	SUCCESS,
	/** State when the test encounters an error. */
	ERROR
}
