package CVS.marketmaking.schedule;

/** Engine internal state.
 */
public enum EngineState {
	/** Not started. */IDLE,
	/** Engine is starting. */STARTING,
	/** Engine started and works properly. */STARTED,
	/** Engine is about to be stopped. */STOPPING, STOPPED,
	/** Engine is about to be paused. */PAUSING,
	/** Engine paused and doesn't do anything. */PAUSED,
	/** Engine stopped because account is not accessible. */SUSPENDED_NO_ACCOUNT,
	/** Engine stopped because market is not accessible. */SUSPENDED_NO_MARKET,
	/** Engine stopped because of unrecoverable failure. */FAILED,
	/** Engine finished its work. */COMPLETED
}
