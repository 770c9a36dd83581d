/*
 * Composite Swing editor for a date: a DateTextField in the center of a BorderLayout, with
 * increase/decrease buttons and a spinner item that opens a DatePickerDialog. The constructor
 * creates the field first. rebuildLayout then picks one of four private layout methods from
 * showButtons, autoLayout and either the editor's button layout or the arrows preference. Each of
 * those methods clears the panel and creates a new spinner. Value access, stepping and focus all
 * go through the date field, and a PreferenceListener registered in the constructor and removed in
 * dispose rebuilds the layout when the arrows preference changes.
 */
package CVS.ComponentsV2.editors;

import CVS.GeneralSettings;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.datepicker.DatePickerDialog;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * Date editor with a text field, increase/decrease buttons and a spinner item.
 */
public class DateEditor extends AbstractIncreaseDecreaseEditor
{
	/**
	 * Created once in the constructor and kept across layout rebuilds, unlike the spinner; it
	 * holds both the text and the calendar model.
	 */
	private DateTextField dateField;
	/**
	 * Null until the first rebuildLayout, then replaced with a new instance by every layout
	 * method, so a reference obtained from getSpinner before a rebuild no longer points at the
	 * displayed item.
	 */
	private IconItem spinner;
	/**
	 * Moves the spinner and button group to BorderLayout.WEST instead of EAST in the layouts that
	 * read it.
	 */
	private boolean buttonsOnLeft;
	/**
	 * Set from the constructor's isOpaque argument; when false, rebuildLayout lets the arrows
	 * preference choose the layout.
	 */
	private boolean showButtons = true;
	/**
	 * Package-visible because RefreshTask2 reads it to decide whether a preference change rebuilds
	 * this editor; it also switches updateFont between a measured width and a fixed width.
	 */
	boolean autoLayout = true;
	/**
	 * Last font given to updateFont; RefreshTask2 reapplies it after a rebuild.
	 */
	Font currentFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	/**
	 * Supplies the icons, sizes and spinner instances for every layout, and is attached to the
	 * editor at the end of construction.
	 */
	private final FullButtonStyle componentFactory;
	/**
	 * Registered with the general settings in the constructor; dispose unregisters it and clears
	 * the reference.
	 */
	private PreferenceListener preferenceListener;

	public DateEditor(String aLabel)
	{
		// Defaults: buttons on the right, left-aligned text, showButtons and autoLayout on, and
		// EditButtonStyle2 styling.
		this(aLabel, false, false, true, true, new EditButtonStyle2());
	}

	public DateEditor(String label, StyleOptions style)
	{
		this(label, (style.getSide() == Side.LEFT), (style.getAlignment() == Alignment2.RIGHT), style.isOpaque(), style.isVisible(),
				style.getRenderer());
		// Runs only after the delegated constructor has built a layout, because updateFont
		// measures the spinner and the increase button.
		updateFont(style.getFont());
	}

	public DateEditor(String aLabel, boolean buttonsOnLeft, boolean isRightAligned, boolean isOpaque, boolean autoSwitch,
			FullButtonStyle stylingFactory)
	{
		super(aLabel, stylingFactory);
		this.buttonsOnLeft = buttonsOnLeft;
		this.componentFactory = stylingFactory;
		showButtons = isOpaque;
		autoLayout = autoSwitch;
		// The field must exist before rebuildLayout, which reads its font to size the icons and
		// the spinner.
		dateField = new DateTextField(aLabel, TimeFormat.DATE);
		dateField.setFixedSize(80, 20);
		if (isRightAligned)
			dateField.setHorizontalAlignment(SwingConstants.RIGHT);
		rebuildLayout();
		setDate(new DateTime());

		preferenceListener = new PreferenceListener(this);
		// Listening starts only after a layout exists, because the refresh it schedules calls
		// rebuildLayout and updateFont on this editor.
		GeneralSettings.getInstance().getProperties().addChangeListener(preferenceListener);
		stylingFactory.attachTo(this);
	}

