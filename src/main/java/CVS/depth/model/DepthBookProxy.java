/*
 * Keeps a per-contract list of depth levels built from market data and serves it to readers by
 * index. In the FORE zone, applyZone registers a top-of-book quote for contracts whose policy is
 * QuoteMode.NONE, and a DOM book at a depth limit for all others, plus an implied book for
 * COMBINED keys; setActive separately subscribes a volume feed. Change notifications from these
 * sources only clear upToDate and flag the DepthDispatcher, and rebuild later copies the source
 * into reused LevelPair rows under this object's lock. setZone and setKey defer their work to the
 * symbol's context when called on the event thread, and release detaches everything before freeing
 * the list.
 */
package CVS.depth.model;

import CVS.CVSApplication;
import CVS.Provisioning;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.QuoteMode;
import CVS.quotes.BidAskMode;
import CVS.quotes.BookMode;
import CVS.quotes.DomBook;
import CVS.quotes.ItemListener2;
import CVS.quotes.StateListener;
import CVS.quotes.SyntheticQuoteListener;
import CVS.quotes.VolumeBucket;
import CVS.quotes.VolumeTracker;
import CVS.quotes.QuoteModel;
import CVS.q.q.depthofmarket.DrawLayer;
import CVS.quotes.ServerAPI;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.ThreadSupport;

