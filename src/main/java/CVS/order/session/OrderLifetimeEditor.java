/*
 * Lets the user pick an order's lifetime from a combo of supported values, beside a card area that
 * shows a date editor for GTD or a minimum-quantity editor for FAK. Setting the account, security
 * or order type rebuilds the supported values through the order entry API. The new list goes to
 * LifetimeItemsUpdate, which refills the combo and calls updateFields. Edits in any of the three
 * fields reach onFieldChanged through one shared listener; it records a picked lifetime, refreshes
 * the card when the lifetime changes and notifies the string action listeners with the editor's
 * command. Nothing is rebuilt until an account is set.
 */
package CVS.order.session;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FieldPadding;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.accounts.combo.EnumKey;
import CVS.order.OrderType;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.util.ThreadSupport;
import CVS.util.Timestamps;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class OrderLifetimeEditor extends TransparentPanel {

	private String command;
	private boolean released;

	/**
	 * Package-visible so LifetimeItemsUpdate can refill it.
	 */
	TextComboBox lifetimeCombo;
	private DateEditor dateField;
	private ComponentPanel datePanel;
	private FieldPadding padding;

	private AutoSizeLabel minQtyLabel;
	private IntegerEditor minQtyField;
	private ComponentPanel minQtyPanel;

	private ComponentPanel cardPanel;
	
	private CardLayout cardLayout;
	
	/**
	 * String action listeners, each called with command whenever a field changes.
	 */
	private ObjectList listeners;
	
	private volatile AccountDescription account;
	private volatile OrderType orderType;
	
	/**
	 * Current lifetime, read by updateFields, setEnabled and getActivePanel to choose which field
	 * is enabled and which card shows. It is null when no value is supported.
	 */
	volatile TimeInForce lifetime;
	private volatile Contract security;
	
	/**
	 * LifetimeItemsUpdate sets this false while it refills the combo and true again afterwards;
	 * onPropertyChanged also sets it true when the lifetime changes.
	 */
	volatile boolean updatesEnabled = true;
	private LifetimeFieldListener itemListener;
	
	public OrderLifetimeEditor(String command) {
		
		this.command = command;
		listeners = new ObjectList(1);
		
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		
		OrderEntryController oec = OrderEntryController.getInstance();
		// Without a controller, the editor assumes live trading when it asks which lifetimes are
		// supported.
		boolean liveTrading = oec != null ? oec.getTradingMode() == TradingMode.LIVE : true;
		
		lifetimeCombo = new TextComboBox("Lifetime");
		for (TimeInForce tg : TimeInForce.values()) {
			// The first items leave out OPG and CLS. With no security or account yet, the API is
			// asked only about the value and the trading mode, and every other value is listed
			// when there is no API instance.
			if( ( tg != TimeInForce.OPG) && ( tg != TimeInForce.CLS ) ){
				if(api == null || api.isTifSupported(null, null, tg, liveTrading)) {
					lifetimeCombo.addItem(new EnumKey(tg));
				}	
			}	
		}
		
		dateField = new DateEditor("Date");
		minQtyField = new IntegerEditor("MinQty", 0, 0, Integer.MAX_VALUE);
		
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		Font fontDate = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		FontMetrics metrics = getFontMetrics(font);
		
		lifetimeCombo.setFont(font);
		
		// Each field is grown to at least the font's line height and never shrunk.
		if(metrics.getHeight() > lifetimeCombo.getPreferredSize().getHeight()) { 
			lifetimeCombo.setFixedHeight(metrics.getHeight());
			 
		}
		
		FontMetrics metricsMinQty = getFontMetrics(fontDate);
		minQtyField.setFont(fontDate);
		if(metricsMinQty.getHeight() > minQtyField.getPreferredSize().getHeight()) { 
			minQtyField.setHeight(metricsMinQty.getHeight());
			 
		}
		
		if(metrics.getHeight() > dateField.getPreferredSize().getHeight()) { 
			dateField.setHeight(metrics.getHeight());			 
		}
		// The date field is widened to fit a sample date text plus 50 pixels.
		if(metrics.stringWidth("08/08/2018...") + 50  > dateField.getPreferredSize().getWidth()) {
			dateField.setWidth(metrics.stringWidth("08/08/2018...") + 50);
		}
		
		
		
		// One listener serves combo, date and min-qty changes; release detaches it from all three.
		itemListener = new LifetimeFieldListener(this);
		lifetimeCombo.addComboListener(itemListener);
		dateField.addChangeListener(itemListener);
		minQtyField.addListener(itemListener);
		
		buildLayout();
	}

	
	@Override
	public void release() {
		// Release runs only once; this flag is also what canClose returns.
		if (released) {
			return;
		}
		released = true;
		
		listeners.clear();
		
		lifetimeCombo.removeComboListener(itemListener);
		dateField.removeChangeListener(itemListener);
		minQtyField.removeListener(itemListener);
		
		itemListener = null;
		
		lifetimeCombo.dispose();
		dateField.release();
		minQtyField.release();
		
		if(datePanel != null) {
			datePanel.release();
		}
		
		if(minQtyPanel != null) {
			minQtyPanel.release();
		}

	}

	/** Has object has been released */
	@Override
	public boolean canClose() {
		return released;
	}
	
	private void buildLayout() {

		ComponentPanel lifetimePanel = new TransparentPanel();
		lifetimePanel.setLayout(new BoxLayout(lifetimePanel, BoxLayout.X_AXIS));
		lifetimePanel.add(lifetimeCombo);
		lifetimePanel.add(Box.createHorizontalGlue());
		lifetimePanel.add(Box.createHorizontalStrut(3));
		
		// build the cards. . .
		
		// blank panel
		TransparentPanel emptyPanel = new TransparentPanel();
	
		// date panel
		datePanel = new TransparentPanel();
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
		datePanel.add(dateField);
		
		// min qty panel
		minQtyPanel = new TransparentPanel();
		minQtyPanel.setLayout(new BoxLayout(minQtyPanel, BoxLayout.X_AXIS));
		minQtyLabel = new AutoSizeLabel("MinQty");
		minQtyPanel.add(minQtyLabel);
		minQtyPanel.add(Box.createHorizontalStrut(3));
		minQtyPanel.add(minQtyField);
		minQtyPanel.add(Box.createHorizontalGlue());
		
		// initially hidden
		cardLayout = new CardLayout();
		
		cardPanel = new TransparentPanel();		
		cardPanel.setLayout(cardLayout);
		// Cards are added with border constraints and then registered again under the names Empty,
		// Date and MinQty, which updateFields passes to show.
		cardPanel.add(emptyPanel, BorderLayout.PAGE_START);
		cardLayout.addLayoutComponent(emptyPanel, "Empty");
		cardPanel.add(datePanel, BorderLayout.CENTER);
		cardLayout.addLayoutComponent(datePanel, "Date");
		cardPanel.add(minQtyPanel, BorderLayout.PAGE_END);
		cardLayout.addLayoutComponent(minQtyPanel, "MinQty");
		// Hidden until a GTD or FAK lifetime makes updateFields show it.
		cardPanel.setVisible(false);
		
		// add to main panel. . .
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		add(lifetimePanel);
		add(cardPanel);
	}
	
	/**
	 * A field changed: a lifetime picked in the combo becomes the editor's lifetime first.
	 */
	final void onFieldChanged(String propertyName, Object value) {
		// Only a combo value wrapping a TimeInForce changes the lifetime; date and quantity values
		// go straight to onPropertyChanged.
		if (value instanceof EnumKey && ((EnumKey) value).getValue() instanceof TimeInForce) {
			lifetime = (TimeInForce) ((EnumKey) value).getValue();
		}
		onPropertyChanged(propertyName);
	}

	private void onPropertyChanged(String propertyName) {
		// Only a Lifetime property change refreshes the fields, but every field change is reported
		// to listeners.
		if(propertyName.equals("Lifetime")) {
			this.updatesEnabled = true;
			updateFields();
		}
		fireActionListeners();	
	}
		
	final void updateFields() {
	
		// Callable from any thread. Off the Swing event thread it queues itself and returns, so
		// components are touched only on that thread.
		if(!ThreadSupport.isOnEventThread()) {
			ThreadSupport.invokeLater(this::updateFields);
			return;
		}
		
		// enable only the field that matches the lifetime
		minQtyField.setEnabled(this.isEnabled() && lifetime == TimeInForce.FAK);
		dateField.setEnabled(this.isEnabled() && lifetime == TimeInForce.GTD);
		
		// resize the lifetime combo box
		int preferredWidth = lifetimeCombo.computeWidth();
		lifetimeCombo.applyWidth(preferredWidth);
		
		// change the card based on lifetime
		if (lifetime == TimeInForce.GTD) {
			cardPanel.setVisible(true);
			cardLayout.show(cardPanel, "Date");
		
			// Preferred width is the combo plus the shown card, and the height is fixed at 20. For
			// example, a 90-pixel combo and a 60-pixel date card give 150 by 20.
			this.setPreferredSize(new Dimension(preferredWidth + cardPanel.getPreferredSize().width, 20 ));	
		} else if (lifetime == TimeInForce.FAK) {
			cardPanel.setVisible(true);
			cardLayout.show(cardPanel, "MinQty");
			this.setPreferredSize(new Dimension(preferredWidth + cardPanel.getPreferredSize().width, 20 ));	
		} else {
			cardPanel.setVisible(false);
			cardLayout.show(cardPanel, "Empty");
			this.setPreferredSize(new Dimension(preferredWidth, 20 ));	
		}
	}

	
	// ActionListener stuff
	public void addActionListener(StringActionListener l) {
		listeners.add(l);
	}
	public void removeActionListener(StringActionListener l) {
		listeners.removeIdentity(l);
	}		
	/**
	 * An exception from one listener is reported, and the remaining listeners still run.
	 */
	private void fireActionListeners() {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			StringActionListener listener = (StringActionListener) iterator.next();
			try {
				listener.actionPerformed(command);
			} 
			catch (Exception e) {
				ErrorReporter.report(e, this.getClass(),"OrderEntry/OrderLifetimeEditor - actionPerformed: " + command);
			}
		}
	}		
	
	/**
	 * Adds an item listener to the lifetime combo box
	 */
	public void addItemListener(StartStopListener l) {
		lifetimeCombo.addKeyActionListener(l);
	}
	
	/**
	 * Removes an item listener
	 */
	public void removeItemListener(StartStopListener l) {
		lifetimeCombo.removeKeyActionListener(l);
	}
	
	public TimeInForce getLifetime() {
		return lifetime;
	}
	
	/**
	 * The lifetime is stored before the combo selection changes, so anything reacting to the
	 * selection already sees the new value.
	 */
	public void setLifetime(TimeInForce lifetime) {
		this.lifetime = lifetime;
		lifetimeCombo.setSelectedItem(new EnumKey(lifetime));
	}
	
	/**
	 * The order type decides whether FOK and FAK are offered, so the items are rebuilt right away.
	 */
	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
		rebuildLifetimeItems();
	}
	
	/** Set the current security definition for which orders will be made */
	public void setSecurity(Contract contract) {		
		// The same reference or an equal contract skips the rebuild. Moving to or from null with a
		// different value rebuilds.
		if (contract == this.security) {
			return;
		}
		if (contract != null) {
			if (contract.equals(this.security)) {
				return;
			}
		}
		this.security = contract;
		// refresh the lifetime items
		refresh();
	}
	
	public void setAccount(AccountDescription ad) {
		this.account = ad;
		
		// refresh the lifetime items
		refresh();
	}
	
	private void refresh() {
		
		rebuildLifetimeItems();

	}
	
	/**
	 * Rebuilds the lifetime items and updates the selected item to 
	 * anything supported by the order entry api. 
	 */
	private void rebuildLifetimeItems() {
		
		// Nothing is rebuilt until an account is known, so the constructor's items stay in place.
		if (account == null) {
			return;
		}
		
		try {
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			// FOK and FAK are offered only for LIMIT or MKT orders, or when no order type is set.
			boolean allowFokFak = orderType == null ? true : (OrderType.LIMIT == orderType || OrderType.MKT == orderType);
			OrderEntryController oec = OrderEntryController.getInstance();
			boolean liveTrading = oec != null ? oec.getTradingMode() == TradingMode.LIVE : true;
			// Tracks whether the current lifetime is still among the offered values.
			boolean found = false;
			
			List<EnumKey> timeLifetimes = new ArrayList<EnumKey>(5);
			
			for (TimeInForce tg : TimeInForce.values()) {
				if (api == null || api.isTifSupported(security, account, tg, liveTrading)) { 
					if(allowFokFak) {
						if (tg == lifetime) {
							found = true;
						}
						timeLifetimes.add(new EnumKey(tg));
					} else {
						if((tg != TimeInForce.FOK) && ((tg != TimeInForce.FAK))){
							if (tg == lifetime) {
								found = true;
							}							
							timeLifetimes.add(new EnumKey(tg));
	
						}
					}
				}
			}		
			
			// fall back to the first supported lifetime
			if (!found) {
				// For example, a FAK lifetime with an order type other than LIMIT or MKT is not
				// offered, so lifetime becomes the first offered value, or null if the API offers
				// none.
				if (timeLifetimes.size() > 0) {
					lifetime = (TimeInForce) (timeLifetimes.get(0)).getValue();
				} else {
					lifetime = null;
				}
			}
			// LifetimeItemsUpdate empties this list after it fills the combo; each rebuild makes a
			// fresh list.
			ThreadSupport.invokeNowOrLater(new LifetimeItemsUpdate(this, timeLifetimes));	
					
		} catch (Throwable t) {
			// Failures are reported and not thrown to the caller.
			ErrorReporter.report(t, this.getClass(),"exception updating lifetime for account " + account + " and orderType " + orderType);
		}
	}
	
	public long getDateMillis() {
		return dateField.getTimeValue();
	}

	public void setDateMillis(long date) {
		dateField.setMillis(date);
	}
	
	public void resetExpiry() {
		long tod = System.currentTimeMillis();
		// Resets the date to the start of the current day and the minimum quantity to 0.
		tod = Timestamps.truncateToDay(tod);
		dateField.setMillis(tod);
		minQtyField.setValue(0);
	}
	
	
	/**
	 * Focus order: the combo always comes first, then the date field's focusable parts, but only
	 * when that field is enabled, which happens for GTD.
	 */
	public ObjectListView getState() {
		ObjectList state = new ObjectList(4);
		state.add(lifetimeCombo);
		
		if (dateField.isEnabled()) {
			state.addAll(SwingUtils2.getFocusableComponents(dateField));
		}
		
		return state.getView();
	}	
	
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		lifetimeCombo.setEnabled(enable);
		// Same rule as updateFields: the date field is enabled only for GTD, the min-qty field
		// only for FAK.
		dateField.setEnabled(enable && getLifetime() == TimeInForce.GTD);
		minQtyField.setEnabled(enable && getLifetime() == TimeInForce.FAK);
	}
	
	public int getMinQtyWidth() {
		return minQtyField.getValue();
	}
	
	public void setMinQty(int minQty) {
		// Negative quantities are stored as 0; for example, -5 becomes 0.
		if(minQty < 0) { 
			minQty = 0;
		}
		minQtyField.setValue(minQty);
	}
	
	/**
	 * Only stored here; it takes effect on the next setFont call.
	 */
	public void setPadding(int nbChars, int top, int bottom, int left, int right) {
		padding = new FieldPadding(nbChars, top, bottom, left, right);
	}
	
	/**
	 * Set the font of all sub components of the {@link OrderLifetimeEditor}
	 */
	@Override
	public void setFont(Font f) {
		super.setFont(f);
		try {
			Font boldFont = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD);
			Font plainFont = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_PLAIN);

			// A font already in the bold style makes the combo, the min-qty field and the date
			// bold; otherwise they are plain. The min-qty label stays plain either way.
			if (f.getStyle() == boldFont.getStyle()) {
				if (lifetimeCombo != null) lifetimeCombo.setFont(boldFont);
				if (minQtyLabel != null) minQtyLabel.setFont(plainFont);
				if (minQtyField != null) minQtyField.setFont(boldFont);
				if (dateField != null) dateField.updateFont(boldFont);

			} else {
				if (lifetimeCombo != null) lifetimeCombo.setFont(plainFont);
				if (minQtyLabel != null) minQtyLabel.setFont(plainFont);
				if (minQtyField != null) minQtyField.setFont(plainFont);
				if (dateField != null) dateField.updateFont(plainFont);
			}

			if(padding != null) {
				FontMetrics metrics = FallbackFont.getMetrics(f);
				// For example, a 'W' 9 pixels wide, 4 chars and left and right padding of 2 give
				// 9*4+2+2 = 40 pixels. A 15-pixel line with top and bottom padding of 1 gives a
				// height of 17.
				int fixedWidth =  metrics.charWidth('W') * padding.getCharCount() + padding.getLeft() + padding.getRight();
				int fixedHeight =  metrics.getHeight() + padding.getTop() + padding.getBottom();

				lifetimeCombo.setFixedHeight(fixedHeight);
				int lifetimeWidth = metrics.stringWidth(minQtyLabel.getText());
				minQtyLabel.setFixedSize(lifetimeWidth + 4, fixedHeight);
				minQtyField.setFixedSize(fixedWidth, fixedHeight);
				// Unlike updateFields, the width adds 20 pixels when a card is shown.
				if(cardPanel.isVisible() || minQtyField.isShowing()) {
					this.setPreferredSize(new Dimension(lifetimeCombo.computeWidth() + cardPanel.getPreferredSize().width + 20, 20 ));	
				} else {
					this.setPreferredSize(new Dimension(lifetimeCombo.computeWidth() , 20 ));
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(),"Order Lifetime Editor - set font");
		}

		
	}
	

	

	public DateEditor getDateField() {
		return dateField;
	}

	public IntegerEditor getMinQtyField() {
		return minQtyField;
	}
	
	public void setLifetimeWidth(int width) {
		lifetimeCombo.setFixedWidth(width);
	}
	
	public int getActiveWidth() {
		// Zero when the lifetime is neither GTD nor FAK.
		Component activeComponent = getActivePanel();
		if(activeComponent == null) {
			return 0;
		}
		return widthOf(activeComponent);
	}


	private Component getActivePanel() {
		if(getLifetime() == TimeInForce.GTD) {
			return datePanel;
		}else if(getLifetime() == TimeInForce.FAK) {
			return minQtyPanel;
		}
		return null;
	}


	private int widthOf(Component c) {
		// A shown panel reports its laid-out width; a hidden one reports its preferred width.
		if(c.isVisible()) {
			return c.getWidth();
		}
		return c.getPreferredSize().width;
	}
}
