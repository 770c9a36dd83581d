package CVS.whatif;

import CVS.quotes.PriceConverter;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Arena for editing a {@link WhatIfUnderlying} record.
 * <p>
 * Positions must be supplied through {@link #updatePositions(ObjectListView)}
 * for the edit model to pick the relevant default price.
 */
class WhatIfUnderlyingPanel extends ComponentPanel
		implements StringActionListener, CheckListener {

	/* Panel name. */
	private String name;
	/* Underlying. */
	private WhatIfUnderlying underlying;
	/* Settlement checkbox. */
	private RadioButton settlementCheckBox;
	/* Value checkbox. */
	private RadioButton valueCheckBox;
	/* Reset button. */
	private FlushThread resetButton;
	/* Shift value label. */
	private AutoSizeLabel valueLabel;
	/* Shift spinner. */
	private WhatIfSlider shiftSpinner;
	/* The price field. */
	private WhatIfValueField priceField;
	/* Default price (obtained from live trading). */
	private double price;
	/* Current shift. */
	private int shift;
	/* Price source derived from positions. */
	private PriceSource positionPriceType;
	/* Our listeners. */
	private ObjectList listeners;

	/**
	 * Creates a new visual control with the given name.
	 * 
	 * @param name
	 *            Underlying control name.
	 */
	public WhatIfUnderlyingPanel(String name) {

		/* Initialize parent. */
		super();

		/* Store name. */
		this.name = name;

		/* Create components. */
		settlementCheckBox = new RadioButton("settlement",
				Messages.getMessage("Options", "id_settlement_underlying"));
		// The command strings given to the widgets are the keys actionPerformed dispatches on, so
		// a rename here needs the same rename there.
		valueCheckBox = new RadioButton("enable_value",
				Messages.getMessage("Options", "id_value_underlying"));

		this.resetButton = new FlushThread("reset_value");

		/* Put them into a group. */
		RadioGroup p = new RadioGroup();
		p.addRadio(settlementCheckBox);
		p.addRadio(valueCheckBox);

		/* Default value is live price. */
		valueCheckBox.setSelected(true);

		// Same format updateShiftLabel produces for a zero shift: a signed tick count followed by
		// " T".
		valueLabel = new AutoSizeLabel("0 T");

		/* Create spinner and price field. */
		shiftSpinner = new WhatIfSlider("shift", -100, 100, 0, true);
		// The shift spinner spans -100 to +100 ticks around the default price and starts at 0.
		priceField = new WhatIfValueField("value");

		/* Empty listener list. */
		listeners = new ObjectList(1);

		/* Build layout. */
		buildLayout();

		/* Install listening hooks. */
		settlementCheckBox.addActionListener(this);
		valueCheckBox.addActionListener(this);
		shiftSpinner.addActionListener(this);
		priceField.addListener(this);
		// Every widget reports to this panel; destroy removes exactly these hooks.
		resetButton.addFireListener(this);

		return;
	}

	@Override
	public void destroy() {

		/* Not if already destroyed. */
		if (canClose()) {
			// When canClose() reports true, hooks and components are left as they are.
			return;
		}

		/* Remove hooks. */
		settlementCheckBox.removeActionListener(this);
		valueCheckBox.removeActionListener(this);
		shiftSpinner.removeActionListener(this);
		priceField.removeListener(this);
		resetButton.removeFireListener(this);

		/* Empty listener list. */
		listeners.release();

		/* Destroy components. */
		priceField.destroy();
		shiftSpinner.destroy();
		valueCheckBox.dispose();
		resetButton.dispose();
		settlementCheckBox.dispose();

		/* Let super terminate. */
		super.destroy();

		return;
	}

	/**
	 * Build GUI layout for this panel.
	 */
	private void buildLayout() {

		/* Default font, compute sizes. */
		FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		/* At least 12 characters wide, minimum 150 pixels. */
		int mw = Math.max(fm.charWidth('W') * 12, 150);

		/* At least 20 pixels. */
		int mh = Math.max(fm.getHeight() + 6, 20);

		// Example: 'W' 10 px wide and font height 16 give mw = max(120, 150) = 150 and mh =
		// max(22, 20) = 22. The reset button is a square matching the field height.
		priceField.setComponentSize(mw, mh);
		resetButton.setFixedSize(mh, mh);

		/* Assemble container for settlement. */
		ComponentPanel s = new ComponentPanel();
		s.setLayout(new BoxLayout(s, BoxLayout.X_AXIS));
		s.add(settlementCheckBox);
		s.add(Box.createHorizontalGlue());
		s.setOpaque(false);

		/* Assemble container for value selection. */
		ComponentPanel v = new ComponentPanel();
		v.setLayout(new BoxLayout(v, BoxLayout.X_AXIS));
		v.add(valueCheckBox);
		v.add(Box.createHorizontalGlue());
		v.add(valueLabel);
		v.setOpaque(false);

		/* Assemble price field and reset button. */
		ComponentPanel s2 = new ComponentPanel();
		s2.setLayout(new BoxLayout(s2, BoxLayout.X_AXIS));
		s2.add(Box.createHorizontalGlue());
		s2.add(priceField);

		s2.add(resetButton);
		s2.setOpaque(false);

		/* Spacer panel, not added to the layout. */
		ComponentPanel s5 = new ComponentPanel();
		s5.setOpaque(false);
		s5.setComponentSize(20, 20);

		/* Assemble container for shifter. */
		ComponentPanel s6 = new ComponentPanel();
		s6.setLayout(new BoxLayout(s6, BoxLayout.X_AXIS));
		s6.add(shiftSpinner);

		s6.add(Box.createHorizontalGlue());
		s6.setOpaque(false);

		/* Vertical layout. */
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		add(s);
		add(v);

		/* Put white space between options. */
		add(Box.createVerticalGlue());

		/* Pile up stuff. */
		add(s2);

		add(Box.createVerticalGlue());
		add(s6);

		return;
	}

	@Override
	public void setFont(Font f) {
		/* Run default implementation. */
		super.setFont(f);

		if (valueLabel != null) {
			valueLabel.setFont(f);
		}
	}

	@Override
	public void setBackground(Color bg) {
		/* Default behavior. */
		super.setBackground(bg);

		if (settlementCheckBox != null) {
			settlementCheckBox.setBackground(bg);
		}
		if (shiftSpinner != null) {
			shiftSpinner.setBackground(bg);
		}
		if (priceField != null) {
			priceField.setBackground(bg);
		}
		if (valueCheckBox != null) {
			valueCheckBox.setBackground(bg);
		}
	}

	@Override
	public void setWidth2(int w2) {
		super.setWidth2(w2);

		if (shiftSpinner != null) {
			shiftSpinner.setWidth2(w2);
		}
		if (priceField != null) {
			priceField.setWidth2(w2);
		}
	}

	@Override
	public void setEnabled(boolean e) {
		super.setEnabled(e);
		// Children always mirror the panel's own enabled state.
		updateEnabled();
	}

	/**
	 * Update enabled state.
	 */
	private void updateEnabled() {
		boolean enabled = isEnabled();

		if (settlementCheckBox != null) {
			settlementCheckBox.setEnabled(enabled);
		}
		if (valueCheckBox != null) {
			valueCheckBox.setEnabled(enabled);
		}
		if (valueLabel != null) {
			valueLabel.setEnabled(enabled);
		}
		if (shiftSpinner != null) {
			shiftSpinner.setEnabled(enabled);
		}
		if (priceField != null) {
			priceField.setEnabled(enabled);
		}
		if (resetButton != null) {
			resetButton.setEnabled(enabled);
		}

		return;
	}

	/**
	 * Returns the current buffered underlying.
	 * <p>
	 * Do not alter the underlying generated from this.
	 * 
	 * @return Underlying buffer. This may be {@code null} if no
	 *         underlying has been loaded yet.
	 */
	public WhatIfUnderlying getUnderlying() {
		return underlying;
	}

	/**
	 * Setup underlying buffer that will be modified by this panel and
	 * load default information into the panel widgets.
	 * 
	 * @param u
	 *            The underlying to operate.
	 */
	public void setUnderlying(WhatIfUnderlying u) {
		// u must not be null: refreshFromUnderlying calls into it straight away.
		this.underlying = u;

		/* Must load underlying. */
		refreshFromUnderlying();

		return;
	}

	/**
	 * Refresh panel based on underlying record.
	 * <p>
	 * The underlying price is updated and the price field is loaded with
	 * the shifted price.
	 */
	private void refreshFromUnderlying() {
		/* Settlement mode uses settlement price, otherwise the position based one. */
		PriceSource m = (getPriceMode() == UnderlyingType.SETTLEMENT ? PriceSource.ST : positionPriceType);

		/* If no position based mode is available, settle with last. */
		if (m == null) {
			// positionPriceType stays null until updatePositions has run, hence the fallback to
			// last.
			m = PriceSource.LS;
		}

		/* Update price. */
		underlying.updatePrice(m);

		/* Obtain default price and shift. */
		this.price = underlying.getPrice();
		// The shift is read back from the spinner, so a refresh keeps the current offset. Example:
		// price 100.0, tick 0.25, shift +4 gives a field value of 101.0.
		this.shift = getShift();

		/* Compute resulting price by this shift value. */
		double r = price + (shift * underlying.getTickSize());

		char representation = underlying.getRepresentation();
		double qt = underlying.getTickSize();

		/* If decimals are enabled, convert the representation to decimals. */
		if (PriceConverter.isDecimal()) {
			// Only the displayed representation changes; the tick size passed on is always the
			// underlying's.
			char nr = PriceConverter.getDecimalPfi(representation, qt);
			if (representation != nr) {
				representation = nr;
			}
		}

		/* Update price field. */
		priceField.configure(representation, qt, r);

		return;
	}

	/**
	 * Convert the current price shift value to text as required.
	 */
	private void updateShiftLabel() {
		int s = shiftSpinner.getValue();

		StringBuilder b = new StringBuilder();
		// Only positive values get an explicit sign: 3 gives "+3 T", -3 gives "-3 T", 0 gives "0
		// T".
		if (s > 0) {
			b.append('+');
		}

		b.append(s);
		b.append(" T");

		valueLabel.setText(b.toString());
	}

	/**
	 * Update positions to know which is the default prices to use.
	 * <p>
	 * All positions are scanned and used to set up the shift price mode.
	 * <p>
	 * Price mode changes according to these rules:
	 * <ul>
	 * <li>If net position is long, use ask.</li>
	 * <li>If net position is short, use bid.</li>
	 * <li>If position is neutral, or if no position is present, use
	 * last trading price.</li>
	 * </ul>
	 * 
	 * @param p
	 *            List of positions to be scanned in search for the
	 *            current underlying.
	 */
	public void updatePositions(ObjectListView p) {

		try {
			int net = 0;
			ContractFactory cf = ContractFactory.getInstance();

			/* Scan for price. */
			if (p != null && p.size() > 0) {
				// With no underlying loaded this throws; the catch reports it and
				// positionPriceType keeps its previous value.
				Contract cn = underlying.getUnderlying();

				for (int n = 0; n < p.size(); n++) {
					WhatIfPosition position = (WhatIfPosition) p.get(n);

					/* Extract contract. */
					Contract c = position.getSecurity();

					/*
					 * If this is an option, we shall dig for its
					 * underlying.
					 */
					if (cf.isOption(c)) {
						// An option counts when its underlying contract equals this one; any other
						// contract counts only when it is this contract itself.
						if ((cf.asOption(c).getUnderlying()).equals(cn)) {
							// Buys add their quantity and every other side subtracts. Example: buy
							// 5, sell 2 gives net 3, so ask is used.
							if (position.getAccount() == Side.BUY) {
								net += position.getQuantity();
							} else {
								net -= position.getQuantity();
							}
						}
					} else {
						if (c.equals(cn)) {
							if (position.getAccount() == Side.BUY) {
								net += position.getQuantity();
							} else {
								net -= position.getQuantity();
							}
						}
					}
				}
			}

			/* Notice: see header comments. */
			positionPriceType = PriceSource.LS;
			if (net > 0) {
				positionPriceType = PriceSource.AK;
			} else if (net < 0) {
				positionPriceType = PriceSource.BD;
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "What-If - underlying editor, set positions");
		}

		return;
	}

	/**
	 * Get selected price mode.
	 * 
	 * @return Price mode.
	 */
	public UnderlyingType getPriceMode() {

		/* Settlement if checked, value otherwise. */
		if (settlementCheckBox.isSelected()) {
			return UnderlyingType.SETTLEMENT;
		}

		return UnderlyingType.VALUE;
	}

	/**
	 * Set the price model to value on screen.
	 * 
	 * @param n
	 *            New price mode.
	 */
	public void setPriceMode(UnderlyingType n) {
		// Any value other than SETTLEMENT, null included, selects value mode.
		if (n == UnderlyingType.SETTLEMENT) {
			settlementCheckBox.setSelected(true);
		} else {
			valueCheckBox.setSelected(true);
		}

		updateEnabled();
		return;
	}

	/**
	 * Return currently showed price.
	 * 
	 * @return Currently buffered value price.
	 */
	public double getPrice() {
		// This is the field's content, which differs from the buffered default price whenever a
		// shift is applied.
		return priceField.getValue();
	}

	/**
	 * Set currently buffered price and shift to particular values.
	 * 
	 * @param p
	 *            New price.
	 * @param rs
	 *            New shift.
	 */
	public void setPriceAndShift(double p, int rs) {
		/* Update buffer. */
		this.price = p;
		// Only the panel buffers and widgets change; the buffered price of the underlying record
		// is left alone.
		this.shift = rs;

		/* Transfer data. */
		priceField.setValue(p);
		shiftSpinner.setValue(rs);

		return;
	}

	/**
	 * Return the amount of shifts of underlying price from default
	 * value.
	 * 
	 * @return Price shift applied to default value (in ticks shift,
	 *         not price value).
	 */
	public int getShift() {
		return shiftSpinner.getValue();
	}

	/**
	 * Register a listener to this editor, to be notified of events.
	 * 
	 * @param l
	 *            Listener to be registered.
	 */
	public void addListener(StringActionListener l) {
		listeners.add(l);
		return;
	}

	/**
	 * Remove a listener to this editor.
	 * 
	 * @param l
	 *            Listener to be removed.
	 */
	public void removeListener(StringActionListener l) {
		listeners.removeIdentity(l);
		return;
	}

	/**
	 * Notify listeners of any event.
	 */
	private void fireListeners() {
		for (int n = 0; n < listeners.size(); n++) {
			((StringActionListener)listeners.get(n)).actionPerformed(name);
		}
		return;
	}

	@Override
	public void actionPerformed(String a) {

		/* Depending on the event, refresh price. */
		if (a == "settlement") {
			/* UI adjustment. */
			updateEnabled();

			/* Alter underlying references. */
			refreshFromUnderlying();

			/* Notify change of data. */
			fireListeners();
		}

		/* Shift change. */
		else if (a == "shift") {
			updateShiftLabel();

			// Without an underlying the label still follows the spinner, but the field and
			// listeners are left alone.
			if (underlying != null) {
				price = underlying.getPrice();
				shift = shiftSpinner.getValue();

				double ky = price + (shift * underlying.getTickSize());
				priceField.setValue(ky);
				// While the slider is dragged, the label and the field follow every step, but
				// listeners hear only the final value.
				if (!shiftSpinner.isValueAdjusting()) {
					/* Notify change of information. */
					fireListeners();
				}
			}
		} else if (a == "enable_value") {
			updateEnabled();

			/* Notify only if value mode has been selected. */
			if (valueCheckBox.isSelected()) {
				fireListeners();
			}
		} else if (a == "value") {
			if (underlying == null) {
				return;
			}
			price = underlying.getPrice();
			// Reverse of the shift formula. Example: typed 101.1, base 100.0, tick 0.25 gives 4.4,
			// which rounds to 4 ticks.
			shift = (int)Math.round((priceField.getValue() - price) / underlying.getTickSize());
			shiftSpinner.setValue(shift);
			updateShiftLabel();

			// A typed price notifies listeners only in value mode; in settlement mode it just
			// updates the spinner and label.
			if (valueCheckBox.isSelected()) {
				fireListeners();
			}
		} else if (a == "reset_value") {
			/* Perform reset and notify. */
			shiftSpinner.setValue(0);
			// The spinner is zeroed first, so refreshFromUnderlying reads shift 0 and loads the
			// unshifted price.
			refreshFromUnderlying();

			/* Notify change of data. */
			fireListeners();
		}

		return;
	}

	@Override
	public void checkPerformed(String a, boolean b) {
		/* Just redirect. */
		actionPerformed(a);
		return;
	}

	/**
	 * Update price representation and value for currently buffered
	 * price value and contract underlying.
	 * <p>
	 * Representation will be kept as is if decimal conversion is not
	 * active.
	 */
	public void updatePriceRepresentation() {
		/* If not initialized. */
		if (priceField == null || underlying == null) {
			return;
		}

		try {
			double qt = underlying.getTickSize();
			char representation = underlying.getRepresentation();

			/* Fetch value. */
			double r = priceField.getValue();
			if (Double.isNaN(r)) {
				// An empty field redisplays its fallback value under the new representation.
				r = priceField.getFallbackValue();
			}

			/* If decimals are enabled, convert the representation to decimals. */
			if (PriceConverter.isDecimal()) {
				char nr = PriceConverter.getDecimalPfi(representation, qt);
				if (representation != nr) {
					representation = nr;
				}
			}

			/* Update price field. */
			priceField.setRepresentation(representation, qt);
			priceField.setValue(r);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Update price representation");
		}

		return;
	}

	/**
	 * Setup font for display.
	 * 
	 * @param f
	 *            Font.
	 */
	public void applyFont(Font f) {
		int mh, mw;

		/* Build temporary fonts at different styles. */
		Font nf = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_PLAIN);
		Font bf = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD);

		// Same sizing rules as buildLayout, so a font change keeps the price field and the square
		// reset button in step.
		FontMetrics fm = FallbackFont.getMetrics(nf);

		/* At least 12 characters wide, minimum 150 pixels. */
		mw = Math.max(fm.charWidth('W') * 12, 150);

		/* At least 20 pixels. */
		mh = Math.max(fm.getHeight() + 6, 20);

		/* Set new labels. */
		if (valueLabel != null) {
			// The shift label is the only bold widget; the rest use the plain style.
			valueLabel.setFont(bf);
		}
		if (settlementCheckBox != null) {
			settlementCheckBox.setFont(nf);
		}
		if (valueCheckBox != null) {
			valueCheckBox.setFont(nf);
		}
		if (resetButton != null) {
			resetButton.setFont(nf);
		}

		if (priceField != null) {
			priceField.setFont(nf);
			priceField.setComponentSize(mw, mh);
		}

		if (resetButton != null) {
			resetButton.setFixedSize(mh, mh);
		}

		if (shiftSpinner != null) {
			shiftSpinner.setFont(nf);
		}

		return;
	}
}
