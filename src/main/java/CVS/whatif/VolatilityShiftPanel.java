package CVS.whatif;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Volatility shift panel housing a slider, a reset button, and two
 * radio buttons selecting how the shift is applied to volatility.
 * <p>
 * Texts displayed are localized.
 */
class VolatilityShiftPanel extends ComponentPanel
		implements StringActionListener {

	/* Panel name. */
	private String name;

	/* Upper label. */
	private AutoSizeLabel titleLabel;

	/* Display percentage near slider. */
	private AutoSizeLabel percentLabel;

	/* Slider. */
	private WhatIfSlider shiftSpinner;

	/* Checkbox for absolute volatility shift. */
	private RadioButton absoluteCheckBox;

	/* Checkbox for relative volatility shift. */
	private RadioButton relativeCheckBox;

	/* Reset button. */
	private FlushThread resetButton;

	/* Our listeners. */
	private ObjectList listeners;

	/**
	 * Build a new volatility widget.
	 * 
	 * @param name
	 *            Widget name.
	 */
	public VolatilityShiftPanel(String name) {

		/* Go for super. */
		super();

		/* Apply name. */
		this.name = name;

		/* Create components and get display labels. */
		titleLabel = new AutoSizeLabel(Messages.getMessage("Options", "id_shift_volatility"));
		percentLabel = new AutoSizeLabel("0%");
		// The slider spans -100 to +100 percent from 0; "0%" matches that starting value.
		shiftSpinner = new WhatIfSlider("shift", -100, 100, 0);
		// These command strings are the keys actionPerformed dispatches on.
		absoluteCheckBox = new RadioButton("absolute_percent",
				Messages.getMessage("Options", "id_volatility_absolute_percent"));

		relativeCheckBox = new RadioButton("relative_percent",
				Messages.getMessage("Options", "id_volatility_relative_percent"));

		resetButton = new FlushThread("reset");

		/* Create a group with the two checks. */
		RadioGroup p = new RadioGroup();
		p.addRadio(absoluteCheckBox);
		p.addRadio(relativeCheckBox);

		/* Absolute volatility is selected by default. */
		absoluteCheckBox.setSelected(true);

		/* Build empty listener object list. */
		this.listeners = new ObjectList(1);

		/* Build widget layout. */
		buildLayout();

		/* Install needed listeners. */
		shiftSpinner.addActionListener(this);
		// Hooks go in after the default radio selection, so that selection never reaches
		// actionPerformed.
		absoluteCheckBox.addActionListener(this);
		relativeCheckBox.addActionListener(this);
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

		/* Remove hooks and empty listener list. */
		shiftSpinner.removeActionListener(this);
		absoluteCheckBox.removeActionListener(this);
		relativeCheckBox.removeActionListener(this);
		resetButton.removeFireListener(this);
		listeners.release();

		/* Destroy component. */
		shiftSpinner.destroy();
		absoluteCheckBox.dispose();
		relativeCheckBox.dispose();
		resetButton.dispose();

		/* Go for super to terminate. */
		super.destroy();

		return;
	}

	/**
	 * Build layout for the panel.
	 */
	private void buildLayout() {

		/* Default font, compute size. */
		FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		// Example: font height 12 gives max(18, 20) = 20; font height 18 gives 24.
		int mh = Math.max(fm.getHeight() + 6, 20);
		resetButton.setFixedSize(mh, mh);

		/* Assemble header. */
		ComponentPanel i = new ComponentPanel();
		i.setLayout(new BoxLayout(i, BoxLayout.X_AXIS));

		i.add(titleLabel);
		i.add(Box.createHorizontalGlue());
		i.add(percentLabel);
		i.setOpaque(false);

		/* Assemble container for shift type selection. */
		ComponentPanel n = new ComponentPanel();
		n.setLayout(new BoxLayout(n, BoxLayout.X_AXIS));

		n.add(absoluteCheckBox);
		n.add(relativeCheckBox);
		n.add(Box.createHorizontalGlue());
		n.setOpaque(false);

		/* Assemble container for shifting by percentage. */
		ComponentPanel m = new ComponentPanel();
		m.setLayout(new BoxLayout(m, BoxLayout.X_AXIS));

		m.add(Box.createHorizontalGlue());
		m.add(shiftSpinner);
		m.add(resetButton);

		m.setOpaque(false);

		/* Begin lower widgets layout. */
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Top to bottom: title with percentage, then slider with reset, then the shift type
		// radios.
		add(i);
		add(m);
		add(n);
		return;
	}

	@Override
	public void setFont(Font f) {
		/* Run default implementation. */
		super.setFont(f);

		if (percentLabel != null) {
			percentLabel.setFont(f);
		}
	}

	@Override
	public void setBackground(Color bg) {
		/* Default behavior. */
		super.setBackground(bg);

		/* Copy background to children. */
		if (shiftSpinner != null) {
			shiftSpinner.setBackground(bg);
		}
		if (absoluteCheckBox != null) {
			absoluteCheckBox.setBackground(bg);
		}
		if (relativeCheckBox != null) {
			relativeCheckBox.setBackground(bg);
		}
	}

	@Override
	public void setWidth2(int w2) {
		super.setWidth2(w2);

		if (shiftSpinner != null) {
			shiftSpinner.setWidth2(w2);
		}
	}

	@Override
	public void setEnabled(boolean e) {
		/* Default behavior first. */
		super.setEnabled(e);

		/* Setup enabled state in all children. */
		if (percentLabel != null) {
			percentLabel.setEnabled(e);
		}
		if (shiftSpinner != null) {
			shiftSpinner.setEnabled(e);
		}
		if (titleLabel != null) {
			titleLabel.setEnabled(e);
		}
		if (absoluteCheckBox != null) {
			absoluteCheckBox.setEnabled(e);
		}
		if (relativeCheckBox != null) {
			relativeCheckBox.setEnabled(e);
		}
		if (resetButton != null) {
			resetButton.setEnabled(e);
		}

		return;
	}

	/**
	 * Get the shift value as selected on widget.
	 * 
	 * @return Shift value.
	 */
	public int getShift() {
		return shiftSpinner.getValue();
	}

	/**
	 * Set new value into shift spinner.
	 * 
	 * @param v
	 *            New spin value.
	 */
	public void setShift(int v) {
		shiftSpinner.setValue(v);
	}

	/**
	 * Return current selected volatility shift type.
	 * 
	 * @return Selected type.
	 */
	public VolatilityShiftType getShiftType() {
		// Anything other than the absolute radio being selected is reported as relative.
		return absoluteCheckBox
				.isSelected() ? VolatilityShiftType.SHIFT_WITH_ABSOLUTE_PERCENT : VolatilityShiftType.SHIFT_WITH_RELATIVE_PERCENT;
	}

	/**
	 * Set volatility shift type selected on widget.
	 * <p>
	 * Compatible type must be supplied as parameter, or else the
	 * instruction will have no effect at all.
	 * 
	 * @param t
	 *            Type.
	 */
	public void setShiftType(VolatilityShiftType t) {
		// Null or any other type leaves the current selection unchanged.
		if (t == VolatilityShiftType.SHIFT_WITH_ABSOLUTE_PERCENT) {
			absoluteCheckBox.setSelected(true);
		} else if (t == VolatilityShiftType.SHIFT_WITH_RELATIVE_PERCENT) {
			relativeCheckBox.setSelected(true);
		}

		return;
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
		/* Shift spinner handling. */
		if (a == "shift") {
			/* Update percentage text. */
			percentLabel.setText(String.valueOf(shiftSpinner.getValue()) + "%");

			/* Notify external agents if this is the final step. */
			if (!shiftSpinner.isValueAdjusting()) {
				// Intermediate drag steps only update the label; listeners hear just the settled
				// value.
				notifyChange();
			}
		}

		/* Volatility base changed. */
		else if (a == "absolute_percent") {
			/* Notify change. */
			if (absoluteCheckBox.isSelected()) {
				// Only the radio that is now selected notifies, so an event from the radio losing
				// selection is ignored.
				notifyChange();
			}
		} else if (a == "relative_percent") {
			/* Notify change. */
			if (relativeCheckBox.isSelected()) {
				notifyChange();
			}
		}

		/* Notice: a reset is perceived like a single step. */
		else if (a == "reset") {
			// Reset reuses the shift handling, so the label shows "0%" and listeners are notified
			// at most once.
			shiftSpinner.setValue(0);
			actionPerformed("shift");
		}

		return;
	}

	/**
	 * Notify that there was a change.
	 */
	private void notifyChange() {
		/* Notify change. */
		fireListeners();

		return;
	}

	/**
	 * Trigger an update listener change notification.
	 */
	public void refresh() {
		// Notifies listeners with the current values without changing any widget.
		notifyChange();
	}

	/**
	 * Setup font for display.
	 * 
	 * @param f
	 *            Font.
	 */
	public void applyFont(Font f) {
		int mh;

		/* Build temporary fonts at different styles. */
		Font nf = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_PLAIN);
		Font bf = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD);

		FontMetrics fm = FallbackFont.getMetrics(nf);

		/* At least 20 pixels. */
		mh = Math.max(fm.getHeight() + 6, 20);

		/* Setup new fonts. */
		if (titleLabel != null) {
			titleLabel.setFont(nf);
		}
		if (percentLabel != null) {
			percentLabel.setFont(bf);
		}
		if (absoluteCheckBox != null) {
			absoluteCheckBox.setFont(nf);
		}
		if (relativeCheckBox != null) {
			relativeCheckBox.setFont(nf);
		}
		if (shiftSpinner != null) {
			shiftSpinner.setFont(nf);
		}
		if (resetButton != null) {
			// Only the reset button is resized here; the slider keeps its own size.
			resetButton.setFixedSize(mh, mh);
		}

		return;
	}
}