class DepthBookProxy extends LifecycleObject implements StateListener,
ItemListener2, SyntheticQuoteListener
{
	private String symbol;
	private Contract instrument;

	/**
	 * Current book key; it sets the book mode and, through computeLevelLimit, the requested depth.
	 */
	private BookKey key;
	private DomBook book;
	/**
	 * Companion book in IMPLIED mode, registered only when the key's mode is COMBINED; its volumes
	 * become the second figure of each side.
	 */
	private DomBook impliedBook;

	private QuoteModel quote;
	/**
	 * Volume feed, held only while active; it answers the per-value volume and trade lookups.
	 */
	private VolumeTracker feed;

	/**
	 * Last zone applied; only FORE holds a book or quote registration.
	 */
	private DrawLayer zone;
	/**
	 * Maximum number of rows rebuild keeps; -1 means no cap, and the top-of-book path forces 1.
	 */
	private int levelLimit;
	/**
	 * One LevelPair per row, reused across rebuilds and read by the level getters.
	 */
	private ObjectList levels;
	private DepthDispatcher listener;
	private BookCallback callback;

	/**
	 * Cleared by every book or quote change and set again by rebuild, so rebuild skips its work
	 * when nothing has changed.
	 */
	private boolean upToDate;
	private boolean active;
	/**
	 * Whether onBookStart has fired for the current feed subscription; reset on each subscribe.
	 */
	private boolean notified;
	private boolean debug = CVSApplication.isGuiMode();

	// ==========================================================================
	public DepthBookProxy(String symbol, Contract instrument, DrawLayer zone, BookKey key,
	                      DepthDispatcher listener, BookCallback callback)
	{
		this.symbol = symbol;
		this.instrument = instrument;
		this.key = key;
		this.listener = listener;
		this.callback = callback;

		// Starts true, so rebuild does nothing until the first change notification arrives.
		this.upToDate = true;
		this.levels = new ObjectList(10);
		this.levelLimit = -1;
		// Goes through setZone, so on the event thread the registration is deferred to the
		// symbol's context.
		this.setZone(zone);
	}

	// ==========================================================================
	@Override
	public void release()
	{
		if (this.isReleased2())
			return;

		// Feed and zone are detached first, while listener and callback are still set and the
		// object is not yet released: applyZone returns early once either is missing or after
		// super.release(), and would then leave books and quotes registered.
		this.setActive(false);
		this.applyZone((DrawLayer) null);

		// Same lock as rebuild, so the level list cannot be released in the middle of a rebuild.
		synchronized (this)
		{
			this.levels.release();
			super.release();
		}

		this.listener = null;
		this.instrument = null;
		this.callback = null;
	}

	// ==========================================================================
	@Override
	public void onStateChanged(DomBook book)
	{
		// Only marks the levels stale and asks the dispatcher for an update; the rows are
		// recomputed later by rebuild.
		if (this.isReleased2())
			return;

		this.upToDate = false;
		DepthDispatcher l = this.listener;
		if (l == null)
			return;

		l.markUpdated();
	}

	// ==========================================================================
	@Override
	public void handleItem(VolumeTracker feed)
	{
		// Notifications from any feed other than the one currently attached are ignored.
		if (feed != this.feed)
			return;

		if (!feed.isLoaded())
			return;

		DepthDispatcher l = this.listener;
		if (l == null)
			return;

		// The first loaded notification per subscription fires onBookStart and a completion; later
		// ones only request an update, and none of them clear upToDate.
		if (this.notified)
		{
			l.markUpdated();
			return;
		}

		this.callback.onBookStart();
		l.markComplete();
		this.notified = true;
	}

	// ==========================================================================
	@Override
	public void onUnderlyingUpdated(QuoteModel quote, ObjectListView attributes)
	{
		// Reacts only when the changed attributes include the "ak" or "bd" field, which rebuild
		// uses as the level values; other changes are ignored.
		int idx = attributes.indexOf("ak");
		if (idx < 0)
			idx = attributes.indexOf("bd");
		if (idx < 0)
			return;

		this.onQuoteChanged(quote);
	}

	// ==========================================================================
	@Override
	public void onFieldDeleted(QuoteModel quote, String attribute, double value,
	                           long changeCount, int insertCount)
	{
	}

	// ==========================================================================
	@Override
	public void onFieldInserted(QuoteModel quote, String attribute, double value,
	                            long changeCount, int insertCount)
	{
	}

	// ==========================================================================
	@Override
	public void onFieldReplaced(QuoteModel quote, String attribute, double oldValue,
	                            double newValue, long changeCount, int insertLocation)
	{
	}

	// ==========================================================================
	private void onQuoteChanged(QuoteModel quote)
	{
		if (this.isReleased2())
			return;

		this.upToDate = false;
		DepthDispatcher l = this.listener;
		if (l == null)
			return;

		l.markUpdated();
	}

	// ==========================================================================
	public void rebuild()
	{
		// Copies the attached book or quote into the level list; returns at once when no change
		// has arrived since the last run.
		if (this.upToDate)
			return;

		// Locks this proxy and then the book, so release and another rebuild cannot work on a
		// half-built list.
		synchronized (this)
		{
			try
			{
				DomBook book = this.book;
				if (book != null)
				{
					synchronized (book)
					{
						int entries = book.getPositionCount();
						// Example: a book with 25 positions and levelLimit 10 gives 10 rows; with
						// levelLimit -1 all 25 are kept.
						if (this.levelLimit != -1 && entries > this.levelLimit)
							entries = this.levelLimit;

						// The list grows or shrinks to exactly entries rows and keeps the existing
						// LevelPair objects; for example 12 rows and 10 entries gives delta 2, so
						// the 2 rows from index 10 are removed.
						while (this.levels.size() < entries)
							this.levels.add(new LevelPair());

						if (this.levels.size() > entries)
						{
							int delta = this.levels.size() - entries;
							this.levels.removeRange(entries, delta);
						}

						DomBook implied = this.impliedBook;
						for (int i = 0; i < entries; i++)
						{
							LevelPair pair = (LevelPair) this.levels.get(i);
							if (pair == null)
								continue;

							double value = book.getPrice(i, false);
							long size = book.getVolume(i, false);
							long impliedSize = 0;
							// The implied volume is looked up by the same value in the implied
							// book; a NaN value, or a value not found there, leaves it at 0.
							if (implied != null && !Double.isNaN(value))
							{
								int position = implied.findAskPosition(value);

								if (position >= 0)
									impliedSize = implied.getVolume(position, false);
							}

							// The false side of the book fills the bid side, with the implied
							// volume as the side's count.
							LevelSide side = pair.getBid();
							side.setValue(value);
							side.set(size, impliedSize);

							// The true side fills the ask side in the same way, but is matched
							// with findBidPosition.
							value = book.getPrice(i, true);
							size = book.getVolume(i, true);
							impliedSize = 0;
							if (implied != null && !Double.isNaN(value))
							{
								int position = implied.findBidPosition(value);

								if (position >= 0)
									impliedSize = implied.getVolume(position, true);
							}

							side = pair.getAsk();
							side.setValue(value);
							side.set(size, impliedSize);
						}
					}
				}

				// When a quote is attached, its single row replaces whatever the book loop
				// produced.
				QuoteModel quote = this.quote;
				if (quote != null)
				{
					// a top-of-book quote gives a single level
					this.levels.clear();

					LevelPair pair = new LevelPair();
					LevelSide side = pair.getBid();
					side.set(quote.getRoundedLong("aksz"),
					         quote.getRoundedLong("imaksz"));
					side.setValue(quote.getValueFor("ak"));
					side = pair.getAsk();
					side.set(quote.getRoundedLong("bdsz"),
					         quote.getRoundedLong("imbdsz"));
					side.setValue(quote.getValueFor("bd"));
					this.levels.add(pair);
				}
			} catch (Throwable err)
			{
				ErrorReporter.report(err, this.getClass(),
				                     "DoM - assure the data in the book proxy");
			}

			// Set even after a reported failure, so a failed rebuild is not retried until the next
			// change notification.
			this.upToDate = true;
		}
	}

	// ==========================================================================
	public int getLevelCount()
	{
		return this.levels.size();
	}

	// ==========================================================================
	public LevelSide getLevel(int level, boolean ask)
	{
		// A null slot gives null; ask selects the ask side, otherwise the bid side is returned.
		LevelPair pair = (LevelPair) this.levels.get(level);
		if (pair == null)
			return null;

		return ask ? pair.getAsk() : pair.getBid();
	}

	// ==========================================================================
	public long getLevelSize(int level, boolean ask)
	{
		// Volume of the chosen side, or 0 for a null slot.
		LevelPair pair = (LevelPair) this.levels.get(level);
		if (pair == null)
			return 0;

		LevelSide side = ask ? pair.getAsk() : pair.getBid();
		return side.getVolume();
	}

	// ==========================================================================
	public String getLevelLabel(int level, boolean ask)
	{
		// The label is the side's volume as text, cached inside LevelSide.
		LevelPair pair = (LevelPair) this.levels.get(level);
		if (pair == null)
			return null;

		LevelSide side = ask ? pair.getAsk() : pair.getBid();
		return side.getText();
	}

	// ==========================================================================
	public double getLevelPrice(int level, boolean ask)
	{
		// NaN for a null slot, the same value an unset side holds.
		LevelPair pair = (LevelPair) this.levels.get(level);
		if (pair == null)
			return Double.NaN;

		LevelSide side = ask ? pair.getAsk() : pair.getBid();
		return side.getValue();
	}

	// ==========================================================================
	public long getBidVolumeAt(double value)
	{
		// The bid figure at a value is the feed bucket's volume; 0 when there is no feed or no
		// bucket for that value.
		VolumeBucket bucket = this.feed == null ? null : this.feed
		                      .findBucket(value);
		return bucket == null ? 0 : bucket.getVolume();
	}

	// ==========================================================================
	public long getBidTotal()
	{
		// The feed's maximum volume, or 0 without a feed.
		return this.feed == null ? 0 : this.feed.getMaxVolume();
	}

	// ==========================================================================
	public long getAskVolumeAt(double value)
	{
		// The ask figure reads the bucket's trade count, not its volume.
		VolumeBucket bucket = this.feed == null ? null : this.feed
		                      .findBucket(value);
		return bucket == null ? 0 : bucket.getTrades();
	}

	// ==========================================================================
	public long getAskTotal()
	{
		return this.feed == null ? 0 : this.feed.getMaxTrades();
	}

	// ==========================================================================
	public void setActive(boolean active)
	{
		// A repeated call with the same state does nothing, so subscribe and unsubscribe stay
		// paired.
		if (this.active == active)
			return;

		this.active = active;
		this.attachFeed(active);
	}

	// ==========================================================================
	private void attachFeed(boolean join)
	{
		if (join)
		{
			// Already subscribed: a second subscribe is skipped, so a single unsubscribe later is
			// enough.
			if (this.feed != null)
				return;

			this.feed = ServerAPI.getInstance().getQuoteHandler().getQuoteCacheApi()
			            .subscribe(this.instrument);
			if (this.feed == null)
				return;

			// The listener is added and notified is reset before the loaded check, so a feed that
			// is already loaded still triggers onBookStart through handleItem.
			this.feed.addListener(this);
			this.notified = false;
			if (this.feed.isLoaded())
				this.handleItem(this.feed);
		} else
		{
			if (this.feed == null)
				return;

			// Removing the listener and clearing the field before unsubscribing makes handleItem
			// ignore any late notification, because it compares against this.feed.
			this.feed.removeListener(this);
			this.feed = null;

			ServerAPI.getInstance().getQuoteHandler().getQuoteCacheApi()
			.unsubscribe(this.instrument);
		}
	}

	// ==========================================================================
	public void setZone(DrawLayer zone)
	{
		// On the event thread the change is posted to the symbol's context instead of being
		// applied; any other thread applies it directly.
		if (ThreadSupport.isOnEventThread())
		{
			ComponentsContingency update = new ComponentsContingency(this,
			                                                         zone);
			ContextRegistry.getOrCreateInstance().getContext(this.symbol)
			.post(update);
		} else
		{
			this.applyZone(zone);
		}
	}

	// ==========================================================================
	void applyZone(DrawLayer zone)
	{
		// Applying the same zone twice does nothing, so registrations are not duplicated.
		if (this.isReleased2())
			return;
		if (this.zone == zone)
			return;

		this.zone = zone;
		DepthDispatcher l = this.listener;
		BookCallback r = this.callback;
		// Once release has cleared the listener or callback, only the zone field changes.
		if (l == null || r == null)
			return;

		// FORE enables the dispatcher and registers data; any other zone, including the null sent
		// by release, disables it and releases everything held.
		if (zone == DrawLayer.FORE)
		{
			l.setEnabled(true);

			if (this.debug)
			{
				StringBuilder msg = StringBuilderPool.borrow();
				msg.append("[.]DM: register book: ");
				msg.append(this.instrument);
				ConsoleLogger.println(msg.toString());
				StringBuilderPool.recycle(msg);
			}

			// Contracts with QuoteMode.NONE use the top-of-book quote and one row; all others
			// register a DOM book.
			if (this.instrument.getPolicy() == QuoteMode.NONE)
			{
				this.levelLimit = 1;
				this.quote = ServerAPI.getInstance().getQuoteHandler()
				             .findQuote(this.instrument, BidAskMode.TOP_BID_ASK);

				if (this.quote != null)
				{
					this.quote.addListener(this);
					// Marks the levels stale so the first rebuild picks up the quote, then reports
					// readiness and completion.
					this.onQuoteChanged(this.quote);
					r.onBookReady();
					l.markComplete();
				}
			} else
			{
				// Stored so that the implied book is later released with the limit it was
				// registered with.
				this.levelLimit = computeLevelLimit(this.instrument, this.key);
				this.book = ServerAPI.getInstance().getDomHandler()
				            .registerContract(this.instrument, this.levelLimit, getKeyType(this.key));

				if (this.book != null)
				{
					// COMBINED also registers the IMPLIED book at the same limit; rebuild adds its
					// volumes to each side.
					if (getKeyType(this.key) == BookMode.COMBINED)
						this.impliedBook = ServerAPI.getInstance()
						                   .getDomHandler()
						                   .registerContract(this.instrument, this.levelLimit, BookMode.IMPLIED);

					this.book.addListener(this);
					this.onStateChanged(this.book);
					r.onBookReady();
					l.markComplete();
				}
			}
		} else
		{
			l.setEnabled(false);

			// Released with levelLimit, the limit it was registered with.
			if (this.impliedBook != null)
			{
				this.impliedBook = null;
				ServerAPI.getInstance().getDomHandler()
				.releaseBook(this.instrument, this.levelLimit, BookMode.IMPLIED);
			}

			if (this.book != null)
			{
				this.book.removeListener(this);
				this.book = null;

				if (this.debug)
				{
					StringBuilder msg = StringBuilderPool.borrow();
					msg.append("[.]DM: unregister book: ");
					msg.append(this.instrument);
					ConsoleLogger.println(msg.toString());
					StringBuilderPool.recycle(msg);
				}

				// The main book is released with the limit recomputed from the current key and
				// with the key's mode.
				ServerAPI.getInstance().getDomHandler()
				.releaseBook(this.instrument, computeLevelLimit(this.instrument, this.key), getKeyType(this.key));
			}

			if (this.quote != null)
			{
				this.quote.removeListener(this);
				this.quote = null;

				if (this.debug)
				{
					StringBuilder msg = StringBuilderPool.borrow();
					msg.append("[.]DM: unregister book: ");
					msg.append(this.instrument);
					ConsoleLogger.println(msg.toString());
					StringBuilderPool.recycle(msg);
				}

				// Released in the same TOP_BID_ASK mode the quote was found with.
				ServerAPI.getInstance().getQuoteHandler()
				.releaseQuote(this.instrument, BidAskMode.TOP_BID_ASK);
			}
		}
	}

	// ==========================================================================
	public void setKey(BookKey key)
	{
		// Deferred in the same way as setZone when called on the event thread.
		if (ThreadSupport.isOnEventThread())
		{
			Element2 update = new Element2(this, key);
			ContextRegistry.getOrCreateInstance().getContext(this.symbol)
			.post(update);
		} else
		{
			this.applyKey(key);
		}
	}

	// ==========================================================================
	void applyKey(BookKey key)
	{
		if (this.isReleased2())
			return;
		// An equal key changes nothing; equality covers mode, enabled flag and depth.
		if (this.key.equals(key))
			return;

		BookCallback r = this.callback;
		DepthDispatcher l = this.listener;
		// After release the stored key is left as it was.
		if (r == null || l == null)
			return;

		BookKey oldKey = this.key;
		this.key = key;

		// Top-of-book contracts store the new key but keep their quote, since the key only affects
		// book registrations.
		if (this.instrument != null && this.instrument.getPolicy() == QuoteMode.NONE)
			return;

		// The old books are released with the limit and mode derived from the old key.
		int oldLimit = computeLevelLimit(this.instrument, oldKey);

		if (this.impliedBook != null)
		{
			this.impliedBook = null;
			ServerAPI.getInstance().getDomHandler()
			.releaseBook(this.instrument, oldLimit, BookMode.IMPLIED);
		}

		if (this.book != null)
		{
			this.book.removeListener(this);
			this.book = null;

			if (this.debug)
			{
				StringBuilder msg = StringBuilderPool.borrow();
				msg.append("[.]DM: unregister book: ");
				msg.append(this.instrument);
				ConsoleLogger.println(msg.toString());
				StringBuilderPool.recycle(msg);
			}

			ServerAPI.getInstance().getDomHandler()
			.releaseBook(this.instrument, computeLevelLimit(this.instrument, oldKey), getKeyType(oldKey));
		}

		// New books are registered only in the foreground; in any other zone, the next
		// applyZone(FORE) registers them with the new key.
		if (this.zone == DrawLayer.FORE)
		{
			if (this.debug)
			{
				StringBuilder msg = StringBuilderPool.borrow();
				msg.append("[.]DM: register book: ");
				msg.append(this.instrument);
				ConsoleLogger.println(msg.toString());
				StringBuilderPool.recycle(msg);
			}

			this.levelLimit = computeLevelLimit(this.instrument, key);
			BookMode type = getKeyType(key);

			this.book = ServerAPI.getInstance().getDomHandler().registerContract(this.instrument, this.levelLimit, type);
			if (this.book != null)
			{
				if (type == BookMode.COMBINED)
					this.impliedBook = ServerAPI.getInstance()
					                   .getDomHandler()
					                   .registerContract(this.instrument, this.levelLimit, BookMode.IMPLIED);

				this.book.addListener(this);
				this.onStateChanged(this.book);
			}

			// Readiness, start and completion are reported even when registration returned no
			// book.
			r.onBookReady();
			r.onBookStart();
			l.markComplete();
		}
	}

	// ==========================================================================
	// Depth limit granted for the contract's class (-1 when none), capped by
	// the key's depth when the key is enabled.
	private int computeLevelLimit(Contract instrument, BookKey key)
	{
		// Example: a future whose provisioning limit is 0 gets -1, so an enabled key of depth 5
		// gives 5; a limit of 3 with the same key gives 3, and with a disabled key it also gives
		// 3.
		int maxDepth = -1;
		ContractFactory factory = ContractFactory.getInstance();

		// A contract the factory can resolve is normalized first; if normalizing returns null the
		// result is -1, whatever the key.
		if (factory.canResolve(instrument))
		{
			instrument = factory.normalize(instrument);
			if (instrument == null)
				return maxDepth;
		}

		// A contract that is neither a future, an option nor a strategy keeps -1 before the key is
		// applied.
		if (factory.isFuture(instrument))
		{
			maxDepth = Provisioning.getInstance().getLimit(30);

			if (maxDepth == -1 || maxDepth == 0)
				maxDepth = -1;
		} else if (factory.isOption(instrument))
		{
			maxDepth = Provisioning.getInstance().getLimit(31);

			if (maxDepth == -1 || maxDepth == 0)
				maxDepth = -1;
		} else if (factory.isStrategy(instrument))
		{
			maxDepth = Provisioning.getInstance().getLimit(32);

			if (maxDepth == -1 || maxDepth == 0)
				maxDepth = -1;
		}

		if (key != null && key.isEnabled())
		{
			if (maxDepth == -1)
				return key.getDepth();
			if (maxDepth > key.getDepth())
				return key.getDepth();
		}

		return maxDepth;
	}

	// ==========================================================================
	private BookMode getKeyType(BookKey key)
	{
		// The caller must pass a non-null key.
		return key.getType();
	}
}
