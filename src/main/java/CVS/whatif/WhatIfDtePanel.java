package CVS.whatif;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.Side;
import CVS.ComponentsV2.editors.StyleOptions;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.i18n.Messages;
import CVS.quotes.BidAskMode;
import CVS.quotes.OptionSeries;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.DateTime;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * 调整到期时间。
 */

class WhatIfDtePanel extends ComponentPanel implements StringActionListener {
	/** 刷新任务 */
	private Refresher refresher;

	/** 放入侦听器的指标 */
	private String actionCommand;

	/** 标题标签 */
	private AutoSizeLabel titleLabel;

	/** 值标签 */
	private AutoSizeLabel valueLabel;

	/** 调整shift的旋转控制按钮 */
	private WhatIfSlider shiftSpinner;

	/** 重置到期时间的按钮 */
	private FlushThread resetButton;

	/** 显示当前到期日的编辑器 */
	private DateEditor dateField;

	/** 数据源 */
	private WhatIfPage dataSource;

	/** 等待从数据源加载默认值 */
	private boolean awaitingLoad;

	/** 标的合约 */
	private Contract underlying;

	/** 到期日 */
	private DateTime expiryDate;

	/** DTE */
	private OptionSeries dteInfo;

	/** 侦听这个面板的侦听器 */
	private ObjectList listeners;

	/** 正在更新控件的标志 */
	private boolean updating;

	/**
	 * 构造器
	 * 
	 * @param ac
	 *            通过该页派发的动作命令
	 */
	public WhatIfDtePanel(String ac) {
		// remember the action command
		this.actionCommand = ac;

		// create components
		this.titleLabel = new AutoSizeLabel(Messages.getMessage("Options", "id_shift_dte"));

		// Placeholder until a contract is loaded.
		this.valueLabel = new AutoSizeLabel("0 D");

		// The 0..1000 range is temporary; loadDefault narrows it to 0..days-to-expiry.
		this.shiftSpinner = new WhatIfSlider("shift", 0, 1000, 0, true);

		this.resetButton = new FlushThread("reset");

		StyleOptions styles = new StyleOptions();
		styles.setOpaque(true);
		// The date editor starts hidden.
		styles.setVisible(false);
		styles.setSide(Side.RIGHT);
		dateField = new DateEditor("date", styles);

		this.listeners = new ObjectList(1);

		// layout
		layoutComponents();

		// attach listener
		this.shiftSpinner.addActionListener(this);
		this.resetButton.addActionListener(this);
		this.dateField.addChangeListener(this);

		this.refresher = new Refresher(this);
		// Runs every 100 ms after a 100 ms delay. loadDefault returns at once unless a load is
		// pending.
		TimerRegistry.getInstance().getDefaultGroup().schedule(refresher, 100L, 100L);
	}

