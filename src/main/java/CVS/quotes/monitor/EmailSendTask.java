/*
 * Runs when the scheduled report fires. If the time-editor setting is on, it builds HTML and
 * plain-text reports from the owner. It then queues an email to the default recipient, with the
 * workspace frame's title when a frame exists.
 */
package CVS.quotes.monitor;

import CVS.quotes.EmailSender;
import CVS.util.ScheduledTask;
import CVS.workspace.WorkspaceFrame;

import java.util.logging.Level;

class EmailSendTask extends ScheduledTask
{
	EmailSendTask(EmailReportScheduler owner) {
		if (owner == null) throw new NullPointerException();
		this.owner = owner;
	}
	
	/**
	 * Enables direct access to the outer class instance.
	 */
	final EmailReportScheduler owner;
	
	@Override
	public void execute()
	{
		EmailReportScheduler.LOG.log(Level.INFO, "executing email task");
		// The property value is unboxed, so it must be a non-null Boolean.
		boolean timeEditor = (Boolean) owner.config.getSettings().getProperty("Enable_Time_Editor_For_Send_Email").getValue();
		if (timeEditor)
		{
	
			String body = owner.buildHtmlReport();
			String bodyText = owner.buildTextReport();		
			// Nothing is queued unless both bodies exist, so the two formats always go out
			// together.
			if (body == null || bodyText == null) return;
	
			String to = EmailSender.getInstance().getDefaultRecipient();
			WorkspaceFrame wf = owner.panel.getFrame();
			String wsTitle = (wf == null) ? null : wf.getTitle();
	
			EmailQueue.getInstance().enqueue(to, body, bodyText, wsTitle);
		}
	}
}
