package CVS.rfq2;

import CVS.LifecycleObject;
import CVS.xml.XmlNode;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Market-maker settings of the RFQ module: the theoretical bid and ask offsets with their units,
 * and whether the user acts as market taker. A source attached with attach() is followed: its
 * values are copied in at once and again on each of its changes, so the dialogs opened by
 * RfqMarketMaker show the offsets set in the module settings.
 */
public class Account extends LifecycleObject {

	private int bidOffset;
	private PriceUnit bidUnit = PriceUnit.TICKS;
	private int askOffset;
	private PriceUnit askUnit = PriceUnit.TICKS;
	private boolean taker;
	private boolean notifying;

	private final CopyOnWriteArrayList<Account> followers = new CopyOnWriteArrayList<Account>();
	private final CopyOnWriteArrayList<Account> sources = new CopyOnWriteArrayList<Account>();

	public Account() {
		super();
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		for (Account source : this.sources)
			source.followers.remove(this);
		this.sources.clear();
		for (Account follower : this.followers)
			follower.sources.remove(this);
		this.followers.clear();
		super.release();
	}

	/**
	 * This source follows the given one from now on.
	 */
	public void attach(Account source) {
		if (source == null || source == this)
			return;
		if (source.followers.addIfAbsent(this))
			this.sources.add(source);
		copyFrom(source);
	}

	/**
	 * Stops following the given source; the values copied so far stay.
	 */
	public void detach(Account source) {
		if (source == null)
			return;
		source.followers.remove(this);
		this.sources.remove(source);
	}

	public int getBidOffset() {
		return this.bidOffset;
	}

	public void setBidOffset(int offset) {
		this.bidOffset = offset;
		changed();
	}

	public PriceUnit getBidUnit() {
		return this.bidUnit;
	}

	public void setBidUnit(PriceUnit unit) {
		this.bidUnit = unit;
		changed();
	}

	public int getAskOffset() {
		return this.askOffset;
	}

	public void setAskOffset(int offset) {
		this.askOffset = offset;
		changed();
	}

	public PriceUnit getAskUnit() {
		return this.askUnit;
	}

	public void setAskUnit(PriceUnit unit) {
		this.askUnit = unit;
		changed();
	}

	public boolean isTaker() {
		return this.taker;
	}

	public void setTaker(boolean taker) {
		this.taker = taker;
		changed();
	}

	/** Copies every value of the other settings and passes them on to the followers. */
	public void copyFrom(Account other) {
		if (other == null || other == this)
			return;
		this.bidOffset = other.bidOffset;
		this.bidUnit = other.bidUnit;
		this.askOffset = other.askOffset;
		this.askUnit = other.askUnit;
		this.taker = other.taker;
		changed();
	}

	/** The same as copyFrom; used when the properties dialog applies its edits. */
	public void setSettings(Account other) {
		copyFrom(other);
	}

	public void loadSettings(XmlNode node) {
		this.bidOffset = parseInt(node.getAttribute("bid_offset"), this.bidOffset);
		this.bidUnit = parseUnit(node.getAttribute("bid_unit"), this.bidUnit);
		this.askOffset = parseInt(node.getAttribute("ask_offset"), this.askOffset);
		this.askUnit = parseUnit(node.getAttribute("ask_unit"), this.askUnit);
		String taker = node.getAttribute("taker");
		if (taker != null)
			this.taker = Boolean.parseBoolean(taker);
		changed();
	}

	public XmlNode saveSettings() {
		XmlNode node = new XmlNode("mm_settings");
		node.setAttribute("bid_offset", Integer.toString(this.bidOffset));
		node.setAttribute("bid_unit", this.bidUnit.name());
		node.setAttribute("ask_offset", Integer.toString(this.askOffset));
		node.setAttribute("ask_unit", this.askUnit.name());
		node.setAttribute("taker", Boolean.toString(this.taker));
		return node;
	}

	private void changed() {
		// Guards against sources that follow each other.
		if (this.notifying)
			return;
		this.notifying = true;
		try {
			for (Account follower : this.followers)
				follower.copyFrom(this);
		} finally {
			this.notifying = false;
		}
	}

	private static int parseInt(String text, int fallback) {
		if (text == null)
			return fallback;
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static PriceUnit parseUnit(String text, PriceUnit fallback) {
		if (text == null)
			return fallback;
		try {
			return PriceUnit.valueOf(text.trim());
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}
}
