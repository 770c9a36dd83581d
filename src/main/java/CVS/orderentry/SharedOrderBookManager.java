/*
 * Lazily created singleton that starts, stops and edits subscriptions to portfolio entries
 * (SymbolKey) of an account's session in the LIVE book. The keys to use come from the account's
 * SobSettings node, whose children match a key by symbol ("gr"), by source ("sc") or by account
 * ("acc"), unless the all-accounts flag selects every entry. startSobWithProgress subscribes the
 * matching keys and marks them pending, and stopSob unsubscribes each pending symbol. editSob
 * collects a new selection from a modal picker, and updateSob takes one directly; both rewrite the
 * settings and then move subscriptions. Registered listeners get onEvent after these changes, and
 * exceptions are reported rather than thrown.
 */
package CVS.orderentry;

import CVS.CVSApplication;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.r.order.AccountSettings;
import CVS.order.event.ProgressTracker;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.orderentry2.Account;
import CVS.dom.connection.Portfolio;
import CVS.dom.connection.SymbolKey;
import CVS.dom.connection.TradingSession;
import CVS.orderentry3.SobSettings;
import CVS.account.tree.AccountPickerDialog;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Manages all the Shared Order Books
 */
public class SharedOrderBookManager {
	/**
	 * volatile so that the double-checked locking in getInstance hands other threads a fully
	 * constructed manager.
	 */
	private static volatile SharedOrderBookManager instance = null;
	/**
	 * Filled once in the constructor with CQG and OAK and afterwards only read by supports.
	 */
	private ArrayList modes = new ArrayList(5);
	/**
	 * Plain list without duplicate checks: a listener added twice is notified twice, and
	 * removeListener drops only its first occurrence.
	 */
	private LinkedList listeners;

	private SharedOrderBookManager() {

		modes.add(FeedSource.CQG);
		modes.add(FeedSource.OAK);

		listeners = new LinkedList();
	}

	public static SharedOrderBookManager getInstance() {
		if (instance == null) {
			synchronized (SharedOrderBookManager.class) {
				if (instance == null) {
					instance = new SharedOrderBookManager();
				}

			}
		}
		return instance;
	}

	/**
	 * Returns false for a null mode rather than throwing.
	 */
	public boolean supports(FeedSource mode) {
		if ((modes == null) || (mode == null)) {
			return false;
		}
		
		return modes.contains(mode);
	}

