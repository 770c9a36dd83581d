package galrivel.roe.launcher;

/**
 * Lifecycle of one launched process, with one value per failure cause.
 */
enum LauncherState {
	STARTING, RUNNING, INVALID_COMMAND, INVALID_PORT, CANNOT_START, STOPPED
}
