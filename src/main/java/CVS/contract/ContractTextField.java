/*
 * A text field for contracts that keeps at most one quote subscription and paints that quote's
 * status icon after the text. resolveContract releases and acquires the subscription, and
 * findSubscription looks it up; both are synchronized on this field. Quote updates either repaint
 * the field or fire the owner's "field" action. Text and contract submissions are forwarded to the
 * owning ContractField, and one key binding is swallowed after the owner flags a text update.
 */
package CVS.contract;

import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.QuoteStatus;
import CVS.util.SwingUtils;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.document.UpperCaseDocument;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Document;

class ContractTextField extends ContractTextField2 implements SyntheticQuoteListener, ContractListener, CaretListener {

	private boolean showIcon;
	private QuoteModel subscription;
	
	final ContractField owner;

	public ContractTextField(ContractField owner, int columns, boolean hasIcon, boolean hasMenu, Alignment2 alignment) {
		super(columns, hasIcon, hasMenu, alignment);
		this.owner = Objects.requireNonNull(owner);
		addContractListener(this);
		addCaretListener(this);
	}

	@Override
	public void release() {

		// Release is skipped while the owner refuses to close. Otherwise the quote is dropped, and
		// both listeners are removed before the superclass release.
		if (!owner.canClose())
			return;

		// Passing null only drops the current subscription and returns its quote to the handler.
		resolveContract(null);

		removeContractListener(this);
		removeCaretListener(this);
		super.release();
	}

	// ---------------------------------------------------------------------------------------------------------------
	// key bindings;
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	protected Document createDefaultModel() {
		// Typed text is held in an UpperCaseDocument.
		return new UpperCaseDocument();
	}

	// swallows one key binding while the owner flags a text update;
	
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// The flag is one-shot: the first key binding after it is set is consumed and reported as
		// handled, and later ones are processed normally.
		if (owner.textUpdating) {
			owner.textUpdating = false;
			return true;
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	// ---------------------------------------------------------------------------------------------------------------
	// CVS.ComponentsV2 events;
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public void setTextSilently(String text) {
		// The text is replaced only when it differs, but the owner's field action fires either
		// way.
		if (!getText().equals(text)) {
			setText(text);
		}

		owner.handleAction("field");
	}

	@Override
	public void submitContracts(ObjectListView list) {
		owner.setContracts(list);
		owner.handleAction("field");
	}

	// ---------------------------------------------------------------------------------------------------------------

	@Override
	protected void paintComponent(Graphics g) {

		super.paintComponent(g);

		// the quote icon is only painted when enabled;
		if (!showIcon)
			return;

		Contract contract = owner.getContract();
		
		// nothing to paint without a contract;
		
		if (contract==null){
			return;
		}
		
		// nothing to paint without a subscribed quote;
		
		QuoteModel subscription = findSubscription(contract);
		if (subscription==null){
			return;
		}

		ImageIcon icon = QuoteStatus.getQuoteIcon(subscription);
		
		boolean hasFocus = this.hasFocus();
		String text = getText();
		
		// The icon is hidden while the field has focus, so it never sits over text being edited.
		if (icon==null || text==null || hasFocus){
			// no icon available or field has focus;
			return;
		}

		// place the icon right after the text;
		
		Font font = getFont();
		// For example, text 40 pixels wide puts the icon 45 pixels right of the visible left edge;
		// the shift halves the spare height to centre it vertically.
		int width = getFontMetrics(font).stringWidth(text) + 5;
		Rectangle bounds = getVisibleRect();
		int x = bounds.x + width;
		int y = bounds.y + ((bounds.height - icon.getIconHeight()) >> 1);

		// paint icon;
		
		Image image = icon.getImage();
		g.drawImage(image, x, y, null);
	}

	// ---------------------------------------------------------------------------------------------------------------

	public void setShowIcon(boolean flag) {
		showIcon = flag;
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	// listen to field events;
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public void caretUpdate(CaretEvent e) {
		// repaint asynchronously if the current contract has a subscribed quote;
		SwingUtils.invokeLater(() -> {
			// This runs later, through SwingUtils.invokeLater, and repaints only when the owner's
			// current contract matches the held subscription.
			Contract contract = owner.getContract();
			QuoteModel quote = findSubscription(contract);
			if (quote != null) {
				repaint();
			}
		});
	}

	// ---------------------------------------------------------------------------------------------------------------

	final void applyTextFilter() {
		// The AlgoStateStore is built with this field and false, then queued through
		// SwingUtils.invokeLater rather than run inline.
		AlgoStateStore filter = new AlgoStateStore(this, false);
		SwingUtils.invokeLater(filter);
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	// private methods;
	// ---------------------------------------------------------------------------------------------------------------

	private synchronized void resolveContract(Contract contract) {

		ServerAPI api = ServerAPI.getInstance();

		// The old quote is released before a new one is requested, so the field never holds two
		// subscriptions.
		if (subscription != null) {
			subscription.removeListener(this);
			api.getQuoteHandler().releaseQuote(subscription.getUnderlying(), BidAskMode.NO_BID_ASK);
			subscription = null;
		}

		if (contract != null) {
			if (contract instanceof ContractDetails) {
				// options without expiry or option type are quoted by their underlying;
				ContractDetails details = (ContractDetails) contract;
				// An option detail with timestamp 0 or no option type is quoted through its
				// underlying instead.
				if (details.getTimestamp() == 0 || details.getOptionType() == null) {
					contract = details.getUnderlying();
				}
			}
			subscription = api.getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);
			subscription.addListener(this);
		}
	}
	
	protected synchronized QuoteModel findSubscription(Contract contract) {
		if (subscription == null)
			// safety check;
			return null;

		// A subscription held for another contract is ignored; callers get it only when its
		// underlying equals the given contract.
		if (subscription.getUnderlying().equals(contract))
			return subscription;

		// no matching subscription at field found;
		return null;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// synthetic quote listener;
	// ---------------------------------------------------------------------------------------------------------------

	public void onUnderlyingUpdated(QuoteModel model, ObjectListView fields) {
		// Updates from any other quote model are ignored.
		if (model != subscription)
			return;

		// A change to "ca" repaints the field and a change to "ctr" fires the owner's field
		// action; one update can do both.
		if (fields.indexOf("ca") >= 0)
			repaint();

		if (fields.indexOf("ctr") >= 0)
			owner.handleAction("field");
	}

	/**
	 * Only onUnderlyingUpdated reacts; these per-field callbacks do nothing.
	 */
	public void onFieldReplaced(QuoteModel model, String field, double old, double value, long timestamp, int index) {
	}

	public void onFieldInserted(QuoteModel model, String field, double value, long timestamp, int index) {
	}

	public void onFieldDeleted(QuoteModel model, String field, double old, long timestamp, int index) {
	}
	
	public String getDisplayText() {
		
		// Returns the quote status text, or null when there is no contract or no matching
		// subscription.
		Contract contract = owner.getContract();
		if (contract == null)
			return null;
		
		QuoteModel quote = findSubscription(contract);
		if (quote == null)
			return null;
		
		return QuoteStatus.getQuoteText(quote);
	}
}
