/*
 * Phases AlgoRuntime records; each _SCHEDULED value marks a queued step.
 */
package CVS.algo;

public enum RuntimeState
{
	INIT_SCHEDULED,
	INITING,
	INITED,
	START_SCHEDULED,
	STARTING,
	STARTED,
	STOP_SCHEDULED,
	STOPPING,
	STOPPED,
	DISPOSE_SCHEDULED,
	DISPOSING,
	DISPOSED;
}
