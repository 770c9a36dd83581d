package CVS.uds.ui;

import CVS.LifecycleObject;
import CVS.quotes.RfqApi;
import CVS.quotes.RfqResult;
import CVS.quotes.RfqType;
import CVS.quotes.ServiceLocator;
import CVS.quotes.UdsRequest;
import CVS.quotes.UserDataHandler;
import zennevio.RejectReason;
import zennevio.UdsResponse;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

/**
 * Places one UDS request and reports the outcome to a PlacementCallback. If the strategy already
 * exists, a silent RFQ is placed instead. Only one pending request is held at a time.
 */
class UdsPlacer
	extends LifecycleObject
{
	/**
	 * Constructor.
	 */
	public UdsPlacer(PlacementCallback cb)
	{
		super();
		// The callback is cleared by release(). A placement that starts after release() returns
		// without notifying anyone.
		_listener = cb;
	}


	@Override
	/**
	 * Disconnect dependencies.
	 */
	public void release()
	{
		if ( isReleased() )
		{
			return;
		}

		// Unlink dependencies.
		_listener = null;

		super.release();

	}	// End release().


	/**
	 * Defer the release to the end of the placement.
	 */
	public void requestRelease()
	{
		// This only sets a flag. doPlace() checks it after its work ends and releases the placer
		// then, so a release asked for mid-placement waits for the callbacks.
		_release = true;
	}


	/**
	 * Place the UDS, using a separate thread when invoked from the event thread.
	 * @param request  The UDS-strategy request to place.
	 */
	public void place(
		UdsRequest request)
	{
		// The request is kept in a field. A second call before the worker thread runs replaces the
		// request that worker will place.
		_placement = request;
		// On the event thread, the blocking service calls run on a worker thread. On any other
		// thread they run on the caller's thread.
		if (SwingUtils.isOnEventThread())
			new UdsPlacementThread(this, "UDS - place UDS thread").start();
		else
		{
			doPlace();
		}

	}	// End place().


	/**
	 * Place a UDS request.
	 * This method is to be invoked from a thread dealing with the placement of the UDS.
	 */
	final void doPlace()
	{
		try
		{
			DebugLogger.archiveLog(
				"---------------------------------------------");
			DebugLogger.archiveLog(
				"UDS Builder - prepare to place:" + _placement);

			// Strategies the API already knows go to the silent RFQ first. Unknown ones go
			// straight to UDS placement.
			boolean isApi = UdsFactory.isApiStrategy(_placement);

			DebugLogger.archiveLog(
				"UDS Builder - strategy " + (isApi
				? "already defined"
				: "does not exist"));

			if ( isApi )
			{
				placeSilentRfq();
			}
			else
			{
				placeUds();
			}
		}
		catch(Throwable exc)
		{
			// Any Throwable is reported and swallowed, so the deferred release below still runs
			// after a failed placement.
			ErrorReporter.report(
				exc, getClass(), "UDS = performe placement");
		}

		// Check if the release has been requested.
		if ( _release )
		{
			release();
		}

	}	// End doPlace().


	/**
	 * Place the UDS.
	 */
	private void placeUds()
	{
		final UdsRequest request = _placement;
		// Fields are read once into locals. This run keeps using the callback it started with,
		// even if release() clears the field meanwhile.
		final PlacementCallback cb = _listener;

		if ( (request == null) ||
			 (cb == null) )
		{
			return;
		}

		DebugLogger.archiveLog(
			"UDS Builder - place UDS: " + request);

		ServiceLocator sl = ServiceLocator.getInstance();
		UserDataHandler userDataHandler = sl.getUserDataHandler();

		if ( !userDataHandler.isEnabled() )
		{
			DebugLogger.archiveLog(
				"UDS Builder - UDS rejected: invalid request");

			cb.onRejected("The API is disabled!");

			return;
		}

		UdsResponse response = userDataHandler.sendRequest(request);

		// The request's own contract is preferred. Otherwise the strategy is built from the
		// request's API fields.
		Strategy _strategy = request.getContract() != null
			? request.getContract()
			: UdsFactory.strategyFromApi(request);

		// A missing or GENERIC category is replaced by combining the strategy with the type the
		// handler reports for this request.
		if (_strategy.getCategory() == null || _strategy.getCategory() == StrategyType.GENERIC) {
			_strategy = UdsFactory.combine(_strategy, userDataHandler.getStrategyType(request));
		}

		// A null response is logged and reported to the callback as a rejection.
		if ( response == null )
		{

			DebugLogger.archiveLog("UDS Builder - UDS rejected: invalid request");

			cb.onRejected("Invalid request");
		}
		else if ( response.accepted )
		{
			DebugLogger.archiveLog("UDS Builder - UDS accepted");

			cb.onAccepted(_strategy);
		}
		else
		{
			// ALREADY_DEFINED counts as success. The callback hears "accepted", then a tradeable
			// RFQ is placed, and the RFQ outcome is only logged.
			if ( response.rejectReason == RejectReason.ALREADY_DEFINED )
			{
				DebugLogger.archiveLog("UDS Builder - fallback to the accepted context");

				// Notify
				cb.onAccepted(_strategy);

				// Place the silent RFQ
				DebugLogger.archiveLog("UDS Builder - place a silent RFQ");

				RfqApi rfqHandler = sl.getRfqHandler();

				if ( !rfqHandler.isEnabled() )
				{
					DebugLogger.archiveLog("UDS Builder - RFQ rejected: api disabled");
				}
				else
				{
					RfqResult rs = rfqHandler.placeRfq(
						_strategy, RfqType.TRADEABLE, null,	0, System.currentTimeMillis());

					// The request is invalid.
					if ( rs == null )
					{
						DebugLogger.archiveLog(
							"UDS Builder - RFQ rejected: invalid request");
					}
					// The request was accepted.
					else if ( rs.isAccepted() )
					{
						DebugLogger.archiveLog("UDS Builder - RFQ accepted");
					}
					// The request was rejected.
					else
					{
						DebugLogger.archiveLog(
							"UDS Builder - RFQ rejected: " + rs.getReason());
					}
				}
			}
			else
			{
				DebugLogger.archiveLog(
					"UDS Builder - UDS rejected: " + response.message);

				String reason = response.message;
				// The reason falls back to the reject reason's name and then to "Unknown reason",
				// so onRejected never gets null here.
				if ( reason == null )
				{
					reason = response.rejectReason != null
						? response.rejectReason.toString()
						: "Unknown reason";
				}

				cb.onRejected(reason);
			}
		}

	}	// End placeUds().


	/**
	 * Place a silent RFQ.
	 */
	private void placeSilentRfq()
	{
		final UdsRequest request = _placement;
		final PlacementCallback cb = _listener;

		if (
			(request == null) ||
			(cb == null) )
		{
			return;
		}

		DebugLogger.archiveLog("UDS Builder - place silent RFQ");

		ServiceLocator sl = ServiceLocator.getInstance();
		RfqApi rfqHandler = sl.getRfqHandler();

		if ( !rfqHandler.isEnabled() )
		{
			DebugLogger.archiveLog("UDS Builder - RFQ rejected: api disabled");

			cb.onRejected("The API is disabled!");

			return;
		}

		Strategy _strategy = UdsFactory.strategyFromApi(request);

		if (_strategy.getCategory() == null || _strategy.getCategory() == StrategyType.GENERIC) {
			_strategy = UdsFactory.combine(_strategy,
			ServiceLocator.getInstance().getUserDataHandler().getStrategyType(request));
		}

		RfqResult rs = rfqHandler.placeRfq(
			_strategy, RfqType.TRADEABLE, null, 0, System.currentTimeMillis());

		// The request is invalid.
		if ( rs == null )
		{
			DebugLogger.archiveLog("UDS Builder - RFQ rejected: invalid request");

			cb.onRejected("Invalid request");
		}
		// The request was accepted.
		else if ( rs.isAccepted() )
		{
			DebugLogger.archiveLog("UDS Builder - RFQ accepted");

			cb.onAccepted(_strategy);
		}
		// The request was rejected.
		else
		{
			String reason = rs.getReason();
			if ( reason == null )
			{
				reason = "Unknown reason";
			}

			DebugLogger.archiveLog("UDS Builder - RFQ rejected: " + reason);
			DebugLogger.archiveLog("UDS Builder - strategy may not exists, attempt to place the UDS");

			// A rejected RFQ is taken to mean the strategy may not exist, so a full UDS placement
			// is tried. placeUds never calls back into this method, so this cannot loop.
			placeUds();
		}

	}	// End placeSilentRfq().


	/**
	 * The placement definition.
	 */
	private UdsRequest _placement;
	/**
	 * Placement listener.
	 */
	private PlacementCallback _listener;
	/**
	 * True, if the UDS-placer must be released.
	 */
	private boolean _release;


}	// End UdsPlacer.
