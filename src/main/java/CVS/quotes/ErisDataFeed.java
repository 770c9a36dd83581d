/*
 * Turns chart, point-and-figure, current-bar, historical-bar, volume and trade requests into XML
 * request nodes, sends them through the ConnectableQuoteSource returned by getSession, and wraps
 * the matching reply node in an Eris reader object built around a PriceParser for the contract.
 * Each request path first passes the contract through validateInstrument and stops with null, or
 * an empty list for trades, when that rejects it. The chart-style requests then set symbol, bar
 * type, range, refresh, adjustment and alignment attributes in the same way. Any Throwable is
 * reported through ErrorReporter and becomes a null or partial result instead of being rethrown.
 * Trade requests can loop, fetching chunks until the server stops flagging a chunk as incomplete.
 * During that loop symbolAliases maps the caller's key to the session name used for each chunk,
 * and setName marks that key.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.connection.Options;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

class ErisDataFeed extends LifecycleObject implements MdpFactory
{
	/** Appended to a trade list that the server sent incomplete: more trades follow. */
	static final PriceData released = new PriceData();

	/**
	 * Maps a caller's trade-request key to the session name of the chunk in flight; createRegistry
	 * sets and clears entries, setName reads and marks them, and release frees the map.
	 */
	private ErisFieldMap symbolAliases = new ErisFieldMap(this);

	public ErisDataFeed()
	{
	}

	@Override
	public void release()
	{
		// A second call returns at once, so the alias map is never released twice.
		if (isReleased2())
		{
			return;
		}
		// The alias map is released before the base object is released.
		symbolAliases.release();
		super.release();
	}

	@Override
	public String getState()
	{
		// Returns the current session's name; createRegistry uses it as the key for each chunk
		// request.
		ConnectableQuoteSource conn = getSession();
		return conn.getName();
	}

	@Override
	public void setName(String name)
	{
		// When the name is a key that createRegistry has mapped, the session gets the mapped chunk
		// name instead, and the key is marked; the chunk loop runs only while that key is
		// unmarked.
		String aliasValue = symbolAliases.getValue(name);
		if (aliasValue != null)
		{
			symbolAliases.setMarked(name);
			name = aliasValue;
		}
		ConnectableQuoteSource conn = getSession();
		conn.setName(name);
	}


	@Override
	public ReportBarReader createProcess(String key, Contract contract, BarType2 barType, int barWidth, long fromDate, long toDate, RefreshMode refreshMode, SeriesSettings adjust, SessionOptions align, Boolean subscriptionFlags)
	{
		// Delegates with the range type fixed to TIMESTAMP and fromDate passed as the count, so
		// the start time becomes the from attribute; toDate is not passed on.
		return createPooledProcess(key, contract, barType, barWidth, RangeUnit.TIMESTAMP, fromDate, refreshMode, adjust, align, subscriptionFlags);
	}

	/**
	 * Builds a chartIRS request, sends it under the caller's key and wraps the chartIRS child of
	 * the reply in ErisChartData; a rejected contract, null bar type, invalid reply, missing child
	 * or thrown error gives null.
	 */
	@Override
	public ReportBarReader createPooledProcess(String key, Contract contract, BarType2 barType, int barWidth, RangeUnit rangeType, long count, RefreshMode refreshMode, SeriesSettings adjust, SessionOptions align, Boolean subscriptionFlags)
	{
		try
		{
			// create pool request
			XmlNode request = new XmlNode("chartIRS");

			// set symbol and type
			contract = validateInstrument(contract);
			if (contract == null)
			{
				return null;
			}

			request.setAttribute("I", contract.getDisplayName());
			// Checked before toIrsType because a switch on a null enum throws
			// NullPointerException; here the caller simply gets null.
			if (barType == null)
			{
				return null;
			}

			request.setAttribute("type", toIrsType(barType));
			// Widths below 1, including 0 and negatives, are sent as 1.
			request.setAttribute("step", String.valueOf(Math.max(barWidth, 1)));

			// set history range
			if (rangeType != null && count > 0)
			{
				// A null range type or a count of zero or less sends no range attribute at all.
				if (rangeType == RangeUnit.DAYS)
				{
					request.setAttribute("daysRange", String.valueOf(count));
				}
				else if (rangeType == RangeUnit.SESSIONS)
				{
					request.setAttribute("sessionsRange", String.valueOf(count));
				}
				else if (rangeType == RangeUnit.BARS)
				{
					request.setAttribute("barsRange", String.valueOf(count));
				}
				else if (rangeType == RangeUnit.TIMESTAMP)
				{
					// For TIMESTAMP the count is a time in milliseconds; both ends get the
					// contract's cached time added before division by 1000 into seconds, and the
					// upper end is now plus one day. Example: count 5000 and cached time 2000 give
					// from 7.
					long contractTime = contract.getCachedTime();
					long now = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
					request.setAttribute("to", String.valueOf((now + contractTime) / 1000));
					request.setAttribute("from", String.valueOf((count + contractTime) / 1000));
				}
			}

			// set refresh
			ContractValidator cv = ContractValidator.getInstance();
			// A null or DEFAULT mode becomes DELAYED when the contract is allowed, else REALTIME
			// when its exchange is validated; if neither holds the mode is left as it was and no
			// refresh attributes are sent.
			if (refreshMode == null || refreshMode == RefreshMode.DEFAULT)
			{
				if (cv.isContractAllowed(contract))
				{
					refreshMode = RefreshMode.DELAYED;
				}
				else if (cv.isExchangeValidated(contract))
				{
					refreshMode = RefreshMode.REALTIME;
				}
			}

			if (refreshMode == RefreshMode.DELAYED)
			{
				request.setAttribute("delayed", String.valueOf(true));
				request.setAttribute("overwrite", "delayed");
			}
			else if (refreshMode == RefreshMode.REALTIME)
			{
				request.setAttribute("delayed", String.valueOf(false));
				request.setAttribute("overwrite", "realtime");
			}

			// set adjustments
			if (adjust != null)
			{
				// Clamps a negative width to 0 inside the caller's own settings object, so the
				// change stays after this call.
				adjust.width = Math.max(adjust.width, 0);

				// set adjustment
				if (adjust.enabled)
				{
					// continuationMonth and equalizeCloses are sent only together with adjustment,
					// when enabled is set.
					request.setAttribute("adjustment", String.valueOf(adjust.width));
				}

				// set continuation month
				if (adjust.enabled && adjust.style != null)
				{
					request.setAttribute("continuationMonth", adjust.style.getCode());
				}

				// set equalize closes
				if (adjust.enabled)
				{
					request.setAttribute("equalizeCloses", adjust.visible ? "true" : "false");
				}
			}

			// set open alignment
			if (align != null)
			{
				// enabled wins over visible; with neither set, limit is sent as a minute
				// alignment.
				if (align.enabled)
				{
					request.setAttribute("alignWithOpenAndResumeTS", String.valueOf(true));
				}
				else if (align.visible)
				{
					request.setAttribute("alignWithOpenTS", String.valueOf(true));
				}
				else
				{
					request.setAttribute("alignWithMinutes", String.valueOf(align.limit));
				}
			}

			// request data
			Options options = new Options();
			options.debug = true;
			ConnectableQuoteSource serverConnection = getSession();
			// The node is converted by parseQuote and sent under the caller's key with the debug
			// option on.
			XmlNode response = serverConnection.requestQuoteWith(key, serverConnection.parseQuote(request), options);
			if (!serverConnection.isQuoteValid(response))
			{
				return null;
			}

			// extract values
			XmlNode chartIRS = response.getChild("chartIRS");
			if (chartIRS == null)
			{
				return null;
			}

			// The parser binds price decoding to this contract for the reader built on the reply.
			PriceParser parser = new PriceParser(this, contract);
			ErisChartData chartData = new ErisChartData(this, parser, chartIRS);
			return chartData;
		}
		catch (Throwable e)
		{
			// Any failure, including a parse error in the reply, is reported and ends in null.
			ErrorReporter.report(e, getClass(), "ERIS: fetch XML chart");
			return null;
		}
	}

	/**
	 * Maps a bar type to the server's type code; a constant not listed in the switch yields null.
	 */
	private String toIrsType(BarType2 barType)
	{
		String type = null;
		switch (barType)
		{
			case TICKS:
				type = "tick";
				break;
			case VOLUME:
				type = "volume";
				break;
			case PRICE_CHANGE:
				type = "pchange";
				break;
			case PRICE_RANGE:
				type = "prange";
				break;
			case MINUTELLY:
				type = "intraday";
				break;
			case DAILY:
				type = "day";
				break;
			case WEEKLY:
				type = "week";
				break;
			case MONTHLY:
				type = "month";
				break;
		}
		return type;
	}

	/**
	 * Each request looks the session up again through this method; being protected, it can be
	 * overridden to supply another source.
	 */
	protected ConnectableQuoteSource getSession()
	{
		return ServerAPI.getInstance();
	}


	/**
	 * Returns the contract unchanged when ContractFactory accepts it through isAccount and null
	 * otherwise; each request method stops at that null.
	 */
	protected Contract validateInstrument(Contract contract)
	{
		ContractFactory cf = ContractFactory.getInstance();
		if (!cf.isAccount(contract))
		{
			return null;
		}
		return contract;
	}

	/**
	 * Always returns null without contacting the server.
	 */
	@Override
	public QuoteAccessor getItem(Contract contract, int index)
	{
		return null;
	}

	/**
	 * Requests historical data between two times as histIRS and wraps the q child of the reply's
	 * histIRS node in ErisHistoricalBar.
	 */
	@Override
	public QuoteAccessor getItemRange(Contract contract, long fromDate, long toDate)
	{
		try
		{
			// Times are converted to server seconds before the contract check, so a conversion
			// failure is reported even for a contract that would be rejected.
			long fromSeconds = ServerTime.getInstance().toServerSeconds(fromDate);
			long toSeconds = ServerTime.getInstance().toServerSeconds(toDate);
			contract = validateInstrument(contract);
			if (contract == null)
			{
				return null;
			}

			// create pool request
			XmlNode request = new XmlNode("histIRS");

			// set symbol

			request.setAttribute("I", contract.getDisplayName());

			// set history range
			request.setAttribute("from", String.valueOf(fromSeconds));
			request.setAttribute("to", String.valueOf(toSeconds));

			// set refresh
			ContractValidator cv = ContractValidator.getInstance();

			// No caller mode exists here: allowed contracts ask for delayed data, validated
			// exchanges for realtime, and otherwise neither attribute is sent.
			if (cv.isContractAllowed(contract))
			{
				request.setAttribute("delayed", String.valueOf(true));
				request.setAttribute("overwrite", "delayed");
			}
			else if (cv.isExchangeValidated(contract))
			{
				request.setAttribute("delayed", String.valueOf(false));
				request.setAttribute("overwrite", "realtime");
			}

			// request data
			ConnectableQuoteSource serverConnection = getSession();
			// Sent under the session's own name, not a caller key, and without debug options.
			XmlNode response = serverConnection.requestQuote(serverConnection.getName(), serverConnection.parseQuote(request));
			if (!serverConnection.isQuoteValid(response))
			{
				return null;
			}

			// extract values
			XmlNode histIRS = response.getChild("histIRS");
			// A missing histIRS node and a missing q child both end in null.
			XmlNode node = histIRS == null ? null : histIRS.getChild("q");
			if (node == null)
			{
				return null;
			}

			PriceParser parser = new PriceParser(this, contract);
			ErisHistoricalBar item = new ErisHistoricalBar(this, parser, node);
			return item;
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "ERIS: get historical data for [" + contract + "] from [" + fromDate + "] to [" + toDate + "]");
			return null;
		}
	}


	/**
	 * Always returns null without contacting the server.
	 */
	@Override
	public QuoteAccessor findItem(Contract contract, String INumber)
	{
		return null;
	}


	/**
	 * Builds a point-and-figure request from box size and reversal amount only; it carries no bar
	 * type, range, adjustment or alignment.
	 */
	@Override
	public IntervalSource createConnector(String key, Contract contract, double boxSize, int reversalAmount, RefreshMode refreshMode)
	{
		try
		{
			contract = validateInstrument(contract);
			if (contract == null)
			{
				return null;
			}

			// create pool request
			XmlNode request = new XmlNode("pfchartIRS");

			// set symbol and type
			request.setAttribute("I", contract.getDisplayName());
			// String.valueOf on a double always writes a decimal point, so a box size of 1 is sent
			// as 1.0 and 0.25 as 0.25.
			request.setAttribute("boxSize", String.valueOf(boxSize));
			request.setAttribute("reversalAmount", String.valueOf(reversalAmount));


			// set refresh
			ContractValidator cv = ContractValidator.getInstance();
			if (refreshMode == null || refreshMode == RefreshMode.DEFAULT)
			{
				if (cv.isContractAllowed(contract))
				{
					refreshMode = RefreshMode.DELAYED;
				}
				else if (cv.isExchangeValidated(contract))
				{
					refreshMode = RefreshMode.REALTIME;
				}
			}

			if (refreshMode == RefreshMode.DELAYED)
			{
				request.setAttribute("delayed", String.valueOf(true));
				request.setAttribute("overwrite", "delayed");
			}
			else if (refreshMode == RefreshMode.REALTIME)
			{
				request.setAttribute("delayed", String.valueOf(false));
				request.setAttribute("overwrite", "realtime");
			}

			// request data
			Options options = new Options();
			options.debug = true;
			ConnectableQuoteSource serverConnection = getSession();
			XmlNode response = serverConnection.requestQuoteWith(key, serverConnection.parseQuote(request), options);
			if (!serverConnection.isQuoteValid(response))
			{
				return null;
			}

			// extract values
			XmlNode pfchartIRS = response.getChild("pfchartIRS");
			if (pfchartIRS == null)
			{
				return null;
			}

			PriceParser parser = new PriceParser(this, contract);
			// Wraps the pfchartIRS child of the reply; a missing child gave null above.
			ErisPointFigureData chartData = new ErisPointFigureData(this, parser, pfchartIRS);
			return chartData;
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "ERIS: fetch XML PF chart");
			return null;
		}
	}

	/**
	 * Builds a currentPointIRS request with the same attributes as the chart path plus
	 * isStreaming, and wraps the reply's q child in ErisBarRecord.
	 */
	@Override
	public DailyBarRecord createSession(Contract contract, BarType2 barType, int barWidth, RangeUnit rangeType, long count, RefreshMode refreshMode, boolean touchSum, SeriesSettings adjust, SessionOptions align, Boolean subscriptionFlags)
	{
		try
		{
			// create pool request
			XmlNode request = new XmlNode("currentPointIRS");

			// set symbol and type
			contract = validateInstrument(contract);
			if (contract == null)
			{
				return null;
			}

			request.setAttribute("I", contract.getDisplayName());
			if (barType == null)
			{
				return null;
			}

			request.setAttribute("type", toIrsType(barType));
			request.setAttribute("step", String.valueOf(Math.max(barWidth, 1)));

			// set history range
			if (rangeType != null && count > 0)
			{
				if (rangeType == RangeUnit.DAYS)
				{
					request.setAttribute("daysRange", String.valueOf(count));
				}
				else if (rangeType == RangeUnit.SESSIONS)
				{
					request.setAttribute("sessionsRange", String.valueOf(count));
				}
				else if (rangeType == RangeUnit.BARS)
				{
					request.setAttribute("barsRange", String.valueOf(count));
				}
				else if (rangeType == RangeUnit.TIMESTAMP)
				{
					long contractTime = contract.getCachedTime();
					long now = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
					request.setAttribute("to", String.valueOf((now + contractTime) / 1000));
					request.setAttribute("from", String.valueOf((count + contractTime) / 1000));
				}
			}

			// set refresh
			ContractValidator cv = ContractValidator.getInstance();
			if (refreshMode == null || refreshMode == RefreshMode.DEFAULT)
			{
				if (cv.isContractAllowed(contract))
				{
					refreshMode = RefreshMode.DELAYED;
				}
				else if (cv.isExchangeValidated(contract))
				{
					refreshMode = RefreshMode.REALTIME;
				}
			}

			if (refreshMode == RefreshMode.DELAYED)
			{
				request.setAttribute("delayed", String.valueOf(true));
				request.setAttribute("overwrite", "delayed");
			}
			else if (refreshMode == RefreshMode.REALTIME)
			{
				request.setAttribute("delayed", String.valueOf(false));
				request.setAttribute("overwrite", "realtime");
			}
			// isStreaming is the negation of touchSum: a true touchSum sends false.
			request.setAttribute("isStreaming", String.valueOf(!touchSum));
			// set adjustments
			if (adjust != null)
			{
				adjust.width = Math.max(adjust.width, 0);

				// set adjustment
				if (adjust.enabled)
				{
					request.setAttribute("adjustment", String.valueOf(adjust.width));
				}

				// set continuation month
				if (adjust.enabled && adjust.style != null)
				{
					request.setAttribute("continuationMonth", adjust.style.getCode());
				}

				// set equalize closes
				if (adjust.enabled)
				{
					request.setAttribute("equalizeCloses", adjust.visible ? "true" : "false");
				}
			}

			// set open alignment
			if (align != null)
			{
				if (align.enabled)
				{
					request.setAttribute("alignWithOpenAndResumeTS", String.valueOf(true));
				}
				else if (align.visible)
				{
					request.setAttribute("alignWithOpenTS", String.valueOf(true));
				}
				else
				{
					request.setAttribute("alignWithMinutes", String.valueOf(align.limit));
				}
			}

			// request data
			ConnectableQuoteSource server = getSession();
			// Sent under the session's name; the q child is read directly under the reply root,
			// not under a currentPointIRS node.
			XmlNode response = server.requestQuote(server.getName(), server.parseQuote(request));
			if (!server.isQuoteValid(response))
			{
				return null;
			}

			// extract values
			XmlNode barIRS = response.getChild("q");
			if (barIRS == null)
			{
				return null;
			}

			PriceParser parser = new PriceParser(this, contract);
			ErisBarRecord dataItem = new ErisBarRecord(this, parser, barIRS);
			return dataItem;
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "ERIS: request current bar");
			return null;
		}
	}

	/**
	 * Always returns null without contacting the server.
	 */
	@Override
	public ReportBlockReader createHandle(String key, Security security, RangeUnit rangeType, long count)
	{
		return null;
	}

	/**
	 * Builds a volume and open interest request with the chart attributes plus merge flags, and
	 * wraps every child of the reply in ErisVolumeData.
	 */
	@Override
	public VolumeResult createCommand(String key, Contract contract, BarType2 barType, int barWidth, RangeUnit rangeType, long count, RefreshMode refreshMode, SeriesSettings adjust, SessionOptions align, boolean intraday, boolean allExpirations, boolean allStrikes)
	{
		try
		{
			// create request
			XmlNode request = new XmlNode("vol_and_oi_irs");

			// set symbol and type
			contract = validateInstrument(contract);
			if (contract == null)
			{
				return null;
			}

			request.setAttribute("I", contract.getDisplayName());
			if (barType == null)
			{
				return null;
			}

			request.setAttribute("type", toIrsType(barType));
			request.setAttribute("step", String.valueOf(Math.max(barWidth, 1)));

			// set history range
			if (rangeType != null && count > 0)
			{
				if (rangeType == RangeUnit.DAYS)
				{
					request.setAttribute("daysRange", String.valueOf(count));
				}
				else if (rangeType == RangeUnit.SESSIONS)
				{
					request.setAttribute("sessionsRange", String.valueOf(count));
				}
				else if (rangeType == RangeUnit.BARS)
				{
					request.setAttribute("barsRange", String.valueOf(count));
				}
				else if (rangeType == RangeUnit.TIMESTAMP)
				{
					long contractTime = contract.getCachedTime();
					long now = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
					request.setAttribute("to", String.valueOf((now + contractTime) / 1000));
					request.setAttribute("from", String.valueOf((count + contractTime) / 1000));
				}
			}

			// set refresh
			ContractValidator cv = ContractValidator.getInstance();
			if (refreshMode == null || refreshMode == RefreshMode.DEFAULT)
			{
				if (cv.isContractAllowed(contract))
				{
					refreshMode = RefreshMode.DELAYED;
				}
				else if (cv.isExchangeValidated(contract))
				{
					refreshMode = RefreshMode.REALTIME;
				}
			}

			if (refreshMode == RefreshMode.DELAYED)
			{
				request.setAttribute("delayed", String.valueOf(true));
				request.setAttribute("overwrite", "delayed");
			}
			else if (refreshMode == RefreshMode.REALTIME)
			{
				request.setAttribute("delayed", String.valueOf(false));
				request.setAttribute("overwrite", "realtime");
			}

			// set adjustments
			if (adjust != null)
			{
				adjust.width = Math.max(adjust.width, 0);

				// set adjustment
				if (adjust.enabled)
				{
					request.setAttribute("adjustment", String.valueOf(adjust.width));
				}

				// set continuation month
				if (adjust.enabled && adjust.style != null)
				{
					request.setAttribute("continuationMonth", adjust.style.getCode());
				}

				// set equalize closes
				if (adjust.enabled)
				{
					request.setAttribute("equalizeCloses", adjust.visible ? "true" : "false");
				}
			}

			// set open alignment
			if (align != null)
			{
				if (align.enabled)
				{
					request.setAttribute("alignWithOpenAndResumeTS", String.valueOf(true));
				}
				else if (align.visible)
				{
					request.setAttribute("alignWithOpenTS", String.valueOf(true));
				}
				else
				{
					request.setAttribute("alignWithMinutes", String.valueOf(align.limit));
				}
			}

			// set merge
			request.setAttribute("currentSessionOnly", String.valueOf(intraday));
			request.setAttribute("mergeAllMonths", String.valueOf(allExpirations));

			ContractFactory factory = ContractFactory.getInstance();

			// mergeAllStrikes is sent only for option contracts; for any other contract allStrikes
			// has no effect.
			if (factory.isOption(contract))
			{
				request.setAttribute("mergeAllStrikes", String.valueOf(allStrikes));
			}

			// request data
			Options options = new Options();
			options.debug = true;
			ConnectableQuoteSource serverConnection = getSession();
			XmlNode response = serverConnection.requestQuoteWith(key, serverConnection.parseQuote(request), options);
			if (!serverConnection.isQuoteValid(response))
			{
				return null;
			}

			// extract values
			Vector sets = response == null ? null : response.getChildren();
			VolumeResult result = sets == null ? null : new ErisVolumeData(this, sets);
			return result;
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "ERIS: fetch XML volume data for " + contract);
			return null;
		}
	}

	/**
	 * Fetches trades between two times. With ALL_TRADES_IN_SET it calls itself for
	 * FIRST_TRADES_IN_SET chunks and joins them; otherwise it sends one tradesIRS request. A list
	 * is returned in every case, empty for a rejected contract or invalid reply and partly filled
	 * if an error is thrown midway.
	 */
	@Override
	public ObjectList createRegistry(String key, Contract contract, long fromMillis, long toMillis, TradeSetSelection tradeSet)
	{
		// Created before the try block so that even a failure returns a list, never null.
		ObjectList list = new ObjectList(0);

		try
		{
			contract = validateInstrument(contract);
			if (contract == null)
			{
				return list;
			}
			if (tradeSet == TradeSetSelection.ALL_TRADES_IN_SET)
			{
				// request trades chunk by chunk until the set is complete

				int trec = 0;
				// Loops while symbolAliases does not report the key as marked; setName calls
				// setMarked on this key when it has a mapped value.
				while (!symbolAliases.isMarked(key))
				{
					// Each chunk is requested under the session's current name, and the key is
					// mapped to that name so setName can find it.
					String chunkKey = getState();
					symbolAliases.setValue(key, chunkKey);

					// request first trades in set
					ObjectList current = createRegistry(chunkKey, contract, fromMillis, toMillis, TradeSetSelection.FIRST_TRADES_IN_SET);

					// check for complete set
					boolean complete;
					// The marker at the end means the server held back more trades in this range.
					if (current.last() == released)
					{
						complete = false;
						PriceData t = (PriceData) current.first();
						// A chunk that holds only the marker carries no trades, so the set is
						// taken as complete.
						if (t == released)
						{
							complete = true;
						}
						else
						{
							// clear repeating items
							int running = 0;
							// Counts trailing collected trades whose tradingDay is at or after the
							// new chunk's first trade, since each chunk starts from the last
							// collected time and repeats those. Example: collected times 10, 20,
							// 30 and a chunk starting at 30 give running 1, so the trade at 30 is
							// dropped before the chunk is added.
							for (int i = list.size() - 1; i >= 0; i--)
							{
								PriceData z = (PriceData) list.get(i);
								if (z.tradingDay >= t.tradingDay)
								{
									running++;
								}
								else
								{
									break;
								}
							}

							if (running > 0)
							{
								list.removeRange(list.size() - running, running);
							}
							// Slicing off the last element keeps the marker out of the joined
							// list.
							ObjectListView add = current.slice(0, current.size() - 1);
							list.ensureCapacity(list.size() + add.size());
							list.addAll(add);
							PriceData lastBoy = (PriceData) list.last();
							// The next chunk starts from the last collected trade's time, in the
							// GMT milliseconds the inner call converts to server seconds again.
							fromMillis = lastBoy.tradingDay;
						}
					}
					else
					{
						// Without the marker the whole chunk is final and is appended unchanged.
						complete = true;
						ObjectListView curView = current.getView();
						list.ensureCapacity(list.size() + curView.size());
						list.addAll(curView);
					}
					// The chunk list is released once its trades have been copied.
					current.release();
					// check for complete
					if (complete)
					{
						break;
					}
				}
				// Clears the key's mapping whether the loop ended by completion or by the mark.
				symbolAliases.setValue(key, null);
				return list;
			}

			// Single-request path: times are moved from milliseconds into server seconds here.
			ServerTime tc = ServerTime.getInstance();
			fromMillis = tc.toServerSeconds(fromMillis);
			toMillis = tc.toServerSeconds(toMillis);
			XmlNode root = new XmlNode("tradesIRS");

			// set symbol

			root.setAttribute("I", contract.getDisplayName());

			// set history range
			root.setAttribute("fromMoment", String.valueOf(fromMillis));
			root.setAttribute("toMoment", String.valueOf(toMillis));

			// set strategy
			if (tradeSet != null)
			{
				// FIRST_TRADES_IN_SET asks for the head of the range and any other non-null
				// selection for the tail; null sends no strategy.
				String qStrategy = (tradeSet == TradeSetSelection.FIRST_TRADES_IN_SET) ? "head" : "tail";
				root.setAttribute("qStrategy", qStrategy);
			}

			// set refresh
			ContractValidator cv = ContractValidator.getInstance();

			// Only one of delayed or overwrite is set on this path, where the other requests set
			// both.
			if (cv.isContractAllowed(contract))
			{
				root.setAttribute("delayed", "true");
			}
			else if (cv.isExchangeValidated(contract))
			{
				root.setAttribute("overwrite", "realtime");
			}

			// request data
			ConnectableQuoteSource server = getSession();
			// Sent under the caller's key, which inside the chunk loop is the session name taken
			// for that chunk.
			XmlNode response = server.requestQuote(key, server.parseQuote(root));
			if (!server.isQuoteValid(response))
			{
				return list;
			}

			// extract values
			XmlNode tradesIRS = server.formatQuote(response);
			if (tradesIRS != null)
			{
				boolean incomplete = false;
				// A missing incomplete attribute counts as false; Boolean.parseBoolean treats only
				// a case-insensitive true as true.
				String incomplete_str = tradesIRS.getAttribute("incomplete");
				if (incomplete_str != null)
				{
					incomplete = Boolean.parseBoolean(incomplete_str);
				}
				Vector records = tradesIRS.getChildren();
				if (records != null)
				{
					BasicPriceParser sizer = new BasicPriceParser();
					// the last known date carries over to records without a date
					DateTime prevDate = null;
					// One extra slot is reserved for the marker when the reply is incomplete.
					list.ensureCapacity(incomplete ? records.size() + 1 : records.size());

					for (int i = 0; i < records.size(); i++)
					{
						XmlNode entry = (XmlNode) records.elementAt(i);
						try
						{
							// Each record has its own try block, so a malformed record is reported
							// and skipped while the rest are kept.
							PriceData trade = new PriceData();
							trade.priceField = PriceField.LAST;

							// extract price
							String priceAndSize = entry.getAttribute("L");
							// L holds price and size together; the parser splits it using the
							// contract's price symbol, and the quantity ends up in the timestamp
							// field.
							sizer.parse(contract.getPriceSymbol(), priceAndSize);
							trade.value = sizer.getPrice();

							// extract volume
							trade.timestamp = sizer.getQuantity();

							// extract time
							trade.tradingDay = tc.toGmtMillis(Long.parseLong(entry.getAttribute("T")));

							// extract date
							String dateStr = entry.getAttribute("D");
							// A record without D reuses the last date seen; before any D has
							// appeared, the date is built from this trade's own time and then
							// carried to later records as well.
							if (dateStr != null)
							{
								prevDate = DateParser.parse(dateStr);
							}

							if (prevDate == null)
							{
								prevDate = new DateTime(trade.tradingDay);
							}

							// session holds the year of that date.
							trade.session = prevDate.getYear();
							list.add(trade);
						}
						catch (Throwable e)
						{
							ErrorReporter.report(e, getClass(), "ERIS: parse trade");
						}
					}
				}
				if (incomplete)
				{
					// Added even when the reply has no records, in which case the chunk loop
					// treats the set as complete.
					list.add(released);
				}

			}

		}
		catch (Throwable e)
		{
			// On this path the logged range values are already in server seconds when the
			// conversion ran before the error.
			ErrorReporter.report(e, getClass(), "ERIS: get [" + tradeSet + "] trades for [" + contract + "] from [" + fromMillis + "] to [" + toMillis + "]");
		}
		// Whatever was parsed before an error is still returned.
		return list;
	}


}