	/**
	 * Free resources.
	 */
	@Override
	public void dispose()
	{
		if (this.canClose())
			return;

		// Releases the child components first; once the listener is removed, preference changes no
		// longer schedule refreshes for this editor.
		dateField.dispose();
		spinner.dispose();
		GeneralSettings.getInstance().getProperties().removeChangeListener(preferenceListener);
		preferenceListener = null;

		super.dispose();

	}

	public void addChangeListener(StringActionListener l)
	{
		// Listeners live on the date field and are notified by its fireChange, for example after
		// stepping, parsing or a picker selection changes the text.
		dateField.addChangeListener(l);
	}

	public void removeChangeListener(StringActionListener l)
	{
		dateField.removeChangeListener(l);
	}

	/**
	 * Build the layout. As there are five different possible layouts we need to test which what was requested and build the right
	 * one
	 */
	@Override
	protected void rebuildLayout()
	{

		// showButtons with autoLayout uses the layout from getEditorLayout(): stacked buttons for
		// SPINNING_BUTTONS, side buttons otherwise. showButtons without autoLayout shows only the
		// spinner. Without showButtons the arrows preference picks the layout.
		ButtonLayout buttonLayout = getEditorLayout();

		if (showButtons)
		{
			if (autoLayout)
			{
				if (buttonLayout == ButtonLayout.SPINNING_BUTTONS)
					initComponents();
				else
					stopRepeaters();
			} else
				armButtons();
		} else
			layoutFromPreference();
		// Every layout method creates a new spinner, so the current enabled state is pushed again
		// through the setEnabled override to reach it and the field.
		setEnabled(isEnabled());
	}

	/**
	 * Layout with stacked increase/decrease buttons next to the spinner
	 */
	private void initComponents()
	{
		// Clearing first lets this run again on a preference refresh without duplicating children.
		this.removeAll();

		setIcons(componentFactory.getIncreaseIcon(ButtonLayout.SPINNING_BUTTONS, dateField.getFont()),
				componentFactory.getDecreaseIcon(ButtonLayout.SPINNING_BUTTONS, dateField.getFont()));
		// Half-height buttons stack as a 2x1 grid that matches the 20-pixel spinner.
		setButtonSize(20, 10);

		spinner = componentFactory.createEditButton(dateField.getFont());
		spinner.setButtonSize(20, 20);
		spinner.addActionListener(getActionListener());

		TransparentPanel rightSideButtons = new TransparentPanel();
		rightSideButtons.setFocusable(false);
		rightSideButtons.setLayout(new GridLayout(2, 1));
		rightSideButtons.add(increaseButton);
		rightSideButtons.add(decreaseButton);
		rightSideButtons.moveBy(20, 20);

		TransparentPanel leftSideButtons = null;
		TransparentPanel rightSide = null;

		// With buttons on the left only the spinner goes WEST and the stacked pair stays EAST;
		// otherwise the pair and the spinner share a 1x2 grid on the east side, pair first.
		if (buttonsOnLeft)
		{
			leftSideButtons = new TransparentPanel();
			leftSideButtons.setFocusable(false);
			leftSideButtons.setLayout(new GridLayout(1, 1));
			leftSideButtons.add(spinner);

			rightSide = new TransparentPanel();
			rightSide.setFocusable(false);
			rightSide.setLayout(new GridLayout(1, 1));
			rightSide.add(rightSideButtons);
		} else
		{
			rightSide = new TransparentPanel();
			rightSide.setFocusable(false);
			rightSide.setLayout(new GridLayout(1, 2));
			rightSide.add(rightSideButtons);
			rightSide.add(spinner);
		}

		setLayout(new BorderLayout());
		add(dateField, BorderLayout.CENTER);
		if (rightSide != null)
			add(rightSide, BorderLayout.EAST);
		if (leftSideButtons != null)
			add(leftSideButtons, BorderLayout.WEST);
		setMinimumSize(new Dimension(140, 20));
		updateUI();
	}

