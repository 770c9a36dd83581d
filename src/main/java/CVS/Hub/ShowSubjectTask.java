/*
 * Queued task that calls scheduleSubjectLoad again, so HubFrame keeps retrying a subject load
 * until its content is ready.
 */
package CVS.Hub;

import CVS.util.RunnableTask;

import java.util.Objects;

class ShowSubjectTask extends RunnableTask {
	final String subject;
	final HubFrame frame;

	ShowSubjectTask(HubFrame frame, String subject) {
		this.subject = subject;
		this.frame = Objects.requireNonNull(frame);
	}

	@Override
	protected void execute() {
		this.frame.scheduleSubjectLoad(this.subject);	
	}
}
