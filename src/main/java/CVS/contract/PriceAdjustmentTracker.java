/*
 * Keeps one PriceEntry per registered PriceEditor and hooks every editor to a single shared
 * PriceEditListener. Edit and commit callbacks from that listener update the entry's old, new and
 * pre-clear text. commitChanges flushes each field's pending edit, refuses to commit while a field
 * stays emptied (showing InvalidPriceDialog), and otherwise may ask for confirmation of changed
 * prices through PriceChangeDialog. It then makes the current text of every field the new
 * baseline.
 */
package CVS.contract;

import CVS.GeneralSettings;
import CVS.collections.ObjectList;

/** Tracks price changes for edit fields and handles commit/acknowledge requirements. */
public class PriceAdjustmentTracker extends CVS.LifecycleObject
{
	/**
	 * Entries are kept in registration order, and lookups by field return the first match.
	 */
	private CVS.collections.ObjectList entries = new CVS.collections.ObjectList(1);
	private PriceEditListener tracker;

	/** Creates new instance */
	public PriceAdjustmentTracker()
	{
		this.tracker = new PriceEditListener(this);
	}

	@Override
	public void release()
	{
		// Calling release more than once is harmless because of this check.
		if (isReleased2()) return;
		this.tracker = null;
		this.entries.release();
		super.release();
	}

	public void register(PriceEditor field, String fieldName)
	{
		PriceEntry entry = new PriceEntry(this);
		entry.field = field;
		entry.fieldName = fieldName;
		// Old and new text both start as the current text, so a newly registered field counts as
		// unchanged.
		entry.oldPrice = field.getText();
		entry.newPrice = field.getText();
		
		field.addPriceListener(this.tracker);

		this.entries.add(entry);
	}

	public void unregister(PriceEditor field)
	{
		field.removePriceListener(this.tracker);
		for (int i = 0; i < this.entries.size(); i++)
		{
			PriceEntry entry = (PriceEntry)this.entries.get(i);
			if (entry.field == field)
			{
				// Only the first entry for the field is removed.
				this.entries.removeIdentity(entry);
				return;
			}
		}
	}

	public boolean commitChanges()
	{
		for (int i = 0; i < this.entries.size(); i++)
		{
			PriceEntry entry = (PriceEntry)this.entries.get(i);
			// Every field hands on its pending edit before any check below can return early.
			entry.field.stopRepeaters();
		}

		// a field that was cleared by an edit blocks the commit
		for (int i = 0; i < this.entries.size(); i++)
		{
			PriceEntry entry = (PriceEntry)this.entries.get(i);
			// The first emptied field opens the warning, has its earlier price put back, and makes
			// the commit fail without resetting any baselines.
			if (entry.adjustedPrice != null)
			{
				InvalidPriceDialog dialog = new InvalidPriceDialog(this, entry.fieldName, entry.adjustedPrice);
				dialog.showPopupOnTop(CVS.CVSApplication.getInstance().getActiveWindow2(), true);
				entry.field.setText(entry.adjustedPrice);
				return false;
			}
		}

		ObjectList changedEntries = null;
		for (int i = 0; i < this.entries.size(); i++)
		{
			PriceEntry entry = (PriceEntry)this.entries.get(i);
			if (entry == null) continue;
			if (entry.oldPrice == null || entry.newPrice == null) continue;
			if (entry.oldPrice.equals(entry.newPrice)) continue;
			if (changedEntries == null)
				changedEntries = new ObjectList(this.entries.size() - i);
			changedEntries.add(entry);
		}
		// When no text changed, the commit succeeds with no dialog and the baselines are left as
		// they are.
		if (changedEntries == null) return true;

		boolean commit = true;
		GeneralSettings settings = GeneralSettings.getInstance();
		// The dialog appears only when both settings are on; otherwise commit stays true.
		if (settings.isImpliedDecimalsEnabled() && settings.isPriceConfirmationEnabled())
		{
			PriceChangeDialog dialog = new PriceChangeDialog(this, changedEntries);
			dialog.showPopupOnTop(CVS.CVSApplication.getInstance().getActiveWindow2(), true);
			commit = dialog.isConfirmed();
			// The "do not show" choice is saved only when the user confirms, and the save runs on
			// a worker thread.
			if (commit && dialog.isDoNotShowChecked())
			{
				settings.setValue("Display confirmation when price adjusted with implied decimals", Boolean.valueOf(false));
				new SaveSettingsTask(this, "Save generalSettings", settings).start();
			}
			dialog.dispose();
		}

		// Baselines reset to the current text whether or not the user confirmed.
		for (int i = 0; i < this.entries.size(); i++)
		{
			PriceEntry entry = (PriceEntry)this.entries.get(i);
			entry.oldPrice = entry.field.getText();
			entry.newPrice = entry.field.getText();
		}

		return commit;
	}

	private PriceEntry findEntry(PriceEditor field)
	{
		for (int i = 0; i < this.entries.size(); i++)
		{
			PriceEntry entry = (PriceEntry)this.entries.get(i);
			if (entry.field == field) return entry;
		}
		return null;
	}

	final void onFieldEdited(PriceEditor field, String oldValue, String newValue)
	{
		PriceEntry entry = findEntry(field);
		if (entry == null) return;
		entry.oldPrice = oldValue;
		entry.newPrice = newValue;
		// Emptying a field remembers its old text; for example, an edit from "1.25" to "" sets
		// adjustedPrice to "1.25".
		if (oldValue.length() > 0 && newValue.length() == 0)
			entry.adjustedPrice = oldValue;
	}

	final void onFieldCommitted(PriceEditor field, String newValue)
	{
		PriceEntry entry = findEntry(field);
		if (entry == null) return;
		// A commit that repeats the latest edited text changes nothing.
		if (entry.newPrice.equals(newValue)) return;
		entry.oldPrice = newValue;
		entry.newPrice = newValue;
		// A non-empty commit clears the pending warning on every entry, while an empty commit
		// clears only this field's own entry.
		if (newValue.length() > 0)
			for (int i = 0; i < this.entries.size(); i++)
			{
				PriceEntry e = (PriceEntry)this.entries.get(i);
				e.adjustedPrice = null;
			}
		else
		if (newValue.length() == 0)
		{
			entry.adjustedPrice = null;
		}
	}
}
