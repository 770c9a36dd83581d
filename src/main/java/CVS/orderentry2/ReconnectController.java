package CVS.orderentry2;

import CVS.collections.NullSafeHashtable;
import CVS.order.ConnectionState;
import CVS.order.FeedSource;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.TradingSession;
import CVS.r.order.AccountSettings;
import CVS.util.ErrorReporter;
import CVS.util.RandomSource2;

/**
 * Class controls where (primary vs alternate server) and for which account (group)
 * we should attempt to reconnect when it is disconnected.
 */
public class ReconnectController
{
	/**
	 * State is kept per account settings and only for QOR and QST_FIX groups. Other groups get
	 * fixed answers: primary, no reconnect, zero disconnects.
	 */
	private static volatile ReconnectController instance;
	private NullSafeHashtable states;


	private ReconnectController()
	{
		states = new NullSafeHashtable(1);
	}

	/**
	 * @return this Singleton class instance
	 */
	public static ReconnectController getInstance()
	{
		if (instance == null)
		{
			synchronized (ReconnectController.class)
			{
				if (instance == null)
				{
					instance = new ReconnectController();
				}
			}
		}

		return instance;
	}


	/**
	 * Increment the unsolicited-disconnects-counter for a specified account
	 * group (connection settings).
	 *
	 * @param settings specifies the account group
	 */
	public void markUnsolicitedDisconnectFor(AccountSettings settings)
	{
		try
		{
			if (!isQorGroup(settings)) {
				// this controller is QOR specific
				return;
			}
			ReconnectState state = (ReconnectState) states.get(settings);
			if (state != null)
			{
				// Disconnects count only once state exists, which happens after
				// shouldConnectToPrimary has run for these settings.
				state.counter.incrementAndGet();
			}
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "OEReconnectToHostController.markUnsolicitedDisconnectFor() for " + settings);
			// no need to rethrow
		}
	}

	/**
	 * Reset the state of this controller (that is, the unsolicited-disconnects-
	 * counter and which server to select for reconnects) for a specified account
	 * group (connection settings).
	 *
	 * @param settings specifies the account group
	 */
	public void resetFor(AccountSettings settings)
	{
		try
		{
			if (!isQorGroup(settings)) {
				// this controller is QOR specific
				return;
			}
			ReconnectState state = (ReconnectState) states.get(settings);
			if (state != null)
			{
				// The next shouldConnectToPrimary call then reapplies the user's host preference
				// instead of alternating.
				state.pendingReset = true;
				state.counter.set(0);
			}
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "OEReconnectToHostController.resetFor() " + settings);
			// no need to rethrow
		}
	}

	/**
	 * Determine whether the caller should use host name/port defined in
	 * ACCOUNT_SETTINGS_HOST_KEY and ACCOUNT_SETTINGS_PORT_KEY (primary) or
	 * ACCOUNT_SETTINGS_ALTHOST_KEY and ACCOUNT_SETTINGS_ALTPORT_KEY (alternate).
	 *
	 * @param settings specifies the account group
	 * @return true => use primary
	 */
	public boolean shouldConnectToPrimary(AccountSettings settings)
	{
		ReconnectState state = null;
		try
		{
			if (!isQorGroup(settings)) {
				// this controller is QOR specific
				return true;
			}

			String hostName = settings.getString(AccountSettings.hostKey);
			int hostPort = settings.getInt(AccountSettings.portKey);
			String altHostName = settings.getString(AccountSettings.altHostKey);
			int altHostPort = settings.getInt(AccountSettings.altPortKey);
			// A missing alternate is filled in from the primary, in the settings themselves.
			// canAttemptReconnect then sees identical hosts and refuses to reconnect.
			if (altHostName == null || altHostName.trim().length() == 0)
			{
				settings.setString(AccountSettings.altHostKey, hostName);
			}
			if (altHostPort <= 0)
			{
				settings.setInt(AccountSettings.altPortKey, hostPort);
			}
			// fall back to the primary host/port when no alternate is configured

			// Check the user's settings on which host to connect to first.
			HostPreference hostPreference = HostPreference.fromLabel(settings.getString(AccountSettings.connectionPointKey));
			// An unknown or missing preference label is null, which leaves rv true (primary).
			state = (ReconnectState) states.get(settings);
			if (state == null || state.pendingReset)
			{
				boolean rv = true;
				if (hostPreference == HostPreference.PRIMARY)
				{
					rv = true;
				}
				else if (hostPreference == HostPreference.ALTERNATE)
				{
					rv = false;
				}
				else if (hostPreference == HostPreference.RANDOM)
				{
					rv = RandomSource2.getInstance().nextBoolean();
				}

				if (state == null)
				{
					state = new ReconnectState(rv);
					states.put(settings, state);
				}
				else
				{
					state.connectToPrimary = rv;
				}
			}
			else {
				// A count of 0 or 1 keeps the current server. At 2 or more it flips on every call
				// until reset. For example: primary, then count 2, then alternate, then the next
				// call goes to primary again.
				if (state.counter.get() <= 1)       // we have not yet tried both (so far we have tried, say, primary [0 or 1 time(s) so far])
				{
					; // keep the current selection
				}
				else if (state.counter.get() >= 2) // we have tried both (so far we have tried primary then alternate or alternate then primary)
				{
					if (state.connectToPrimary) {
						state.connectToPrimary = false;	// switch to alternate
					}
					else {
						state.connectToPrimary = true;	// switch to primary
					}
				}
			}
			// Cleared on every pass, so a reset takes effect only once.
			state.pendingReset = false;

			return state.connectToPrimary;
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "OEReconnectToHostController.shouldConnectToPrimary() exception for " + settings);
			// no need to rethrow

			if (state != null) {
				// On failure the group falls back to primary and the reset is consumed.
				state.connectToPrimary = true;	// default to primary if we can't determine
				state.pendingReset = false;
			}

			return true;
		}
	}

	/**
	 * Determine whether or not to attempt a reconnect for the specified account
	 * group (connection settings).
	 *
	 * @param settings specifies the account group
	 * @return true => we should attempt a reconnect
	 */
	public boolean canAttemptReconnect(AccountSettings settings)
	{
		try
		{
			if (!isQorGroup(settings)) {
				// this controller is QOR specific
				return false;
			}

			String hostName = settings.getString(AccountSettings.hostKey);
			int hostPort = settings.getInt(AccountSettings.portKey);
			String altHostName = settings.getString(AccountSettings.altHostKey);
			int altHostPort = settings.getInt(AccountSettings.altPortKey);
			if (hostName.equals(altHostName) && hostPort == altHostPort) {
				// configured to same host => don't attempt a reconnect
				return false;
			}

			ReconnectState state = (ReconnectState) states.get(settings);
			// A reconnect is allowed only with tracked state and a count of 0 or 1.
			if (state == null || state.counter == null || state.counter.get() >= 2)
			{
				// don't attempt a reconnect in one of the following cases:
				// a) no state has been tracked for this group (settings) so far, or
				// b) we've been unsuccessful trying to reconnect to both primary
				// and alternate servers

				return false;
			}

			// fewer than two unsolicited disconnects so far => ok to attempt a reconnect
			return true;
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "OEReconnectToHostController.canAttemptReconnect() for " + settings);
			// no need to rethrow

			return false;	// default to not reconnecting when we can't determine
		}
	}

	/**
	 * Get the number of times DataSource has been disconnected without the user
	 * asking for the disconnect.
	 *
	 * @param settings specifies the account group
	 */
	public int countUnsolicitedDisconnects(AccountSettings settings)
	{
		try
		{
			if (!isQorGroup(settings)) {
				// this controller is QOR specific
				return 0;
			}

			ReconnectState state = (ReconnectState) states.get(settings);
			if (state == null || state.counter == null)
			{
				return 0;
			}
			return state.counter.get();
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "OEReconnectToHostController.countUnsolicitedDisconnects() for " + settings);
			// no need to rethrow

			return 0;
		}
	}

	/**
	 * Determine whether we have a connection to the primary server for
	 * a specified account group (connection settings).
	 *
	 * @param settings specifies the account group
	 * @return true iff we have a connection established to the primary server
	 */
	public boolean isConnectedToPrimary(AccountSettings settings)
	{
		try
		{
			if (!isQorGroup(settings)) {
				// this controller is QOR specific
				return true;
			}

			// Check whether we're actually connected to the primary as the user may've disconnected / reconnected (using Order Entry)
			// and thereby stomped on our notion of what server we think we're connected to.
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			// No session, or a disconnected one, is reported as primary.
			if (api != null)
			{
				ConnectionState connState = ConnectionState.DISCONNECTED;
				TradingSession session = api.getBookState(settings);
				if(session != null)
				{
					connState = session.getConnectionState();
				}
				if (connState == ConnectionState.DISCONNECTED)
				{
					return true;	// default to true when not connected
				}
			}

			ReconnectState state = (ReconnectState) states.get(settings);
			if (state == null)
			{
				return true;	// no disconnects
			}
			return state.connectToPrimary;
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "OEReconnectToHostController.isConnectedToPrimary()");
			// no need to rethrow

			return true;	// default to primary when we can't determine
		}
	}


	private boolean isQorGroup(AccountSettings settings)
	{
		// Null settings count as non-QOR.
		if (settings != null && (settings.getMode() == FeedSource.QOR || settings.getMode() == FeedSource.QST_FIX))
		{
			// this controller is QOR specific
			return true;
		}
		else {
			return false;
		}
	}
}
