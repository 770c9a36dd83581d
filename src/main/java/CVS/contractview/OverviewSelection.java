package CVS.contractview;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.TimerRegistry;

import java.util.Objects;

/**
 * Tracks which entry's popup is shown, keyed by entry name, and owns every entry it creates.
 * Delayed requests go through the "DS" timer group with a 500 ms delay.
 */
class OverviewSelection extends LifecycleObject {

	/**
	 * Owner.
	 */
	final DataDescriptorPanel owner;

	// DATA
	private Theme theme;
	private ItemSelector factory;
	private final ObjectList entries;
	private DelayedSelect pendingSelect;
	private RetrySelect pendingRetry;
	private String selectedSymbol;

	/**
	 * Constructor.
	 */
	public OverviewSelection(DataDescriptorPanel view, Theme theme2, ItemSelector factory2) {
		super();

		this.owner=Objects.requireNonNull(view);

		this.theme = theme2;
		this.factory = factory2;

		this.entries = new ObjectList();
	}

	/**
	 * Free the resources and associations held by this one including any reference it holds to other ones as listener or similar.
	 */
	@Override
	public void release() {
		// Release runs once; later calls return before touching the already released list.
		if (isReleased2()) {
			return;
		}

		// Clear selection
		if (selectedSymbol != null) {
			// Unselect before disposing, so the selected entry's popup is hidden while the entry
			// still exists.
			this.unselect(selectedSymbol);
		}

		// Release the entries
		for (int i = 0; i < entries.size(); i++) {
			CategoryPanel entry = (CategoryPanel) entries.get(i);
			entry.dispose();
		}

		this.entries.release();
		this.factory = null;
		this.theme = null;

		super.release();
	}

	// ================================================================
	// ENTRY MANAGEMENT (selection owns entries)
	// ================================================================

	/**
	 * Creates an entry bound to this selection system.
	 */
	public CategoryPanel createEntry(MenuCategory source) {
		CategoryPanel entry = new CategoryPanel(this.owner ,source, this.theme, this.factory, this);
		
		this.entries.add(entry);
		return entry;
	}

	public ObjectListView getEntries() {
		return this.entries.getView();
	}

	/**
	 * Linear search by name. Returns the first match, so a later entry with a duplicate name is
	 * never found. Returns null when no entry has the name.
	 */
	private CategoryPanel findEntry(String underlying) {
		for (int i = 0; i < this.entries.size(); i++) {
			CategoryPanel cell = (CategoryPanel) this.entries.get(i);
			if (cell.getName().equals(underlying)) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * The symbol is recorded only when a matching entry exists. The pending retry reference is
	 * dropped either way, without cancelling it. The popup is shown after the lock is released.
	 */
	public void select(String symbol) {
		CategoryPanel entry = null;

		synchronized (this) {
			entry = this.findEntry(symbol);
			if (entry != null) {
				this.selectedSymbol = symbol;
			}
			this.pendingRetry = null;
		}

		if (entry != null) {
			entry.showPopup();
		}
	}

	/**
	 * Clears the selection for any known entry, not only the selected one. The pending select
	 * reference is dropped without cancelling it.
	 */
	public void unselect(String symbol) {
		CategoryPanel entry = null;

		synchronized (this) {
			entry = this.findEntry(symbol);
			if (entry != null) {
				this.selectedSymbol = null;
			}
			this.pendingSelect = null;
		}

		if (entry != null) {
			entry.hidePopup();
		}
	}

	public String getSelectedSymbol() {
		return this.selectedSymbol;
	}

	public void refresh() {
		// Simply tell all entries to update their own Look&Feel.
		for (int i = 0; i < this.entries.size(); i++) {
			CategoryPanel entry = (CategoryPanel) this.entries.get(i);
			entry.updateColors();
		}
	}

	/**
	 * Switches the selection to the given symbol, cancelling pending requests first.
	 */
	public void applySelection(String newUnderlying) {
		// A pending retry for the same symbol becomes an immediate select. A pending delayed
		// request for the same symbol is only cancelled, so the current selection stays.
		// Otherwise, if a symbol is selected, this call only unselects it; newUnderlying is
		// selected only when nothing was selected.
		synchronized (this) {
			// If a delayed retry exists
			if (pendingRetry != null) {
				if (pendingRetry.getSymbol().equals(newUnderlying)) {
					pendingRetry.cancel();
					pendingRetry = null;
					// select and unselect take this monitor again; Java monitors are reentrant, so
					// this does not block.
					select(newUnderlying);
					return;
				} else {
					pendingRetry.cancel();
					pendingRetry = null;
				}
			}

			// If a unselect request is pending
			if (pendingSelect != null) {
				if (pendingSelect.getSymbol().equals(newUnderlying)) {
					pendingSelect.cancel();
					pendingSelect = null;
					return;
				} else {
					String previousSymbol = pendingSelect.getSymbol();
					pendingSelect.cancel();
					pendingSelect = null;
					this.unselect(previousSymbol);
				}
			}

			// Deselect
			if (selectedSymbol != null) {
				this.unselect(selectedSymbol);
			}
			// Select
			else {
				this.select(newUnderlying);
			}
		}
	}

	/**
	 * Selects at once when it first had to unselect something. Otherwise the select is deferred by
	 * 500 ms as a retry.
	 */
	public void scheduleRetry(String newUdly) {

		synchronized (this) {
			boolean canSelectNow = false;
			// If a delayed unselect exists either drop it or run it now
			if (pendingSelect != null) {
				if (pendingSelect.getSymbol().equals(newUdly)) {
					pendingSelect.cancel();
					pendingSelect = null;
					return;
				} else {
					String oldUnderlying = pendingSelect.getSymbol();
					pendingSelect.cancel();
					pendingSelect = null;
					this.unselect(oldUnderlying);
					canSelectNow = true;
				}
			}

			// If there is an underlying already selected then unselect it, then direct select
			if (selectedSymbol != null) {
				this.unselect(selectedSymbol);
				canSelectNow = true;
			}

			if (canSelectNow) {
				this.select(newUdly);
			} else {
				pendingRetry = new RetrySelect(this, newUdly);
				TimerRegistry.getInstance().getGroup("DS").attachOnce(pendingRetry, 500L); // ms
			}
		}
	}

	/**
	 * The DelayedSelect queued here calls unselect on the symbol when it fires.
	 */
	public void scheduleSelect(String symbol) {
		synchronized (this) {
			// If a delayed retry exists then cancel and create a delayed select request
			if (pendingRetry != null) {				
				pendingRetry.cancel();
				pendingRetry = null;
			}

			this.pendingSelect = new DelayedSelect(this, symbol);
			TimerRegistry.getInstance().getGroup("DS").attachOnce(this.pendingSelect, 500L); // ms
		}
	}

	/**
	 * Cancels only the delayed select; a pending retry is left running.
	 */
	public void cancelPending() {
		synchronized (this) {
			if (pendingSelect != null) {
				pendingSelect.cancel();
				pendingSelect = null;
			}
		}
	}

	/**
	 * Same as scheduleSelect, but any pending retry stays in place.
	 */
	public void queueSelect(String symbol) {
		synchronized (this) {
			this.pendingSelect = new DelayedSelect(this, symbol);
			TimerRegistry.getInstance().getGroup("DS").attachOnce(this.pendingSelect, 500L); // ms
		}
	}

	public boolean isSelected(String symbol) {
		// False when nothing is selected or symbol is null.
		return (this.selectedSymbol != null) && this.selectedSymbol.equals(symbol);
	}
}