	public void addListener(SimpleListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeListener(SimpleListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * notifies the listeners
	 */
	private void notifyListeners() {
		// The list is iterated directly, so a listener must not add or remove listeners from
		// inside onEvent; the LinkedList iterator is fail-fast.
		if (listeners != null) {
			for (Iterator iter = listeners.iterator(); iter.hasNext();) {
				SimpleListener l = (SimpleListener) iter.next();
				l.onEvent();
			}

		}
	}

	public void startSob(AccountSettings contingency, SobTrigger trigger) {
		// A null tracker makes every progress update below a no-op.
		startSobWithProgress(contingency, trigger, null);
	}

	public void startSobWithProgress(AccountSettings contingency, SobTrigger trigger, ProgressTracker progress) {
		try {
			Account book = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);

			// A null node means the account has no saved selection yet.
			XmlNode accountNode = SobSettings.getInstance().findNode(contingency);

			if (accountNode == null) {

				// With no saved selection, the picker opens instead and read_only=true makes
				// editSob subscribe the confirmed keys itself.
				editSob(contingency, true);
				notifyListeners();
				return;
			}

			// A missing trading session throws here, and the outer catch reports it.
			Portfolio fPortfolio = book.getTradingSession(contingency).getPortfolio();

			if (fPortfolio == null) {
				System.err.println("sobAPI is null");
				return;
			}

			ObjectList objects = fPortfolio.getEntries();

			Vector subscriptionItems = new Vector();

			// The all-accounts flag takes every entry and ignores the node's children.
			if (SobSettings.getInstance().isAllAccounts(contingency)) {
				for (int i = 0; i < objects.size(); i++) {
					subscriptionItems.add((SymbolKey) objects.get(i));
				}
			} else {
				for (Iterator iter = objects.iterator(); iter.hasNext();) {
					SymbolKey key = (SymbolKey) iter.next();

					// The inner loop breaks on the first matching child, so each key is added at
					// most once.
					for (Iterator iter2 = accountNode.getChildren().iterator(); iter2.hasNext();) {
						XmlNode item = (XmlNode) iter2.next();
						String type = item.getAttribute("type");
						String group_symbol = item.getAttribute("group");

						// Group items match on the key's symbol only; a group item that does not
						// match skips the source and account test through continue.
						if ("gr".equals(type)) {
							if (key.getSymbol().equals(group_symbol)) {
								subscriptionItems.add(key);
								break;
							}

							continue;
						}

						String identifier = item.getAttribute("name");

						// A key that uses a source can only match an "sc" item by source, and any
						// other key can only match an "acc" item by account.
						if (((key.isUseSource()) && ("sc".equals(type)) && (key.getSource().equals(identifier)))
								|| ((!key.isUseSource()) && ("acc".equals(type))
										&& (key.getAccount().equals(identifier)))) {
							subscriptionItems.add(key);
							break;
						}

					}

				}

			}

			int current = 0;
			int total = subscriptionItems.size();
			double position = 0.0D;
			String text = "0";
			String append = Messages.getMessage("RANAdapter", "Subscribe to Shared Order Book") + " ( ";

			if (progress != null) {
				// The fraction stays at 0.7 for the whole loop; only the text shows the
				// percentage.
				progress.update(0.7D, Messages.getMessage("RANAdapter", "Prepare Shared Order Book"));
			}

			// With nothing to subscribe, the picker opens so the user can choose. This also
			// guarantees total is non-zero in the percentage below.
			if (subscriptionItems.size() == 0) {
				editSob(contingency, true);
			} else {

				for (Iterator iter = subscriptionItems.iterator(); iter.hasNext();) {
					SymbolKey key = (SymbolKey) iter.next();
					// Pending marks keys with an active subscription request; stopSob and the edit
					// methods later undo only pending keys.
					if (fPortfolio.subscribe(key)) {
						key.setPending(true);
					}

					if (progress != null) {
						try {
							current++;
							text = String.valueOf(current * 100.0D / total);

							// Long values are cut to one decimal. For example, 1 of 3 gives
							// "33.333333333333336"; the dot is at index 2, so max(4, 4) keeps
							// "33.3". For 3 of 3, "100.0" has its dot at 3, so max(4, 5) keeps all
							// five characters.
							if (text.length() > 4) {
								text = text.substring(0, Math.max(4, text.indexOf('.') + 2));
							}

							progress.update(0.7D, append + text + " % )");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				}

			}

			if (trigger != null) {
				// Cases 0, 1 and 2 are OE_LOGIN_LOGOUT, SOB_BUTTON_PRESSED and
				// SOB_TOGGLE_BUTTON_PRESSED, so reordering SobTrigger changes which message is
				// logged.
				switch (trigger.ordinal()) {
				case 0:
					EventReporter.report("Subscribe SOB at login", getClass(), "Start SOB for: " + contingency);
					break;
				case 1:
					EventReporter.report("Subscribe SOB button pressed", getClass(), "Start SOB for: " + contingency);
					break;
				case 2:
					EventReporter.report("Subscribe SOB toggle button pressed", getClass(),
							"Start SOB for: " + contingency);
					break;
				default:
					EventReporter.report("Subscribe SOB ", getClass(), "Start SOB for: " + contingency);
				}
			}

			notifyListeners();
		} catch (Exception e) {
			// On failure the listeners are not notified.
			ErrorReporter.report(e, getClass(), "Start SOB");
		}
	}

	/**
	 * Unsubscribes by symbol rather than by key, then clears pending on every entry with that
	 * symbol. Keys of a symbol whose unsubscribe returns false stay pending.
	 */
	public void stopSob(AccountSettings contingency, SobTrigger trigger) {
		try {
			Account book = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);

			Portfolio fPortfolio = book.getTradingSession(contingency).getPortfolio();
			if (fPortfolio != null) {
				ObjectList objects = fPortfolio.getEntries();
				Vector pending = new Vector();

				for (Iterator iter = objects.iterator(); iter.hasNext();) {
					SymbolKey key = (SymbolKey) iter.next();
					// Symbols are deduplicated because one unsubscribe call covers all keys
					// sharing a symbol.
					if ((key.isPending()) && (!pending.contains(key.getSymbol()))) {
						pending.add(key.getSymbol());
					}
				}
				for (Iterator iter = pending.iterator(); iter.hasNext();) {
					String s = (String) iter.next();
					if (fPortfolio.unsubscribe(s)) {
						for (Iterator iter2 = objects.iterator(); iter2.hasNext();) {
							SymbolKey key = (SymbolKey) iter2.next();
							if (s.equals(key.getSymbol())) {
								key.setPending(false);
							}

						}

					}

				}

			}

			if (trigger != null) {
				// There is no default here, so a trigger beyond the three known ordinals logs
				// nothing.
				switch (trigger.ordinal()) {
				case 0:
					EventReporter.report("Unsubscribe SOB at logout", getClass(), "Stop SOB for: " + contingency);
					break;
				case 1:
					EventReporter.report("Unsubscribe SOB button pressed", getClass(),
							"Stop SOB for: " + contingency);
					break;
				case 2:
					EventReporter.report("Unsubscribe SOB toggle button pressed: " + contingency, getClass(),
							"Stop SOB for: " + contingency);
					break;
				}

			}

			notifyListeners();
		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "Stop SOB");
		}
	}

	/**
	 * Returns false for a missing session or portfolio, and also when any exception is thrown;
	 * true only if the portfolio reports itself subscribed.
	 */
	public boolean isStarted(AccountSettings contingency) {
		try {
			Account book = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);

			TradingSession session = book.getTradingSession(contingency);
			if (session == null) {
				return false;
			}

			Portfolio portfolio = session.getPortfolio();

			if (portfolio == null) {
				return false;
			}

			return portfolio.isSubscribed();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.report(e, getClass(), "Started SOB");
		}

		return false;
	}

