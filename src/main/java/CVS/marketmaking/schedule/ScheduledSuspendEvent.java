/*
 * A SuccessResult whose message and string form are "Scheduled Suspend".
 */
package CVS.marketmaking.schedule;

public class ScheduledSuspendEvent extends SuccessResult {

	public ScheduledSuspendEvent() {
		super("Scheduled Suspend");
	}
	
	@Override
	public String toString() {
		return getMessage();
	}
}
