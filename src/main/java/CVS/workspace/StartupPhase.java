/*
 * Declares four named startup phases as enum constants, with no behavior attached to them here.
 */
package CVS.workspace;

public enum StartupPhase {
	BEFORE_OE, AFTER_OE, BEFORE_TIMER, AFTER_CONNECTION;
}
