package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.workspace.AbstractContentPane;

import java.awt.datatransfer.DataFlavor;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Sends the current quote monitor table as an email report at the configured interval while
 * "Enable_Time_Editor_For_Send_Email" is on. Changing that flag or the interval reschedules the
 * timer; outside the configured time window no report is built.
 */
class EmailReportScheduler extends LifecycleObject implements PropertyListener
{
	static final Logger LOG = Logger.getLogger(EmailReportScheduler.class.getName());

	private static final String ENABLED = "Enable_Time_Editor_For_Send_Email";
	private static final String INTERVAL = "Interval_Minutes";

	final QuoteTablePanel tables;
	/** The frame's content pane; its frame title goes with the email. */
	final AbstractContentPane panel;
	final EmailProperties config;
	/** The running send task; replaced on every reschedule. */
	ScheduledTask timer;
	private final SendTimer sendTimer;

	EmailReportScheduler(QuoteTablePanel tables, AbstractContentPane panel)
	{
		this.tables = Objects.requireNonNull(tables);
		this.panel = panel;
		this.config = tables.getSettings().getSettingsListener();
		this.sendTimer = new EmailSendScheduler(this);
		listen(ENABLED, true);
		listen(INTERVAL, true);
		reschedule();
	}

	@Override
	public void release()
	{
		if (isReleased2())
			return;
		listen(ENABLED, false);
		listen(INTERVAL, false);
		if (timer != null)
		{
			timer.cancelSafely();
			timer = null;
		}
		super.release();
	}

	private void listen(String name, boolean add)
	{
		Property property = config.getSettings().getProperty(name);
		if (property == null)
			return;
		if (add)
			property.addChangeListener(this);
		else
			property.removeChangeListener(this);
	}

	@Override
	public void propertyChanged(Property property)
	{
		reschedule();
	}

	/** Starts the timer when sending is enabled, else stops it. */
	private void reschedule()
	{
		try
		{
			if (config.isTimeEditorEnabled())
			{
				sendTimer.scheduleNext();
			}
			else if (timer != null)
			{
				timer.cancelSafely();
				timer = null;
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "QM - schedule email report");
		}
	}

	/** Cancels the running send task and prepares a new one for scheduleNext to attach. */
	void restart()
	{
		if (timer != null)
			timer.cancelSafely();
		timer = new EmailSendTask(this);
	}

	String buildHtmlReport()
	{
		return buildReport("text/html");
	}

	String buildTextReport()
	{
		return buildReport("text/plain");
	}

	/**
	 * The whole table of the tab in front, with its header, in the given form. Null outside the
	 * sending window or when there is no table.
	 */
	private String buildReport(String mimeType)
	{
		if (!sendTimer.isActive())
			return null;
		QuoteMonitorPanel page = tables.tabs == null ? null : tables.tabs.currentPage();
		QuoteTableModel model = page == null ? null : page.getQuoteModel();
		if (model == null)
			return null;
		TableCopyAction action = new TableCopyAction(model, null, null);
		try
		{
			ClipboardContent content = new ClipboardContent(action, model, null, null);
			DataFlavor[] flavors = content.getTransferDataFlavors();
			for (int i = 0; i < flavors.length; i++)
			{
				if (flavors[i].isMimeTypeEqual(mimeType) && flavors[i].getRepresentationClass() == String.class)
					return (String) content.getTransferData(flavors[i]);
			}
			return (String) content.getTransferData(DataFlavor.stringFlavor);
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass(), "QM - build email report");
			return null;
		}
		finally
		{
			action.release();
		}
	}
}
