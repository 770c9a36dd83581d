package CVS.test;

import CVS.util.RunnableTask;

import com.teamdev.jxbrowser.browser.Browser;

import java.util.Objects;

/**
 * Runs the authentication navigation test with the given browser, logs its report and closes the
 * browser.
 */
class ButtonActionListener extends RunnableTask
{
	final AuthTester owner;
	private final Browser browser;

	ButtonActionListener(AuthTester owner, Browser browser)
	{
		this.owner = Objects.requireNonNull(owner);
		this.browser = browser;
	}

	@Override
	protected void execute()
	{
		try
		{
			ConnectionReport report = owner.testConnection(browser);
			owner.logReport(report);
			report.release();
		}
		finally
		{
			browser.close();
		}
	}
}
