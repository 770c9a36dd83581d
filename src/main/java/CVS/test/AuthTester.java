/*
 * Schedules and runs a connectivity check against the authentication server, and logs the outcome.
 * A TestTask created at construction is handed to the default timer group by scheduleTest; when it
 * fires, runAuthTest submits work to the "JX" context unless the application status is 0 or 2.
 * testConnection loads the server page in an embedded browser with retries, then has a
 * CertificateChecker add host, IP and certificate entries to a ConnectionReport. logReport turns
 * that report into a colon-separated key plus the full report text. The instance also listens for
 * application status bytes and cancels the pending task when the status turns 0 or 2.
 */
package CVS.test;

import CVS.ByteEventListener;
import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.quotes.ServiceLocator;
import CVS.util.ContextRegistry;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TimerRegistry;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.navigation.NavigationException;
import com.teamdev.jxbrowser.navigation.TimeoutException;
import com.teamdev.jxbrowser.net.NetError;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

// Authentication tester class to ensure users can communicate with server
public class AuthTester extends LifecycleObject
	implements ByteEventListener
{
	private TestTask testTask;

	public AuthTester()
	{
		init();
	}

	private void init()
	{
		testTask = new TestTask(this);
		// Registering here means onEvent receives status changes from construction on; release
		// removes the registration again.
		CVSApplication.getInstance().addListener(this);
	}

	@Override
	public void release()
	{
		if(isReleased())
			return;

		CVSApplication.getInstance().removeListener(this);

		if(testTask != null)
		{
			// Cancelling before dropping the reference stops an already scheduled run from calling
			// back into this tester after release.
			testTask.cancel();
			testTask = null;
		}
	}

	// Time in seconds before a test will be run
	public void scheduleTest(int timeFromNow)
	{
        // The delay is multiplied in int arithmetic, so the milliseconds wrap for delays above
        // 2,147,483 seconds; the same TestTask instance is passed on every call.
        TimerRegistry.getInstance().getDefaultGroup().schedule(testTask, timeFromNow * 1000);
	}

	private void cancelScheduled()
	{
		testTask.cancel();
	}

	// Runs general authentication test
	final void runAuthTest()
	{
		// Status 0 or 2 skips the test, and onEvent also cancels a pending one in those
		// states.
		if(isDisabledState())
			return;

		ContextRegistry.getOrCreateInstance().getContext("JX").submit(new InvalidConditionsMessage(this));
	}

	private boolean isDisabledState()
	{
		byte state = CVSApplication.getInstance().getStatus();
		return(
			(state == 2)
			||
			(state == 0)
		);
	}

	final void runNavigationTest(Browser browser)
	{
		ContextRegistry.getOrCreateInstance().getContext("Test-Authentication").submit(new ButtonActionListener(this, browser));
	}

	final void logReport(ConnectionReport report)
	{
		StringBuilder sb = StringBuilderPool.borrow();

		try
		{
			ServiceLocator serviceLocator = ServiceLocator.getInstance();

			// Key format is AUTH-TEST:firm:user:OK, or on failure AUTH-TEST:firm:user:ERR:<error>
			// followed by the IP and then the certificate verdict with its reasons. For example an
			// unresolvable host gives ...:ERR:<error>:UNKNOWN_HOST and nothing after it, because
			// the checker stops before fetching certificates and adds no certificate entry.
			sb.append("AUTH-TEST:");
			sb.append(serviceLocator.getFirmId());
			sb.append(':');
			sb.append(serviceLocator.getUserName());
			sb.append(':');
			NetError netError = report.getNetError();
			if(netError == NetError.OK)
			{
				sb.append("OK");
			}
			else
			{
				sb.append("ERR:");
				sb.append(netError);

				String ip = report.getEntry("ip");
				if(ip != null)
				{
					sb.append(':');
					if(ip.equals("none"))
						sb.append("UNKNOWN_HOST");
					else
						sb.append(ip);
				}

				String certificate = report.getEntry("certificate");
				if(certificate != null)
				{
					sb.append(':');
					if(!certificate.equals("valid"))
					{
						sb.append("INVALID_CERTIFICATE");
						sb.append(':');

						String reason = report.getEntry("reason");
						if(reason != null)
							sb.append(reason);
					}
					else
					{
						sb.append("VALID_CERTIFICATE");
					}
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "AUTH - build report");
		}

		// toString is taken before the builder goes back to the pool; if building failed midway,
		// the partial key gathered so far is still sent.
		String messageKey = sb.toString();
		StringBuilderPool.recycle(sb);

		try {
			ServiceLocator.getInstance().getAlertSender().logEvent((byte) 0, (byte) 0, messageKey, report.toString());

		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "Authentication test - Log connection status");
		}
	}

	// Runs embedded JXBrowser navigation test to server
	final ConnectionReport testConnection(Browser browser)
	{
		// Three tries mean waits of 1500, 1000 and 500 ms before successive loads; the certificate
		// check below runs whatever navigation error comes back.
		NetError netError = loadWithRetry(browser, "https://auth.vendor.example", 3);
		ConnectionReport report = new ConnectionReport(netError);

		try
		{
			// Verify certificate validity
			URL url = new URL("https://auth.vendor.example");
			// The checker writes its entries straight into report, which is what lets logReport
			// later read ip, certificate and reason from it.
			CertificateChecker checker = new CertificateChecker(url, report);
			checker.check();
			checker.release();

			// Dump report to log
			DebugLogger.archiveLog("AUTH: " + report);
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "AUTH - test connection status");
		}

		return(report);
	}

	/**
	 * Only ABORTED is retried, recursing with one try fewer; any other navigation error, a timeout
	 * or an interrupted sleep ends the chain at once. With tries at 0 the result is ABORTED, so
	 * three aborted loads in a row yield ABORTED, and a load that returns normally counts as OK.
	 */
	private NetError loadWithRetry(Browser browser, String url, int tries)
	{
		if(tries == 0)
			return(NetError.ABORTED);

		try
		{
			// Sleep shrinks as the number of remaining tries goes down
			TimeUnit.MILLISECONDS.sleep(500L * tries);

			browser.navigation().loadUrlAndWait(url, Duration.ofSeconds(30));

		}
		catch(NavigationException ex)
		{
			NetError err = ex.netError();
			if(err == NetError.ABORTED)
			{
				tries--;
				return loadWithRetry(browser, url, tries);
			}
			else
			{
				ex.printStackTrace();
				return(err);
			}
		}
		catch(TimeoutException ex)
		{
			ex.printStackTrace();
			return(NetError.CONNECTION_TIMED_OUT);
		}
		catch(InterruptedException ex)
		{
			// Restores the interrupt flag that the interrupted sleep cleared, so callers further
			// up can still see it.
			Thread.currentThread().interrupt();
			return(NetError.ABORTED);
		}

		return(NetError.OK);
	}

	@Override
	public void onEvent(byte state)
	{
		if(isReleased())
			return;

		// The byte passed in is ignored; the application status is read again instead.
		if(isDisabledState())
			cancelScheduled();
	}
}