	/*
	 * Layout with the decrease and increase buttons on opposite sides of the field
	 */
	private void stopRepeaters()
	{
		this.removeAll();

		setIcons(componentFactory.getIncreaseIcon(ButtonLayout.SIDE_BUTTONS, dateField.getFont()),
				componentFactory.getDecreaseIcon(ButtonLayout.SIDE_BUTTONS, dateField.getFont()));
		setButtonSize(20, 20);
		// Non-focusable side buttons are skipped by keyboard focus traversal, so Tab moves on from
		// the text field.
		decreaseButton.setFocusable(false);
		increaseButton.setFocusable(false);

		spinner = componentFactory.createEditButton(dateField.getFont());
		spinner.setButtonSize(20, 20);
		spinner.addActionListener(getActionListener());

		TransparentPanel spinnerAndIncrease = new TransparentPanel();
		spinnerAndIncrease.setFocusable(false);
		spinnerAndIncrease.setLayout(new GridLayout(1, 2));

		// Right-hand layout puts decrease WEST with increase and spinner EAST; left-hand layout
		// puts spinner and decrease WEST with increase EAST.
		if (!buttonsOnLeft)
		{
			spinnerAndIncrease.add(increaseButton);
			spinnerAndIncrease.add(spinner);
		} else
		{
			spinnerAndIncrease.add(spinner);
			spinnerAndIncrease.add(decreaseButton);
		}

		setLayout(new BorderLayout());
		add(dateField, BorderLayout.CENTER);
		if (!buttonsOnLeft)
		{
			add(decreaseButton, BorderLayout.WEST);
			add(spinnerAndIncrease, BorderLayout.EAST);
		} else
		{
			add(spinnerAndIncrease, BorderLayout.WEST);
			add(increaseButton, BorderLayout.EAST);

		}

		setMinimumSize(new Dimension(160, 20));
		updateUI();
	}

	/**
	 * Layout with the spinner only
	 */
	private void armButtons()
	{
		this.removeAll();
		// Only the spinner is placed here; the increase and decrease buttons are not added to the
		// panel.
		spinner = componentFactory.createEditButton(dateField.getFont());
		spinner.setButtonSize(20, 20);
		spinner.addActionListener(getActionListener());

		TransparentPanel rightSideButtons = new TransparentPanel();
		rightSideButtons.setFocusable(false);
		rightSideButtons.setLayout(new GridLayout(1, 1));
		rightSideButtons.add(spinner);
		setLayout(new BorderLayout());
		add(dateField, BorderLayout.CENTER);
		if (buttonsOnLeft)
			add(rightSideButtons, BorderLayout.WEST);
		else
			add(rightSideButtons, BorderLayout.EAST);
		setMinimumSize(new Dimension(120, 20));
		updateUI();
	}

