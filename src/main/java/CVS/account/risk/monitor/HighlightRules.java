package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.CurrencyCode;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The alert engine of the account risk monitor: checks the alert rules against each added or
 * changed account row and hands every triggered AlertEvent to the popup, then the email
 * notifications, then the triggered alerts history. A rule fires once for an account and fires
 * again only after it stopped matching.
 */
class HighlightRules extends LifecycleObject implements ArmAccountListener {
	private AlertsSettings settings;
	private AccountColumnModel columns;
	private ArmValueAccessor values;
	private AlertPopupManager popups;
	private AlertsEmailController emails;
	private TriggeredAlertsHistory history;
	private volatile CurrencyCode currency = CurrencyCode.USD;
	// "account|rule" for each rule that matched at the last check of that account
	private final Set<String> triggered = new HashSet<>();

	HighlightRules(AlertsSettings settings, AccountColumnModel columns) {
		this.settings = settings;
		this.columns = columns;
		this.values = new AccountDataExtractor();
		this.popups = new AlertPopupManager(settings, columns);
		this.emails = new AlertsEmailController(settings, columns);
		this.history = new TriggeredAlertsHistory(columns);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		popups.release();
		emails.release();
		history.release();
		synchronized (triggered) {
			triggered.clear();
		}
		settings = null;
		columns = null;
		super.release();
	}

	@Override
	public void onAdded(ObjectListView list) {
		check(list);
	}

	@Override
	public void onRemoved(ObjectListView list) {
		// Nothing to check; the fired state of the removed accounts is dropped.
		if (list == null)
			return;
		synchronized (triggered) {
			for (int i = 0; i < list.size(); ++i) {
				Object o = list.get(i);
				if (o instanceof AccountRiskData) {
					String prefix = String.valueOf(((AccountRiskData) o).getAccount()) + '|';
					triggered.removeIf(k -> k.startsWith(prefix));
				}
			}
		}
	}

	@Override
	public void onChanged(ObjectListView list) {
		check(list);
	}

	@Override
	public void onRefresh() {
	}

	private void check(ObjectListView list) {
		if (isReleased2() || list == null)
			return;
		try {
			ObjectListView rules = settings.getRules();
			if (rules.size() == 0)
				return;
			for (int i = 0; i < list.size(); ++i) {
				Object o = list.get(i);
				if (o instanceof AccountRiskData)
					check((AccountRiskData) o, rules);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM - check alerts");
		}
	}

	private void check(AccountRiskData data, ObjectListView rules) {
		for (int r = 0; r < rules.size(); ++r) {
			AlertRule rule = (AlertRule) rules.get(r);
			if (rule == null || rule.getColumn() == null)
				continue;
			String columnId = columns.findColumnIdentifier(rule.getColumn());
			Object value = values.getValue(data, columnId, columns);
			boolean hit = rule.matches(value);
			AlertFilter filter = rule.getFilter();
			if (hit && filter != null && filter.getColumn() != null) {
				String filterId = columns.findColumnIdentifier(filter.getColumn());
				hit = filter.matches(values.getValue(data, filterId, columns));
			}
			String key = String.valueOf(data.getAccount()) + '|' + rule;
			boolean fire;
			synchronized (triggered) {
				fire = hit ? triggered.add(key) : false;
				if (!hit)
					triggered.remove(key);
			}
			if (fire) {
				ColumnItem2 column = new ColumnItem2(null, columnId, columns.getHeaderByIdentifier(columnId));
				AlertEvent event = new AlertEvent(data.getAccount(), data, rule.toString(), column, value,
						currency, System.currentTimeMillis(), new Stages());
				popups.handleAlert(event);
			}
		}
	}

	/** Moves an alert on to the next stage each time the current one delivers it. */
	private class Stages implements Consumer {
		private int stage;

		@Override
		public void accept(Object o) {
			AlertEvent event = (AlertEvent) o;
			if (isReleased2())
				return;
			stage++;
			if (stage == 1)
				emails.queueNotification(event);
			else if (stage == 2)
				history.addAlert(event);
		}
	}

	/** Shows the triggered alerts history over the given window. */
	void show(Component parent) {
		history.showHistory(parent, false);
	}

	void setFontSize(float size) {
		history.setFontSize(size);
	}

	/** The currency later alerts report their values in. */
	void setCurrency(CurrencyCode currency) {
		this.currency = currency;
	}

	/** Rules were edited: every rule may fire again. */
	void reload() {
		synchronized (triggered) {
			triggered.clear();
		}
	}
}
