/*
 * A SuccessResult whose message and string form are "Scheduled Resume".
 */
package CVS.marketmaking.schedule;

public class ScheduledResumeEvent extends SuccessResult {

	public ScheduledResumeEvent() {
		super("Scheduled Resume");
	}
	
	@Override
	public String toString() {
		return getMessage();
	}
}
