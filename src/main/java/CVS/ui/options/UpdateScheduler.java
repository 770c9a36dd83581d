package CVS.ui.options;

import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;
import CVS.whatif.WhatIfPage;

import java.util.Objects;

/**
 * Timer task of an OptionsViewModel. Strike updates are queued under getLock() and applied on the
 * next run: one greeks computation per strike and side, then the tables are told which rows and
 * columns changed. A run asked for as a whole (dirty, set with all strikes queued) refreshes every
 * column of the whole table, which tells the strikes model's modules (the volatility skew); queued
 * what-if pages refresh the columns their page shows.
 */
class UpdateScheduler extends ScheduledTask
	{
	/** Owner model. */
	final OptionsViewModel model;

	/** Set when the whole table or what-if pages wait for the next run. */
	boolean dirty;

	/** What-if pages updated since the last run. */
	final ObjectList whatIfState = new ObjectList(1);

	/** Latest update per strike and side. */
	private final GreeksUpdater updates;

	private final Object lock = new Object();

	UpdateScheduler(OptionsViewModel model)
		{
		this.model = Objects.requireNonNull(model);
		updates = new GreeksUpdater(model);
		}

	/** Lock taken while updates and what-if pages are queued. */
	Object getLock()
		{
		return lock;
		}

	/** Queue the update of one strike on one side; a later update of the same strike replaces it. */
	void queueUpdate(boolean isPut, ContractCode strike, PriceQuote prices, PriceQuote whatIfPrices,
		char priceType, char settlementType, double rate, double time)
		{
		StrikeUpdateInfo info = new StrikeUpdateInfo(model);
		info.set(isPut, strike, prices, whatIfPrices, priceType, settlementType, rate, time);
		updates.push(info);
		}

	@Override
	public void cancelSafely()
		{
		if (isCancelled()) return;
		updates.release();
		whatIfState.release();
		super.cancelSafely();
		}

	@Override
	public void execute()
		{
		ObjectList pending = new ObjectList();
		ObjectList pages = new ObjectList(1);
		boolean whole;
		synchronized (lock)
			{
			// Updates queued while the model is disabled wait for it to be enabled again.
			if ((!dirty && updates.isEmpty()) || !model.isEnabled()) return;
			whole = dirty && whatIfState.size() == 0;
			dirty = false;
			updates.transferTo(pending);
			pages.addAll(whatIfState.getView());
			whatIfState.clear();
			}
		try
			{
			// Every column is refreshed for the updated strikes.
			ColumnFilter all = new ColumnFilter();
			for (int i = 0; i < pending.size(); i++)
				{
				StrikeUpdateInfo info = (StrikeUpdateInfo) pending.get(i);
				model.performUpdate(info);
				model.notifyListenersOf(info.isPut, info.strike, all);
				}
			// On the event thread: the modules that it tells (the skew) redraw there, and the table's
			// lock, which painting takes too, is not held off it meanwhile.
			if (whole) SwingUtils.invokeLater(() -> model.notifyListeners(all));
			// Greeks computed for single strikes reach the modules, which their quote updates told
			// before this computation (or not at all: bid and ask), there too.
			else if (pending.size() > 0) SwingUtils.invokeLater(model::notifyModules);
			// A what-if page restricts the refresh to the columns it shows.
			for (int i = 0; i < pages.size(); i++)
				{
				ColumnFilter filter = new ColumnFilter();
				filter.clearVisibleColumns();
				filter.applyOptionsSettings((WhatIfPage) pages.get(i));
				model.notifyListeners(filter);
				}
			}
		catch (Throwable e) { ErrorReporter.report(e, getClass(), "AO - options view - scheduled greeks update"); }
		finally
			{
			pending.release();
			pages.release();
			}
		}
	}