	/**
	 * Layout chosen from the preference for using up/down arrows in number editors
	 */
	private void layoutFromPreference()
	{
		this.removeAll();

		boolean isArrowsEnabled = isUpDownArrowsEnabled();
		// With the preference on, stacked 20x10 buttons go EAST and the minimum width is 120; with
		// it off, 20x20 decrease goes WEST and increase EAST, minimum width 140.
		ButtonLayout layout = isArrowsEnabled ? ButtonLayout.SPINNING_BUTTONS : ButtonLayout.SIDE_BUTTONS;
		TransparentPanel rightSideButtons = null;
		TransparentPanel leftSideButtons = null;
		// Creating the spinner in this path as well keeps it non-null for setEnabled and
		// updateFont, which dereference it.
		spinner = componentFactory.createEditButton(dateField.getFont());
		spinner.setButtonSize(20, 20);
		spinner.addActionListener(getActionListener());
		if (layout == ButtonLayout.SPINNING_BUTTONS)
		{ // use the spinner icon
			setIcons(componentFactory.getIncreaseIcon(ButtonLayout.SPINNING_BUTTONS, dateField.getFont()),
					componentFactory.getDecreaseIcon(ButtonLayout.SPINNING_BUTTONS, dateField.getFont()));
			setButtonSize(20, 10);

			rightSideButtons = new TransparentPanel();
			rightSideButtons.setFocusable(false);
			rightSideButtons.setLayout(new GridLayout(2, 1));
			rightSideButtons.add(increaseButton);
			rightSideButtons.add(decreaseButton);
			rightSideButtons.moveBy(20, 20);

			TransparentPanel rightSide = null;

			if (buttonsOnLeft)
			{
				leftSideButtons = new TransparentPanel();
				leftSideButtons.setFocusable(false);
				leftSideButtons.setLayout(new GridLayout(1, 1));
				leftSideButtons.add(rightSideButtons);
				rightSideButtons = null;
				rightSide = leftSideButtons;
			} else
			{
				TransparentPanel spinnerAndIncrease = new TransparentPanel();
				spinnerAndIncrease.setFocusable(false);
				spinnerAndIncrease.setLayout(new GridLayout(1, 2));
				spinnerAndIncrease.add(rightSideButtons);
				rightSideButtons = null;
				rightSide = spinnerAndIncrease;
			}
			setLayout(new BorderLayout());
			add(dateField, BorderLayout.CENTER);
			if (rightSide != null)
				add(rightSide, BorderLayout.EAST);
			setMinimumSize(new Dimension(120, 20));
		} else
		{
			setIcons(componentFactory.getIncreaseIcon(ButtonLayout.SIDE_BUTTONS, dateField.getFont()),
					componentFactory.getDecreaseIcon(ButtonLayout.SIDE_BUTTONS, dateField.getFont()));
			setButtonSize(20, 20);
			decreaseButton.setFocusable(false);
			increaseButton.setFocusable(false);

			rightSideButtons = new TransparentPanel();
			rightSideButtons.setFocusable(false);
			rightSideButtons.setLayout(new GridLayout(1, 2));
			rightSideButtons.add(increaseButton);

			setLayout(new BorderLayout());
			add(decreaseButton, BorderLayout.WEST);
			add(dateField, BorderLayout.CENTER);
			add(rightSideButtons, BorderLayout.EAST);
			setMinimumSize(new Dimension(140, 20));
		}
		updateUI();
	}

	public void setDate(DateTime aDate)
	{
		// The field stores the millis in its calendar model and regenerates the text, firing
		// change listeners only if the text differs.
		dateField.setDate(aDate);
	}

	public void setMillis(long time)
	{
		dateField.setMillis(time);
	}

	public DateTime getValue()
	{
		// The field first parses any pending consistent text into its model, so the value includes
		// typing not yet committed by focus loss.
		return dateField.getValue();
	}

	public long getTimeValue()
	{
		return dateField.getTimeValue();
	}

	public String getDisplayText()
	{
		// Raw field text, which may hold unparsed input; updateFont measures this string.
		return dateField.getText();
	}

	@Override
	protected void onAction(String aMessage)
	{
		// The "Edit" command opens a picker seeded with the field's current value. The date is
		// applied only when wasConfirmed reports true after showAtComponent returns, and any other
		// command goes to the superclass.
		if (aMessage.equals("Edit")) //$NON-NLS-1$
		{

			DatePickerDialog dialog = new DatePickerDialog(dateField.getValue());
			dialog.showAtComponent(this, true);
			if (dialog.wasConfirmed())
				setDate(dialog.getDate());
		} else
			super.onAction(aMessage);
	}

	@Override
	protected void increaseValue()
	{
		// Steps the calendar field under the caret when the text field has focus, otherwise the
		// format type's default field.
		dateField.stepUp();
	}

	@Override
	protected void decreaseValue()
	{
		dateField.stepDown();
	}

