/*
 * RTH order entry session built on FixOrderEntry. Login replaces any previous RoeConnection, asks
 * it for the server address, then opens the inherited FIX connection to that address over SSL or a
 * plain socket. After submit, a login listener is attached to the futures quote service. A
 * one-shot timer then calls isEmpty ten seconds later, which sends a preload quote request for
 * each OptionPosition contract not yet preloaded. mergeFrom undoes all of this: the connection,
 * the listener, the preloaded names and the pending timer; timerLock guards the timer field
 * between submit and mergeFrom.
 */
package CVS.fix.orderentry;

import CVS.contract.OptionPosition;
import CVS.contract.StockContractParser;
import CVS.contract.StockInstrument;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.order.DisconnectReason;
import CVS.order.FeedSource;
import CVS.order.event.ProgressListener;
import CVS.r.order.AccountSettings;
import CVS.quotes.ServiceLocator;
import CVS.quotes.StockQuotesApi;
import CVS.fix.codes.FixMessageBase;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.FixVersion;
import CVS.fix.codes.MsgType;
import galrivel.roe.launcher.RoeConnection;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import lombok.SneakyThrows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;

/**
 * RTH order entry connector instance. <br>
 * Opens/closes the session and posts preload quote requests for the
 * registered option contracts.
 */
public class RthOrderEntryApi extends FixOrderEntry
{
	/**
	 * Locates the server; it is recreated on every login and set to null on disconnect.
	 */
	private RoeConnection connection4 = null;
	private static FixVersion fixVersion2 = FixVersion.FIX_4_4;
	/**
	 * Explicit names of underlyings already sent in a preload request during this session; cleared
	 * on disconnect.
	 */
	private HashSet preloadedUnderlyings;
	private LoginListener loginListener;
	private PreloadTimerTask preloadTimerTask;
	/**
	 * Guards preloadTimerTask so that scheduling and cancelling do not interleave.
	 */
	private Object timerLock = new Object();

	/**
	 * Creates new instance of RTH order entry connection
	 * 
	 * @param feed
	 *            FeedSource constant
	 */
	public RthOrderEntryApi(FeedSource feed)
	{
		super(feed);
		loginListener = new LoginListener(this);
		preloadedUnderlyings = new HashSet();
	}

	/**
	 * Login to RTH order entry.
	 * <p/>
	 * Session settings must be knows already
	 * 
	 * @param listener
	 *            Progress listener
	 * @throws SessionException
	 */
	@Override
	@SneakyThrows
	protected void establishConnection(ProgressListener listener)
	{
		// An existing RoeConnection is disconnected before it is replaced, so repeated logins do
		// not leave the old one open.
		if (connection4 == null)
		{
			connection4 = new RoeConnection(session, listener);
		}
		else
		{
			connection4.disconnect();
			connection4 = new RoeConnection(session, listener);
		}

		InetSocketAddress inetSockAddress = null;
		try
		{
			// connect returns the order entry server's address; the inherited connection then
			// opens the actual socket to it.
			inetSockAddress = connection4.connect();
		}
		catch (Exception e)
		{
			// cleanupFailedLogin runs before every throw in this method: when the lookup fails,
			// when the socket cannot open, or when no address came back.
			cleanupFailedLogin();
			throw new SessionException(ErrorCode.ACCESS_DENIED, e.getMessage());
		}

		InetAddress internetAddress = null;
		if (inetSockAddress != null && inetSockAddress.getAddress() != null)
		{
			internetAddress = inetSockAddress.getAddress();
			try
			{
				// The useSslKey setting of the session selects the SSL socket.
				if (session.getBoolean(AccountSettings.useSslKey))
				{
					connection.connectSsl(internetAddress, inetSockAddress.getPort());
				}
				else
				{
					connection.connect(internetAddress, inetSockAddress.getPort());
				}
			}
			catch (IOException e)
			{
				cleanupFailedLogin();
				throw new SessionException(ErrorCode.ACCESS_DENIED, "Cannot contact the Order Entry server");
			}
		}
		else
		{
			cleanupFailedLogin();
			throw new SessionException(ErrorCode.ACCESS_DENIED, "Cannot contact the Order Entry server" + " - Incorrect IP/DNS address");
		}
	}

	/**
	 * Login to RTH order entry.
	 * <p/>
	 * Session settings must be knows already
	 * 
	 * @param settings
	 *            Settings data
	 * @param listener
	 *            Progress listener
	 */
	@Override
	public void submit(AccountSettings settings, ProgressListener listener)
	{
		// The base login runs first; a failure to register the listener is only reported and does
		// not abort the login.
		super.submit(settings, listener);

		try
		{
			ServiceLocator.getInstance().getQuoteHandler().getFutures().addListener(loginListener);
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass(), "RthOrderEntryAPI.login()");
		}