	public void editSob(AccountSettings contingency, boolean read_only) {
		try {
			Account book = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
			Portfolio fPortfolio = book.getTradingSession(contingency).getPortfolio();
			if (fPortfolio == null) {
				return;
			}

			ObjectList objects = fPortfolio.getEntries();
			// The saved all-accounts flag is passed to the dialog only while the book is started;
			// otherwise the dialog gets false.
			boolean was_all_accounts_read_only = false;

			if (isStarted(contingency)) {
				was_all_accounts_read_only = SobSettings.getInstance().isAllAccounts(contingency);
			}

			// Stays null when no settings node exists, so the dialog then gets no preselection.
			Vector current = null;

			XmlNode managedTargetNode = SobSettings.getInstance().findNode(contingency);

			// The preselection uses the same all-accounts, group, source and account matching as
			// startSobWithProgress.
			if (managedTargetNode != null) {
				current = new Vector();
				if (SobSettings.getInstance().isAllAccounts(contingency)) {
					for (int i = 0; i < objects.size(); i++) {
						current.add((SymbolKey) objects.get(i));
					}

				} else {

					for (Iterator iter = objects.iterator(); iter.hasNext();) {
						SymbolKey key = (SymbolKey) iter.next();

						for (Iterator iter2 = managedTargetNode.getChildren().iterator(); iter2
								.hasNext();) {
							XmlNode item = (XmlNode) iter2.next();
							String type = item.getAttribute("type");
							String group_symbol = item.getAttribute("group");

							if ("gr".equals(type)) {
								if (key.getSymbol().equals(group_symbol)) {
									current.add(key);
									break;
								}
								continue;
							}

							String identifier = item.getAttribute("name");

							if (((key.isUseSource()) && ("sc".equals(type)) && (key.getSource().equals(identifier)))
									|| ((!key.isUseSource()) && ("acc".equals(type))
											&& (key.getAccount().equals(identifier)))) {
								current.add(key);
								break;
							}

						}

					}

				}

			}

			// Blocks until the dialog has closed. A dialog failure leaves confirmed false and is
			// handled as a cancel.
			EditResult result = showEditDialog(contingency, was_all_accounts_read_only, current, objects);

			// On cancel, nothing is written and the settings are marked not dirty.
			if (!result.getConfirmed()) {
				SobSettings.getInstance().setDirty(false);
				return;
			}

			// getSubscribed carries the dialog's subscribe-at-login choice, stored as the
			// account's auto-enable flag.
			boolean is_read_only = result.getSubscribed();
			SobSettings.getInstance().setAutoEnabled(contingency, is_read_only);

			Vector removed = new Vector();
			ObjectListView ctx = result.getSelection();
			// Keys are counted per symbol: old_accounts counts every portfolio entry and
			// new_accounts counts the selected ones.
			HashMap old_accounts = new HashMap();
			HashMap new_accounts = new HashMap();

			for (Iterator iter = objects.iterator(); iter.hasNext();) {
				SymbolKey key = (SymbolKey) iter.next();
				String id = key.getSymbol();
				Integer count = Integer.valueOf(0);
				if (old_accounts.containsKey(id)) {
					count = (Integer) old_accounts.get(id);
				}

				count = Integer.valueOf(count.intValue() + 1);
				old_accounts.put(id, count);
			}

			for (Iterator iter = ctx.iterator(); iter.hasNext();) {
				SymbolKey key = (SymbolKey) iter.next();
				String id = key.getSymbol();
				Integer count = Integer.valueOf(0);
				if (new_accounts.containsKey(id)) {
					count = (Integer) new_accounts.get(id);
				}

				count = Integer.valueOf(count.intValue() + 1);
				new_accounts.put(id, count);
			}
			// symbols whose keys were all selected are stored as one group entry
			Vector group_symbols = new Vector();
			for (Iterator iter = new_accounts.entrySet().iterator(); iter.hasNext();) {
				Entry entry = (Entry) iter.next();
				String key = (String) entry.getKey();
				Integer count = (Integer) old_accounts.get(key);

				// Equal counts mean every key of that symbol was selected. For example, a symbol
				// with 3 entries and all 3 selected is stored as a single "gr" item, while 2 of
				// the 3 selected are stored as two separate items.
				if (count.equals((Integer) entry.getValue())) {
					group_symbols.add(key);
				}
			}
			// The saved items are replaced wholesale, not merged.
			SobSettings.getInstance().clearItems(contingency);

			for (Iterator iter = group_symbols.iterator(); iter.hasNext();) {
				String group_symbol = (String) iter.next();
				SobSettings.getInstance().addItem(contingency, "gr", null, group_symbol);
			}

			for (Iterator iter = ctx.iterator(); iter.hasNext();) {
				SymbolKey key = (SymbolKey) iter.next();

				// Keys already covered by a group item are skipped so they are not stored twice.
				if (!group_symbols.contains(key.getSymbol())) {
					SobSettings.getInstance().addItem(contingency, key.isUseSource() ? "sc" : "acc",
							key.isUseSource() ? key.getSource() : key.getAccount(), key.getSymbol());
				}
			}

			// getReadOnly carries the dialog's all-selected state.
			SobSettings.getInstance().setAllAccounts(contingency, result.getReadOnly());

			try {
				Vector pending = new Vector();

				for (Iterator iter = objects.iterator(); iter.hasNext();) {
					SymbolKey key = (SymbolKey) iter.next();
					// Only pending keys that are no longer selected lead to an unsubscribe, and
					// each symbol is collected once.
					if ((ctx.indexOf(key) != -1) || (!key.isPending())) {
						continue;
					}
					if (!removed.contains(key.getSymbol())) {
						removed.add(key.getSymbol());
					}
				}

				for (Iterator iter = ctx.iterator(); iter.hasNext();) {
					SymbolKey key = (SymbolKey) iter.next();
					// Selected keys whose symbol is about to be unsubscribed are subscribed again,
					// because unsubscribing a symbol clears pending on all its keys. This is why
					// the unsubscribe loop runs before the subscribe loop.
					if ((!key.isPending()) || (removed.contains(key.getSymbol()))) {
						pending.add(key);
					}

				}

				// Subscriptions change only when called with read_only (as startSobWithProgress
				// does) or when the book is already started; otherwise only the settings are
				// saved.
				if ((read_only) || (isStarted(contingency))) {
					for (Iterator iter = removed.iterator(); iter.hasNext();) {
						String s = (String) iter.next();
						if (fPortfolio.unsubscribe(s)) {
							for (Iterator iter2 = objects.iterator(); iter2.hasNext();) {
								SymbolKey key = (SymbolKey) iter2.next();
								if (s.equals(key.getSymbol())) {
									key.setPending(false);
								}

							}

						}

					}

					for (Iterator iter = pending.iterator(); iter.hasNext();) {
						SymbolKey key2 = (SymbolKey) iter.next();
						if (fPortfolio.subscribe(key2)) {
							key2.setPending(true);
						}
					}

					notifyListeners();
				}
			} catch (Throwable t) {
				// Subscription errors are caught here so that the settings below are still saved.
				ErrorReporter.report(t, getClass(), "exception editing SOB - subscribe/unsubscribe items");
			}
			SobSettings.getInstance().setDirty(true);
			SobSettings.getInstance().save();
		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "Edit SOB");
		}
	}

	/**
	 * Shows the selection dialog on the UI thread and waits until it is closed.
	 */
	private EditResult showEditDialog(final AccountSettings contingency,
			final boolean was_all_accounts_read_only,
			final Vector current,
			final ObjectList objects) {

		final EditResult result = new EditResult();

		try {
			// The count-down in finally releases the waiting thread even when building or showing
			// the dialog throws.
			final CountDownLatch done = new CountDownLatch(1);

			SwingUtils.invokeLater(() -> {
				try {
					boolean was_subscribed = false;
					if (contingency != null) {
						// The dialog is preset with the account's saved auto-enable flag.
						was_subscribed = SobSettings.getInstance().isAutoEnabled(contingency);

					}

					AccountPickerDialog dialog = new AccountPickerDialog("Select the shares to subscribe",
							objects.getView(), current, was_all_accounts_read_only, was_subscribed);

					dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Shared Order Book", true);

					// dialog.isSubscribeAtLogin() fills the subscribed slot and
					// dialog.isAllSelected() fills the readOnly slot of EditResult.
					result.setResult(dialog.isConfirmed(), dialog.isSubscribeAtLogin(), dialog.isAllSelected(),
							dialog.getSelectedAccounts());
				} catch (Exception e2) {
					e2.printStackTrace();
				} finally {
					done.countDown();
				}

			});

			done.await();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CVSSharedOrderBookManager - showEditSOBDialog() - ");
		}

		return result;
	}

	/**
	 * Applies a selection without a dialog, using the same grouping and settings rewrite as
	 * editSob. It returns silently on a null account, session, portfolio or item list, and it
	 * changes subscriptions only when the book is already started.
	 */
	public void updateSob(AccountSettings contingency, ObjectList items, ObjectListView chosen, boolean allAccounts) {
		try {
			if (contingency == null) {
				return;
			}

			Account book = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
			TradingSession session = book.getTradingSession(contingency);

			if (session == null) {
				return;
			}

			Portfolio fPortfolio = session.getPortfolio();

			if (fPortfolio == null) {
				return;
			}

			if (items == null) {
				return;
			}

			Vector removed = new Vector();
			HashMap old_accounts = new HashMap();
			HashMap new_accounts = new HashMap();

			for (Iterator iter = items.iterator(); iter.hasNext();) {
				SymbolKey key = (SymbolKey) iter.next();
				String id = key.getSymbol();
				Integer count = Integer.valueOf(0);
				if (old_accounts.containsKey(id)) {
					count = (Integer) old_accounts.get(id);
				}

				count = Integer.valueOf(count.intValue() + 1);
				old_accounts.put(id, count);
			}

			// A null chosen list leaves the settings with no items, and no subscription changes
			// follow from it.
			if (chosen != null) {
				for (Iterator iter = chosen.iterator(); iter.hasNext();) {
					SymbolKey key = (SymbolKey) iter.next();
					String id = key.getSymbol();
					Integer count = Integer.valueOf(0);
					if (new_accounts.containsKey(id)) {
						count = (Integer) new_accounts.get(id);
					}

					count = Integer.valueOf(count.intValue() + 1);
					new_accounts.put(id, count);
				}

			}

			// symbols whose keys were all chosen are stored as one group entry
			Vector group_symbols = new Vector();
			for (Iterator iter = new_accounts.entrySet().iterator(); iter.hasNext();) {
				Entry entry = (Entry) iter.next();
				String key = (String) entry.getKey();
				Integer count = (Integer) old_accounts.get(key);
				if (count.equals((Integer) entry.getValue())) {
					group_symbols.add(key);
				}

			}

			SobSettings.getInstance().clearItems(contingency);

			for (Iterator iter = group_symbols.iterator(); iter.hasNext();) {
				String group_symbol = (String) iter.next();
				SobSettings.getInstance().addItem(contingency, "gr", null, group_symbol);
			}

			if (chosen != null) {
				for (Iterator iter = chosen.iterator(); iter.hasNext();) {
					SymbolKey key = (SymbolKey) iter.next();
					if (!group_symbols.contains(key.getSymbol())) {
						SobSettings.getInstance().addItem(contingency, key.isUseSource() ? "sc" : "acc",
								key.isUseSource() ? key.getSource() : key.getAccount(), key.getSymbol());
					}

				}

			}

			// The allAccounts flag is stored even when chosen is null.
			SobSettings.getInstance().setAllAccounts(contingency, allAccounts);

			Vector pending = new Vector();
			if (chosen != null) {

				for (Iterator iter = items.iterator(); iter.hasNext();) {
					SymbolKey key = (SymbolKey) iter.next();
					if ((chosen.indexOf(key) != -1) || (!key.isPending())) {
						continue;
					}

					if (!removed.contains(key.getSymbol())) {
						removed.add(key.getSymbol());
					}

				}

			}

			if (chosen != null) {
				for (Iterator iter = chosen.iterator(); iter.hasNext();) {
					SymbolKey key = (SymbolKey) iter.next();
					if ((!key.isPending()) || (removed.contains(key.getSymbol()))) {
						pending.add(key);
					}

				}

			}

			// Unlike editSob, there is no read_only path, so a stopped book only gets its settings
			// rewritten.
			if (getInstance().isStarted(contingency)) {
				for (Iterator iter = removed.iterator(); iter.hasNext();) {
					String s = (String) iter.next();
					if (fPortfolio.unsubscribe(s)) {
						for (Iterator iter2 = items.iterator(); iter2.hasNext();) {
							SymbolKey key2 = (SymbolKey) iter2.next();
							if (s.equals(key2.getSymbol())) {
								key2.setPending(false);
							}

						}

					}

				}

				for (Iterator iter = pending.iterator(); iter.hasNext();) {
					SymbolKey key = (SymbolKey) iter.next();
					if (fPortfolio.subscribe(key)) {
						key.setPending(true);
					}
				}

				notifyListeners();

				// Logs an event when the unsubscribes left the portfolio no longer subscribed.
				if (!getInstance().isStarted(contingency))

				{
					EventReporter.report("SOB stopped after editing the shared items list", getClass(),
							"Stop for: " + contingency);
				}

			}

		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "Update SOB");
		}
	}
}