	@Override
	public EditorField getTextEditor()
	{
		return dateField;
	}

	/** Propagates the enabled state to the date field and the spinner */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		dateField.setEnabled(enabled);
		// Dereferences spinner, which every layout method assigns.
		spinner.setEnabled(enabled);
	}

	@Override
	public boolean isFocusable()
	{
		// Focus queries and requests are forwarded to the text field so the composite acts as a
		// single focusable input.
		return dateField.isFocusable();
	}

	@Override
	public boolean isFocusOwner()
	{
		return dateField.isFocusOwner();
	}
	@Override
	public boolean hasFocus()
	{
		return dateField.hasFocus();
	}

	@Override
	public void requestFocus()
	{
		dateField.requestFocus();
	}

	@Override
	public boolean requestFocusInWindow()
	{
		return dateField.requestFocusInWindow();
	}

	@Override
	public boolean requestFocus(boolean temporary)
	{
		return dateField.requestFocus(temporary);
	}

	@Override
	public void reset()
	{
		dateField.reselect();
	}

	public DateTextField getDateField()
	{
		return dateField;
	}

	/**
	 * @return the Spinner
	 */
	public IconItem getSpinner()
	{
		return spinner;
	}

	public void updateFont(Font font)
	{
		try
		{
			currentFont = font;
			// Button side is the font's line height plus 6; for example, a 14-pixel line gives
			// 20x20 buttons.
			int fontHeight = FallbackFont.getMetrics(font).getHeight()+6;
			dateField.setFont(font);
			setButtonSize(fontHeight, fontHeight);

			// Auto layout derives the width from the rendered text plus room for the buttons;
			// otherwise the width is five button sides, for example 20 gives 100 by 20.
			if (autoLayout)
			{
				String displayText = getDisplayText();
				FontMetrics fm = this.getFontMetrics(font);
				int textWidth = fm.stringWidth(displayText);
				Insets displayFieldInsets = getDateField().getInsets();
				// Only the right inset is read, and it is doubled to cover both sides.
				int displayFieldInsetsHor2 = 2 * displayFieldInsets.right;

				int designWidth;
				// Adds two spinner widths when arrows are on, else three button widths of at least
				// 20; for example text 60, right inset 2 and spinner 20 give 60+4+40=104.
				if (isUpDownArrowsEnabled())
					designWidth = textWidth + displayFieldInsetsHor2 + 2 * spinner.getPreferredSize().width;
				else
					designWidth = textWidth + displayFieldInsetsHor2 + 3 * Math.max(increaseButton.getPreferredSize().width,20);

				super.moveBy(designWidth, fontHeight);
			} else
			{
				dateField.setFixedSize(fontHeight * 5, fontHeight);
				super.moveBy(fontHeight * 5, fontHeight);
			}

		} catch (Throwable t)
		{
			// Failures are reported, not thrown, so the editor may keep partly applied sizes.
			ErrorReporter.report(t, this.getClass(), "CVSDateEditor - update font");
		}
	}

	private boolean isUpDownArrowsEnabled()
	{
		// The property value is cast and unboxed, so it must be a non-null Boolean or this call
		// throws.
		return (Boolean) GeneralSettings.getInstance().getProperties().getProperty("Use UP / DOWN arrows in number editors").getValue();
	}

	@Override
	public void setFont(Font aFont)
	{
		super.setFont(aFont);
		// Before the first layout method runs, spinner is null and a new font reaches only the
		// panel itself.
		if (spinner != null)
		{
			ImageIcon icon = componentFactory.getEditIcon(aFont);
			spinner.setIcon(icon);
			Dimension size = componentFactory.getEditSize(aFont);
			spinner.setButtonSize(size);
		}
	}

	/**
	 * Fixes the editor's width, keeping its current height.
	 */
	public void setEditorWidth(int width)
	{
		moveBy(width, getPreferredSize().height);
	}
}