		synchronized (timerLock)
		{
			// Any pending preload timer is removed before a new one is attached once with a 10000
			// ms delay, so repeated submits keep a single scheduled preload.
			if (preloadTimerTask != null)
			{
				TimerRegistry.getInstance().getGroup("Post Preload Request for Registered Contracts Timer").remove(preloadTimerTask);
			}
			preloadTimerTask = new PreloadTimerTask(this);
			TimerRegistry.getInstance().getGroup("Post Preload Request for Registered Contracts Timer").attachOnce(preloadTimerTask, 10000L);
		}
	}

	@Override
	public void mergeFrom(DisconnectReason message)
	{
		// After the base handling, the RoeConnection is disconnected and dropped and the listener
		// is detached. The preloaded names are cleared so the next session preloads every
		// underlying again.
		super.mergeFrom(message);
		connection4.disconnect();
		connection4 = null;
		try
		{
			ServiceLocator.getInstance().getQuoteHandler().getFutures().removeListener(loginListener);
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass(), "RthOrderEntryAPI.logout()");
		}
		preloadedUnderlyings.clear();
		synchronized (timerLock)
		{
			try
			{
				// Removing the pending task stops a preload from firing after logout; failures
				// here are only printed.
				if (preloadTimerTask != null)
				{
					TimerRegistry.getInstance().getGroup("Post Preload Request for Registered Contracts Timer").remove(preloadTimerTask);
					preloadTimerTask = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	private boolean isSupportedUnderlying(StockInstrument instr)
	{
		// Only OptionPosition contracts are preloaded.
		return instr instanceof OptionPosition;
	}

	/**
	 * Check-and-mark: the first call for an explicit name records it and returns false, and later
	 * calls return true, so each name is sent at most once per session. The name is recorded
	 * before the request is sent, so a failed send is not repeated.
	 */
	private boolean alreadyPreloaded(StockInstrument instr)
	{
		if (preloadedUnderlyings.contains(StockContractParser.formatExplicitName(instr)))
		{
			return true;
		}
		else
		{
			preloadedUnderlyings.add(StockContractParser.formatExplicitName(instr));
			return false;
		}
	}

	final void isEmpty()
	{
		StockQuotesApi futuresService = ServiceLocator.getInstance().getQuoteHandler().getFutures();
		// Returns quietly when the futures service or its contract list is missing.
		if (futuresService == null || futuresService.getContracts() == null)
		{
			return;
		}

		// The size is read once, and each element is fetched through getContracts() again.
		int n = futuresService.getContracts().size();

		for (int i = 0; i < n; i++)
		{
			StockInstrument contractEntry = futuresService.getContracts().get(i);
			// Short-circuiting keeps unsupported contracts out of the preloaded set. A
			// SessionException for one contract is reported, and the loop continues.
			if (isSupportedUnderlying(contractEntry) && ((!alreadyPreloaded(contractEntry))))
			{
				try
				{
					postPreloadRequest(contractEntry);
				}
				catch (SessionException e)
				{
					ErrorReporter.report(e, getClass(), "RthOrderEntryAPI.postPreloadRequestAtLogin()");
				}
			}
		}
	}

	final void postPreloadRequest(StockInstrument contract) throws SessionException
	{
		FixMessageBase msg = null;
		// Contracts without an instrument, or of an unsupported type, are skipped silently. A
		// missing session, however, is an error, because the message needs its user name and firm.
		if (contract.getInstrument() == null)
			return;
		if (!isSupportedUnderlying(contract))
			return;
		if (session == null)
			throw new SessionException(null, FeedSource.RTH, ErrorCode.DISCONNECTED, "The request can not be processed because you are logged out");
		synchronized (session)
		{
			// The message is built while holding the session's monitor, which reads the user name
			// and firm key together.
			msg = new FixMessageBase(fixVersion2, MsgType.UD_PRELOAD_QUOTE_REQUEST, session.getUserName(), session.getString(AccountSettings.firmKey), messageFactory);
		}

		msg.setField(FixTag.TAG_UNDERLYING_SYMBOL, (Object) StockContractParser.formatExplicitName(contract));
		msg.setField(FixTag.TAG_UNDERLYING_SECURITY_TYPE, (Object) "OS");
		if (contract.getTickTable() != null)
		{
			// The maturity month-year is the year followed by a two-digit month, so month 3 adds
			// "03". The day is zero-padded the same way, so 7 becomes "07". Both come from the
			// tick table and are left out when it is null.
			int year = contract.getTickTable().getYear();
			int month = contract.getTickTable().getMonth();
			String monthString = year + (month < 10 ? "0" : "") + month;
			msg.setField(FixTag.TAG_UNDERLYING_MATURITY_MONTHYEAR, (Object) monthString);
		}
		if (contract.getTickTable() != null)
		{
			int day = contract.getTickTable().getDay();
			String dayString = (day < 10 ? "0" : "") + day;
			msg.setField(FixTag.TAG_UNDERLYING_MATURITY_DAY, (Object) dayString);
		}
		try
		{
			// Send failures are reported but not rethrown, so callers such as isEmpty see the call
			// complete normally.
			connection.sendMessage(msg);
		}
		catch (IOException e)
		{
			ErrorReporter.report(e, getClass(), "RthOrderEntryAPI.postPreloadQupteRequest()->postRequest");
		}
		catch (SessionException e)
		{
			ErrorReporter.report(e, getClass(), "RthOrderEntryAPI.postPreloadQupteRequest()->postRequest");
		}
	}

}
