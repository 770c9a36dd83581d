/*
 * Decides whether ignored SOB messages are logged server side: logging is off while the session is
 * down or the account count exceeds the limit. start registers a session listener and an account
 * listener, which write sessionUp and ignoredSobCount and then call updateLogging. stop
 * unregisters them. One shared instance is reached through getInstance.
 */
package CVS.codec;

import CVS.CVSApplication;
import CVS.order.text.OeFlags;
import CVS.order.text.OeLogger;
import CVS.orderentry.OrderEntryAPI;

/**
 * Controls the logging of ignored SOB messages to the server side.
 */
public class SobLogController
{

	volatile int ignoredSobCount;
	/**
	 * This default stays in place when the flag lookup in start fails.
	 */
	private int accountsLimit = 5000;
	boolean sessionUp = true;

	private boolean loggingEnabled = true;

	private static volatile SobLogController instance = null;
	private static Object lock = new Object();

	private SobLogController()
	{
	}

	/**
	 * Lazy creation with a second check under the lock; instance is volatile, so other threads see
	 * a fully built object.
	 */
	public static SobLogController getInstance()
	{
		if (instance == null)
		{
			synchronized (lock)
			{
				if (instance == null)
				{
					instance = new SobLogController();
				}
			}
		}

		return instance;
	}

	public static void release()
	{
		synchronized (lock)
		{
			if (instance != null)
			{
				instance.stop();
			}
		}
	}



	public void start()
	{
		ignoredSobCount = 0;

		connectionListener = new ServerConnectionHandler(this);
		CVSApplication application = CVSApplication.getInstance();
		if (application != null)
		{
			application.addListener(connectionListener);
		}

		accountListener = new AccountUpdateListener(this);
		OrderEntryAPI _book = OrderEntryAPI.getInstance();
		if (_book != null)
		{
			_book.addAccountListener(accountListener);
		}

		try {
			// A NoSuchFieldError is printed, and the limit keeps its previous value.
			accountsLimit = OeFlags.getInstance().getInt("accounts_limit_for_logging_ignored_sob_messages");
		} catch (NoSuchFieldError e) {
			e.printStackTrace();
		}

	}

	public void stop()
	{
		CVSApplication app = CVSApplication.getInstance();
		if (app != null)
		{
			app.removeListener(connectionListener);
		}

		OrderEntryAPI _book = OrderEntryAPI.getInstance();
		if (_book != null)
		{
			_book.removeAccountListener(accountListener);
		}

	}

	private AccountUpdateListener accountListener;
	private ServerConnectionHandler connectionListener = null;

	final void updateLogging()
	{
		boolean oldLoggingEnabled = loggingEnabled;
		if (!sessionUp)
		{
			loggingEnabled = false;
		}
		else
		{
			// The comparison is strict: with the default limit, 5000 accounts keep logging on and
			// 5001 turn it off.
			if (this.ignoredSobCount > accountsLimit)
			{
				loggingEnabled = false;
			}
			else
			{
				loggingEnabled = true;
			}
		}
		//Logs only when toggling logging.
		if (oldLoggingEnabled != loggingEnabled)
		{
			if (loggingEnabled)
				OeLogger.logger.log("Restarted logging ignored SOB messages on server side logs");
			else
				OeLogger.logger.log("Stopped logging ignored SOB messages on server side logs for performance reasons");
		}
	}

	public boolean isLoggingEnabled()
	{
		return loggingEnabled;
	}
}
