package CVS.contingencies;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.Optional;

/**
 * Represents a single test scenario in a contingency execution workflow. Each
 * {@code TestTask} encapsulates state, result tracking, and a progress log for
 * a test step, and supports execution and GUI visualization.
 */
public class TestTask extends LifecycleObject {
	/** Internal identifier of the test. */
	private String name;

	/** Human-readable name shown in the GUI. */
	private String displayName;

	/** Current state of the test (e.g., IDLE, TESTING, SUCCESS). */
	private TestState state;

	/** Final result message after execution completes. */
	private String resultMessage;

	/** Object list used to record progress messages. */
	private ObjectList worker;

	/**
	 * Session created when the test is started.
	 */
	private ContingencyController session;

	/**
	 * Constructs a new {@code TestTask} with a name and GUI label.
	 *
	 * @param name        internal test identifier
	 * @param displayName label shown in UI panels
	 */
	public TestTask(String name, String displayName) {
		this.name = name;
		this.displayName = displayName;
		this.state = TestState.IDLE;
		this.worker = new ObjectList(1);
	}

	/**
	 * Releases internal resources such as the progress log list.
	 */
	@Override
	public void release() {
		if (isReleased())
			return;

		// Only the progress list is released here. The session is released in cleanup().
		worker.release();
		super.release();
	}

	/**
	 * Returns the internal instance name of the test.
	 *
	 * @return test identifier
	 */
	public String getInstance() {
		return name;
	}

	/**
	 * Returns the display name shown in the GUI.
	 *
	 * @return label shown in the GUI
	 */
	public String disposePanel() {
		return displayName;
	}

	/**
	 * Returns a view of all progress logs for this test.
	 *
	 * @return list view of progress messages
	 */
	public ObjectListView showPanel() {
		return worker.getView();
	}

	/**
	 * Appends a message to the internal progress log.
	 *
	 * @param message progress message to append
	 */
	protected void appendLog(String message) {
		worker.add(message);
	}

	/**
	 * Returns the current execution state of this test.
	 *
	 * @return current {@link TestState}
	 */
	public TestState getState() {
		return state;
	}

	/**
	 * Returns the final result message of the test.
	 *
	 * @return result message or {@code null} if not yet finished
	 */
	public String getResultMessage() {
		return resultMessage;
	}

	/**
	 * Returns the test's name for display in combo boxes or drop-down lists.
	 *
	 * @return display name
	 */
	@Override
	public String toString() {
		return displayName;
	}

	/**
	 * Executes the full test lifecycle with shared logger.
	 *
	 * @param logger shared logger instance
	 */
	public final void run(TestLogger logger) {
		// finish and cleanup each check the state first, so if a step finds the wrong state, that
		// step does nothing.
		ContingencyController session = start(logger);

		finish(session, logger);
		cleanup(session, logger);
	}

	/**
	 * Starts the test lifecycle by initializing its state and session context.
	 *
	 * @param logger shared logger instance
	 * @return the initialized {@link ContingencyController}, or {@code null} if
	 *         already in progress
	 */
	public final ContingencyController start(TestLogger logger) {
		// Blocks re-entry while a run is pending. IDLE, SUCCESS or ERROR may start again, and a
		// new session replaces the stored one.
		if (state == TestState.INITED || state == TestState.TESTING)
			return null;

		logger.log("-----------------------------------------------------");
		// The text contains ": ", so the logger shows "Test" as a colored key.
		logger.log("Test: " + getInstance() + " - " + disposePanel());

		resultMessage = null;
		session = new ContingencyController(logger);

		state = TestState.INITED;

		return session;
	}

	/**
	 * Finalizes the test by executing logic and updating state.
	 *
	 * @param session the test-specific session context
	 * @param logger  logger instance
	 */
	public final void finish(ContingencyController session, TestLogger logger) {
		if (state != TestState.INITED)
			return;

		logger.indentIn();
		// execute is meant to call fail or succeed. Indenting around it makes its log lines appear
		// one level in.
		try {
			execute(session, logger);
		} catch (RuntimeException e) {
			fail(String.valueOf(e));
		} finally {
			logger.indentOut();
		}

		String resultDesc = resultMessage;

		if (resultDesc == null)
			resultDesc = "Unknown";

		// Only ERROR is logged as an error. Any other state after execute, including INITED when
		// neither fail nor succeed was called, is logged as Done and set to SUCCESS. "Unknown" is
		// used when no message was given.
		if (state == TestState.ERROR)
			logger.logError("Error: " + resultDesc);
		else {
			logger.logHighlighted("Done: " + resultDesc);
			state = TestState.SUCCESS;
		}
	}

	/**
	 * Cleans up after test execution by pausing, releasing session resources, and
	 * logging a separator.
	 *
	 * @param session the test-specific session context
	 * @param logger  logger instance
	 */
	public final void cleanup(ContingencyController session, TestLogger logger) {
		// Runs only after finish has left a terminal state. It waits one second before releasing
		// the session.
		if (state != TestState.ERROR && state != TestState.SUCCESS)
			return;

		pause();
		session.release();

		logger.log("-----------------------------------------------------");
	}

	/**
	 * Defines the test logic. Subclasses override this method to execute custom
	 * test steps.
	 *
	 * @param session the current session context
	 * @param logger  logger instance
	 */
	protected void execute(ContingencyController session, TestLogger logger) {
	}

	/**
	 * Marks the test as failed and stores the given reason.
	 *
	 * @param reason failure reason message
	 */
	protected void fail(String reason) {
		state = TestState.ERROR;
		resultMessage = reason;
	}

	/**
	 * Marks the test as successful and stores the given message.
	 *
	 * @param reason success reason message
	 */
	protected void succeed(String reason) {
		state = TestState.SUCCESS;
		resultMessage = reason;
	}

	/**
	 * Pauses execution briefly (1 second).
	 */
	protected void pause() {
		sleep(1000);
	}

	/**
	 * Sleeps the current thread for the specified time.
	 *
	 * @param delay milliseconds to sleep
	 */
	private void sleep(int delay) {
		try {
			Thread.sleep(delay);
		} catch (Throwable e) {
			// An interrupt is reported, not rethrown, and the method returns early.
			ErrorReporter.report(e, getClass(), "CONT - wait for " + delay + "ms");
		}
	}

	/**
	 * Returns the optional linked {@link ContingencyController}.
	 *
	 * @return session if available, or empty
	 */
	public Optional<ContingencyController> getSession() {
		return Optional.ofNullable(session);
	}
}
