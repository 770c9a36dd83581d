/*
 * Collects pending strike updates so that repeated updates to the same strike merge into one
 * before they are handed on. Puts and calls are kept in separate tables keyed by strike. push adds
 * or merges an update, transferTo moves all updates into a list and empties the tables, and
 * release clears them for good. push, transferTo and clearUpdates share the object's lock.
 */
package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.util.Collection;
import java.util.Objects;

class GreeksUpdater extends LifecycleObject {
	private NullSafeHashtable putUpdates = new NullSafeHashtable();
	private NullSafeHashtable callUpdates = new NullSafeHashtable();

	public GreeksUpdater(OptionsViewModel model) {
		// The model is only checked for null; it is not kept.
		Objects.requireNonNull(model);
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		clearUpdates();
		super.release();
	}

	public boolean isEmpty() {
		if (putUpdates.isEmpty() && callUpdates.isEmpty()) {
			return true;
		}
		return false;
	}

	public int size() {
		return putUpdates.size() + callUpdates.size();
	}

	public synchronized void push(StrikeUpdateInfo info) {
		if (isReleased2()) {
			return;
		}
		try {
			if (info.isPut) {
				// The first update for a strike is stored as given. Later updates copy their
				// fields into that same object, so the newest values win and the first caller's
				// object is changed.
				StrikeUpdateInfo strike = (StrikeUpdateInfo) putUpdates.get(info.strike);
				if (strike == null) {
					putUpdates.put(info.strike, info);
				} else {
					strike.set(info.isPut, info.strike, info.prices,
							info.whatIfPrices, info.priceType,
							info.settlementType, info.rate, info.time);
				}
			} else {
				StrikeUpdateInfo strike = (StrikeUpdateInfo) callUpdates.get(info.strike);
				if (strike == null) {
					callUpdates.put(info.strike, info);
				} else {
					strike.set(info.isPut, info.strike, info.prices,
							info.whatIfPrices, info.priceType, info.settlementType,
							info.rate, info.time);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "AO - options view - greeks updater - push update");
		}
	}

	public synchronized void transferTo(final ObjectList list) {
		try {
			for (StrikeUpdateInfo update : (Collection<StrikeUpdateInfo>) putUpdates.values()) {
				list.add(update);
			}
			for (StrikeUpdateInfo update : (Collection<StrikeUpdateInfo>) callUpdates.values()) {
				list.add(update);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "AO - options view - greeks updater - transfer updates");
		}
		// Clearing runs even when copying failed, so any updates not yet copied are dropped.
		clearUpdates();
	}

	public synchronized void clearUpdates() {
		try {
			putUpdates.clear();
			callUpdates.clear();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "AO - options view - greeks updater - clear updates");
		}
	}
}
