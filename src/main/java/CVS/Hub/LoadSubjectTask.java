/*
 * Queued task that loads one staged subject into the hub frame once the frame's content has been
 * set up.
 */
package CVS.Hub;

import CVS.util.RunnableTask;

import java.util.Objects;

class LoadSubjectTask extends RunnableTask {
	final String subject;
	final HubFrame frame;

	LoadSubjectTask(HubFrame frame, String subject) {
		this.subject = subject;
		this.frame = Objects.requireNonNull(frame);
	}

	@Override
	protected void execute() {
		this.frame.loadSubject(this.subject);	
	}
}