	/**
	 * 资源回收
	 */
	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}

		// The refresher is cancelled first so loadDefault cannot run against destroyed components.
		this.refresher.cancelSafely();
		this.dateField.removeChangeListener(this);
		this.shiftSpinner.removeActionListener(this);
		this.resetButton.removeActionListener(this);

		this.listeners.release();
		this.dateField.destroy();
		this.shiftSpinner.destroy();
		this.resetButton.dispose();

		super.destroy();
	}

	/**
	 * 布局组件
	 * 
	 */
	private void layoutComponents() {
		Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fm = FallbackFont.getMetrics(f);

		// The height is at least 20 px. For example, a 12 px font gives max(18, 20) = 20 and a 16
		// px font gives 22.
		int buttonHeight = Math.max(fm.getHeight() + 6, 20);

		this.resetButton.setButtonSize(buttonHeight, buttonHeight);
		this.dateField.updateFont(f);

		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(this.titleLabel);
		panel.add(Box.createHorizontalGlue());
		panel.add(this.valueLabel);
		panel.setOpaque(false);

		ComponentPanel shiftPanel = new ComponentPanel();
		shiftPanel.setLayout(new BoxLayout(shiftPanel, BoxLayout.X_AXIS));
		shiftPanel.add(this.shiftSpinner);
		shiftPanel.add(Box.createHorizontalGlue());
		shiftPanel.setOpaque(false);

		ComponentPanel fieldPanel = new ComponentPanel();
		fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.X_AXIS));
		fieldPanel.add(Box.createHorizontalGlue());
		fieldPanel.add(this.dateField);
		fieldPanel.add(Box.createHorizontalStrut(5));
		fieldPanel.add(resetButton);
		fieldPanel.setOpaque(false);

		// Top to bottom: title and value, date with reset, then the slider.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(panel);
		add(fieldPanel);
		add(shiftPanel);
		add(Box.createVerticalGlue());
	}

	/**
	 * @see java.awt.Component#setFont(Font)
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (this.valueLabel != null) {
			this.valueLabel.setFont(font);
		}
	}

	/**
	 * @see java.awt.Component#setBackground(Color)
	 */
	@Override
	public void setBackground(Color c) {
		super.setBackground(c);
		if (this.shiftSpinner != null) {
			this.shiftSpinner.setBackground(c);
		}
	}

	/**
	 * @see ComponentPanel#setWidth2(int)
	 */
	@Override
	public void setWidth2(int width) {
		super.setWidth2(width);

		if (this.shiftSpinner != null) {
			this.shiftSpinner.setWidth2(width);
		}
	}

	/**
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (this.valueLabel != null) {
			this.valueLabel.setEnabled(enabled);
		}

		if (this.shiftSpinner != null) {
			this.shiftSpinner.setEnabled(enabled);
		}

		if (this.titleLabel != null) {
			this.titleLabel.setEnabled(enabled);
		}

		if (this.resetButton != null) {
			this.resetButton.setEnabled(enabled);
		}

		if (this.dateField != null) {
			this.dateField.setEnabled(enabled);
		}
	}

	/**
	 * @return Returns the shift.
	 */
	public int getShift() {
		return this.shiftSpinner.getValue();
	}

	/**
	 * @param value
	 *            The shift to set.
	 */
	public void setShift(int value) {
		this.shiftSpinner.setValue(value);
	}

	/**
	 * Sets the data source and tracking position
	 * 
	 * @param source
	 *            数据源
	 * @param u
	 *            Tracking position
	 */
	public void setDataSource(WhatIfPage source, WhatIfUnderlying u) {
		// the refresher performs the actual load
		this.dataSource = source;
		// Loading is deferred to the refresher. The u argument is not used.
		this.awaitingLoad = true;
	}

	/**
	 * Add listener
	 * 
	 * @param listener
	 *            The listener to add
	 */
	public void addListener(StringActionListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Removes listener
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	public void removeListener(StringActionListener listener) {
		this.listeners.removeIdentity(listener);
	}

	/**
	 * Notify listeners
	 */
	private void notifyListeners() {

		for (int i = 0; i < this.listeners.size(); i++) {
			StringActionListener listener = (StringActionListener) this.listeners.get(i);
			listener.actionPerformed(this.actionCommand);
		}
	}

	/**
	 * @see StringActionListener#actionPerformed(String)
	 */
	@Override
	public void actionPerformed(String command) {
		// Set while controls are changed from code, so their own events do not loop back here.
		if (this.updating) {
			return;
		}

		if (command == "shift") {
			updateValueLabel();

			// The label follows every drag step, but the date and listeners only update once
			// dragging stops.
			if (!this.shiftSpinner.isValueAdjusting()) {
				// update date
				onShiftChanged();

				// callback
				notifyListeners();
			}
		}
		else if (command == "date") {
			onDateChanged();

			// callback
			notifyListeners();
		}
		else if (command == "reset") {		    
			// Reset re-dispatches "shift", so the date and listeners follow the zero shift.
			setShift(0);
			// update date
			actionPerformed("shift");
		}
	}

	/**
	 * Loads the DTE for the data source
	 */
	final void loadDefault() {
		// Every early return below leaves awaitingLoad true, so the next refresher tick tries
		// again.
		if (!this.awaitingLoad) {
			return;
		}

		if (this.dataSource == null) {
			return;
		}

		try {
			ObjectListView data = this.dataSource.snapshotSecurities();
			if ((data == null) || (data.size() <= 0)) {
				return;
			}

			// determine the option contract
			ContractDetails o = (ContractDetails) data.get(data.size() >> 2);
			if (o == null) {
				return;
			}

			// look up the quote model
			QuoteModel r = ServiceLocator.getInstance().getQuoteHandler().findQuote((Contract) o, BidAskMode.NO_BID_ASK);
			if (r != null) {
				this.dteInfo = r.getSeries();
				// remember the expiry
				this.expiryDate = r.getExpiry();
				if (this.expiryDate == null) {
					return;
				}
			}
			else {
				return;
			}

			// grab necessary parameters
			int mMaximumOffset = getShift();

			// remember the underlying
			this.underlying = r.getUnderlying();

			// compute the start of the current day
			long timeStart = DateUtil2.truncateToDay(this.underlying.getElapsed());
			int maximumOffset = this.dteInfo.daysToExpiryNow();
			// The current shift is capped at days to expiry. For example, a shift of 40 with 30
			// days left becomes 30, and the date becomes day start + 30 × 86400000 ms.
			if (mMaximumOffset > maximumOffset) {
				mMaximumOffset = maximumOffset;
			}

			if (mMaximumOffset > 0) {
				timeStart = timeStart + (mMaximumOffset * 86400000L);
			}

			DateTime date = new DateTime(timeStart);

			// update the display
			this.updating = true;

			// The range is set before the value so that a shift up to the new maximum is accepted.
			this.shiftSpinner.setRange(0, maximumOffset);
			this.shiftSpinner.setValue(mMaximumOffset);

			// set the value on the date
			this.dateField.setDate(date);

			this.updating = false;

			// update the value label
			updateValueLabel();

			// no longer waiting
			this.awaitingLoad = false;

			// update the listeners
			notifyListeners();
		}
		catch (Throwable e) {
		    ErrorReporter.report(e, getClass(), "What-If - DTE try to load the default value");
		}
	}

	/**
	 * Called when the shift spinner is updated
	 */
	private void onShiftChanged() {
		// grab our underlying
		Contract u = this.underlying;
		if (u == null) {
			return;
		}

		try {
			int currentDateStart = this.shiftSpinner.getValue();

			long wf = DateUtil2.truncateToDay(u.getElapsed());
			// Whole days are added to the underlying's day start; for example, a shift of 3 adds
			// 259200000 ms.
			if (currentDateStart != 0) {
				wf = wf + (currentDateStart * 86400000L);
			}

			// create a new date
			DateTime date = new DateTime(wf);

			DebugLogger.debug("WI-DTE- shift updated to " + currentDateStart + "  -> date=[" + date + "]");

			// update the date display
			this.updating = true;
			this.dateField.setDate(date);
			this.updating = false;
		}
		catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "What-If - DTE shift updated");
		}
	}

	/**
	 * Updates the shift to the given date
	 */
	private void onDateChanged() {
		// grab our underlying
		Contract u = this.underlying;
		if (u == null) {
			return;
		}

		try {
			// retrieve the current value
			DateTime date = this.dateField.getValue();

			// reduce everything to day-level
			long dd = DateUtil2.truncateToDay(date.getMillis());
			long wf = DateUtil2.truncateToDay(u.getElapsed());

			// compute difference in days
			int offset = (int) Math.round((dd - wf) / 86400000.0);

			// Dates before the underlying's day are snapped back to that day with no listener
			// callback.
			if (offset < 0) {
				this.dateField.setDate(new DateTime(wf));
				return;
			}

			// debug
			DebugLogger.debug("WI-DTE- date updated to [" + date + "] -> shift=" + offset);

			// performed the update
			this.updating = true;

			// set the shift
			this.shiftSpinner.setValue(offset);

			// check if the shift value was clamped
			int shift = this.shiftSpinner.getValue();
			// The slider may clamp to its range, so the date is rewritten to the shift it actually
			// took.
			if (shift != offset) {
				long tf = DateUtil2.truncateToDay(u.getElapsed());
				if (shift != 0) {
					tf = tf + (shift * 86400000L);
				}

				// create a new date
				DateTime sd = new DateTime(tf);

				// reset the date
				this.dateField.setDate(sd);
			}

			this.updating = false;

			// update the value label
			updateValueLabel();
		}
		catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "What-If - DTE date updated");
		}
	}

	/**
	 * Updates the DTE value field
	 */
	private void updateValueLabel() {
		// grab our underlying
		Contract u = this.underlying;
		if (u == null) {
			return;
		}

		// grab our expiry
		DateTime expiry = this.expiryDate;
		if (expiry == null) {
			return;
		}

		try {
			long td = DateUtil2.truncateToDay(u.getElapsed());
			long df = DateUtil2.truncateToDay(expiry.getMillis());
			int mMaximumOffset = this.dteInfo.daysToExpiryNow();
			int currentDateStart = this.shiftSpinner.getValue();
			// The remaining days are expiry days minus the shift; for example, 30 − 12 shows "18
			// D".
			int dte = mMaximumOffset - currentDateStart;

			StringBuilder b = new StringBuilder();
			b.append(dte);
			b.append(" D");

			this.valueLabel.setText(b.toString());
		}
		catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "What-If - DTE update value label");
		}
	}

	/**
	 * Applies the given font to the components
	 * 
	 * @param font
	 *            The base font
	 */
	public void applyFont(Font font) {
		// Compute the font variations
	    Font regular = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
		Font cell = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);

		// size the buttons
		FontMetrics fm = FallbackFont.getMetrics(regular);
		int buttonHeight = Math.max(fm.getHeight() + 6, 20);

		// Update font on labels
		if (this.valueLabel != null) {
			this.valueLabel.setFont(cell);
		}

		// Update font on labels
		if (this.titleLabel != null) {
			this.titleLabel.setFont(regular);
		}

		// Update the reset button
		if (this.resetButton != null) {
			this.resetButton.setFont(regular);
		}

		if (this.dateField != null) {
			this.dateField.updateFont(regular);
		}

		if (this.shiftSpinner != null) {
			this.shiftSpinner.setFont(regular);
		}

		if (this.resetButton != null) {
			this.resetButton.setButtonSize(buttonHeight, buttonHeight);
		}
	}
}
