/*
 * Keeps one DoM book current from XML update messages. processMessage first lets applyFields pick
 * up the price format character, mode and expiry within RetryFlags' attempt budget, then stores
 * trading day, session status and timestamps, then decodes every B or A attribute ending in a
 * digit through DomValue and logs it as a level. Listeners are notified last, even when parsing
 * threw.
 */
package CVS.dom;

import CVS.contract.Contract;
import CVS.quotes.DataSource2;
import CVS.quotes.DateParser;
import CVS.quotes.TimeUtils;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.util.Timestamps;
import CVS.xml.XmlAttribute;
import CVS.xml.XmlAttributes;
import CVS.xml.XmlNode;

class DomSubscription extends DomBook2 {
	/**
	 * Pairs of dataset field name and message attribute name; each parsed compact timestamp is
	 * shifted by baseTime before it is stored.
	 */
	private static final String[][] TS_FIELDS = { { "bdts", "B1TS" },
			{ "akts", "A1TS" }, { "ts", "TS" } };

	private RetryFlags flags;
	private DomValue parser;
	private char pfi;
	private long baseTime;

	public DomSubscription(DomQuoteMode mode, Contract contract,
			DataSource2 source) {
		super(mode, contract, source);
		// pfi starts as the contract's price symbol and may be replaced by a PFI attribute.
		pfi = contract.getPriceSymbol();
		parser = new DomValue(this);
		flags = new RetryFlags(contract);
		baseTime = TimeUtils.getTimeValue(contract);
	}

	public DomSubscription(DomSubscription other) {
		super(other.mode(), other.getContract(), other.getSource());
		pfi = other.pfi;
		baseTime = other.baseTime;
		copyFrom(other);
		resetLogs();
		setMode(other.depth());
		setSize(other.getCount());
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		super.release();
	}

	/**
	 * Each checkAndCount spends one of 15 shared attempts even for a field already set, so from
	 * the sixth message on this returns at once.
	 */
	private void applyFields(XmlNode node) {
		if ((flags == null) || !flags.hasAttemptsLeft()) {
			return;
		}
		if (flags.checkAndCount(DomField.PFI)) {
			String pfiText = node.getAttribute("PFI");
			if ((pfiText != null) && (pfiText.length() > 0)) {
				pfi = pfiText.charAt(0);
				flags.setFlag(DomField.PFI);
			}
		}
		if (flags.checkAndCount(DomField.MD)) {
			String md = node.getAttribute("MD");
			if (md != null) {
				try {
					int v = Integer.parseInt(md);
					setMode(v);
					flags.setFlag(DomField.MD);
				} catch (Throwable ex) {
					ErrorReporter.report(ex, getClass(), "init DoM-MDP-DS");
				}
			}
		}
		if (flags.checkAndCount(DomField.EXPIRATION_DATE)) {
			String exp = node.getAttribute("exp");
			if (exp != null) {
				setDate("dtexp", DateParser.parse(exp));
				flags.setFlag(DomField.EXPIRATION_DATE);
			}
		}

	}

	public void update(XmlNode node) {
		processMessage(node);
	}

	public void processMessage(XmlNode node) {
		if (node == null) {
			return;
		}
		applyFields(node);
		try {
			// TD is reduced to its last two digits; a result of 0 or a parse failure stores
			// nothing.
			String td = node.getAttribute("TD");
			if (td != null) {
				int value = parseSuffix(td);
				if (value > 0) {
					setInt("td", value);
				}
			}
			String status = node.getAttribute("status");
			if (status != null) {
				setString("session_status", TextUtils.intern(status));
			}
			for (int i = 0; i < TS_FIELDS.length; i++) {
				String ts = node.getAttribute(TS_FIELDS[i][1]);
				if (ts != null) {
					long time = Timestamps.parseCompactTimestamp(ts)
							+ baseTime;
					setTimestamp(TS_FIELDS[i][0], time);
				}
			}
			XmlAttributes attrs = node.getAttributes();
			synchronized (attrs) {
				for (int i = 0; i < attrs.size(); i++) {
					XmlAttribute attr = attrs.getAttribute(i);
					String name = attr.getName();
					boolean bid = false;
					if (name.startsWith("B")) {
						bid = true;
					} else if (!name.startsWith("A")) {
						continue;
					}
					// A trailing non-digit skips names like B1TS; otherwise the text after the
					// first letter, less one, is the zero-based level, so B3 becomes level 2.
					if (!Character.isDigit(name.charAt(name.length() - 1))) {
						continue;
					}
					int level;
					try {
						String levelStr = name.substring(1);
						level = Integer.parseInt(levelStr) - 1;
					} catch (Throwable ex) {
						continue;
					}
					parser.parse(pfi, attr.getValue());
					int scale = parser.getScale();
					double price = parser.getValue();
					if (bid) {
						logAsk(level, price, scale);
					} else {
						logBid(level, price, scale);
					}
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "update DoM-MDP-DS");
		}
		// Runs after the try so listeners hear of every message, even one that failed part way.
		notifyListeners();
	}

	/**
	 * Example: 12345 keeps 45 and returns 45; 1205 keeps 05, drops the zero and returns 5; 1200
	 * strips to empty, fails to parse and returns 0. Text of two characters or fewer is parsed
	 * whole.
	 */
	private int parseSuffix(String text) {

		try {
			if (text.length() > 2) {
				text = text.substring(text.length() - 2);
				while (text.startsWith("0")) {
					text = text.substring(1);
				}
			}
			return Integer.parseInt(text);
		} catch (Throwable ex) {
			return 0;
		}
	}

	public void refresh() {
		notifyListeners();
	}
}
