package CVS.ComponentsV2.editors;

import CVS.GeneralSettings;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FieldPadding;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

/**
 * Component for editing integer values with increment/decrement button support.
 *
 *
 */
public class IntegerEditor extends AbstractIncreaseDecreaseEditor
{
    /**
     * Holds the StartStopListener entries registered for Enter and Escape.
     */
    private ObjectList listeners19 = new ObjectList(1);
    private FieldPadding padding;
    /**
     * Package-visible so the handlers and the field itself can reach it through the owner.
     */
    IntegerField fieldEditor;
    private WheelHandler wheelHandler;
    private KeyHandler keyHandler;
    private PropertyChangeHandler2 propertyHandler;
    private FocusHandler focusHandler;

    /**
     * Creates a new integer editor with default range (MIN_VALUE to MAX_VALUE),
     * increment step of 1, and right alignment.
     *
     * @param name The editor name
     * @param value Initial integer value
     */
    public IntegerEditor(final String name, int value)
    {
        this(name, value, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Creates a new integer editor with specified range, increment step of 1,
     * and right alignment.
     *
     * @param name The editor name
     * @param value Initial integer value
     * @param minimum Minimum allowed value
     * @param maximum Maximum allowed value
     */
    public IntegerEditor(final String name, int value, int minimum, int maximum)
    {
        this(name, value, minimum, maximum, 1);
    }

    /**
     * Creates a new integer editor with specified range and step size,
     * and right alignment.
     *
     * @param name The editor name
     * @param value Initial integer value
     * @param minimum Minimum allowed value
     * @param maximum Maximum allowed value
     * @param step Increment/decrement step size
     */
    public IntegerEditor(final String name, int value, int minimum, int maximum, int step)
    {
        this(name, value, minimum, maximum, step, Alignment2.RIGHT);
    }

    /**
     * Creates a new integer editor with specified range, step, and alignment.
     *
     * @param name The editor name
     * @param value Initial integer value
     * @param minimum Minimum allowed value
     * @param maximum Maximum allowed value
     * @param step Increment/decrement step size
     * @param alignment Text alignment within the field
     */
    public IntegerEditor(final String name, int value, int minimum, int maximum, int step, Alignment2 alignment)
    {
        this(name, value, minimum, maximum, step, alignment, new DefaultButtonStyle());
    }

    /**
     * Creates a new integer editor from settings object.
     *
     * @param name The editor name
     * @param settings Configuration settings
     */
    public IntegerEditor(final String name, IntegerEditorSettings settings)
    {
        this(name, settings.getValue(), settings.getMinimum(), settings.getMaximum(),
             settings.getStep(), settings.getAlignment(), settings.getButtonStyle());
    }

    /**
     * Creates a new integer editor with full customization.
     *
     * @param name The editor name
     * @param value Initial integer value
     * @param minimum Minimum allowed value
     * @param maximum Maximum allowed value
     * @param step Increment/decrement step size
     * @param alignment Text alignment within the field
     * @param buttonStyle Button styling configuration
     */
    public IntegerEditor(final String name, int value, int minimum, int maximum, int step, Alignment2 alignment, ButtonStyle buttonStyle)
    {
        // Order matters: the field must exist before updateLayout, which lays it out and calls
        // setEnabled on it, and before any handler can reach it.
        super(name, buttonStyle);

        this.fieldEditor = new IntegerField(this, "Field", step, alignment);
        this.fieldEditor.setToolTipText(Messages.getMessage("OrderEntry", "Enter amount"));
        // The range is applied before the value, so the initial value is set against the final
        // bounds.
        this.fieldEditor.setMaximum(maximum);
        this.fieldEditor.setMinimum(minimum);
        // This setValue already snaps to the step given to the field's constructor.
        this.fieldEditor.setValue(value);
        this.fieldEditor.addChangeListener(getActionListener());

        this.wheelHandler = new WheelHandler(this);
        this.fieldEditor.addMouseWheelListener(this.wheelHandler);

        this.keyHandler = new KeyHandler(this);
        this.fieldEditor.addKeyListener(keyHandler);

        rebuildLayout();
        // Re-applies the step, which re-snaps the current value.
        setStep(step);

        this.propertyHandler = new PropertyChangeHandler2(this);
        // Rebuilds the layout whenever the arrow-button setting changes; removed again in dispose.
        GeneralSettings.getInstance().getProperties().addChangeListener(propertyHandler);

        this.focusHandler = new FocusHandler(this);
        addFocusListener(this.focusHandler);

        // The style receives the editor only after it is fully built.
        buttonStyle.attachTo(this);
    }

    /**
     * Cleans up resources and listeners.
     */
    @Override
    public void dispose()
    {
        if (canClose())
        {
            return;
        }

        removeFocusListener(this.focusHandler);
        this.focusHandler = null;

        GeneralSettings.getInstance().getProperties().removeChangeListener(this.propertyHandler);
        this.propertyHandler = null;

        // Releases all Enter and Escape listeners at once.
        this.listeners19.release();

        this.fieldEditor.removeKeyListener(this.keyHandler);
        StringActionListener s = getActionListener();
        this.fieldEditor.removeChangeListener(s);

        this.fieldEditor.removeMouseWheelListener(this.wheelHandler);

        this.fieldEditor.dispose();

        // Superclass cleanup runs last, after this editor's own listeners are detached.
        super.dispose();

    }

    /**
     * Updates the layout based on current button layout setting.
     */
    @Override
    protected void rebuildLayout()
    {
	// Stacked buttons at the right, or one button on each side; RefreshTask calls this again when
	// the setting changes.
	if (getEditorLayout() == ButtonLayout.SPINNING_BUTTONS)
	{
	    layoutWithSpinningButtons(fieldEditor, decreaseButton, increaseButton, editorFactory);
	}
	else
	{
	    layoutWithSideButtons(fieldEditor, decreaseButton, increaseButton, editorFactory);
	}

	// Re-applies the enabled state and tooltip to the newly built field.
	setEnabled(isEnabled());
    }

    /**
     * Enables or disables the editor.
     *
     * @param z true to enable, false to disable
     */
    @Override
    public void setEnabled(boolean z)
    {
	super.setEnabled(z);
	this.fieldEditor.setEnabled(z);

	// Disabled editors show no tooltip; enabling restores the fixed "Enter amount" text, replacing
	// any from setToolTipText.
	this.fieldEditor.setToolTipText(z ? Messages.getMessage("OrderEntry", "Enter amount") : null);
    }

    /**
     * Builds layout with buttons on the sides of the field.
     *
     * @param field The integer field component
     * @param decreaseButton The decrease button
     * @param increaseButton The increase button
     * @param f Button style factory
     */
    protected void layoutWithSideButtons(IntegerField2 field, IconItem decreaseButton, IconItem increaseButton, ButtonStyle f)
    {
	// Clears the previous layout so a rebuild does not add the components twice.
	removeAll();

	setIcons(f.getIncreaseIcon(ButtonLayout.SIDE_BUTTONS, field.getFont()),
		 f.getDecreaseIcon(ButtonLayout.SIDE_BUTTONS, field.getFont()));

	// 20 by 20 buttons match the 20 pixel field height.
	setButtonSize(20, 20);
	decreaseButton.setFocusable(false);
	increaseButton.setFocusable(false);
	// Fixed 80 by 20 field; setFont and setFieldSize can change it later.
	field.setFixedSize(80, 20);
	setLayout(new BorderLayout());

	add(decreaseButton, "West");
	add(field, "Center");
	add(increaseButton, "East");

	updateUI();
    }

    /**
     * Builds layout with spinning buttons on the right side.
     *
     * @param field The integer field component
     * @param decreaseButton The decrease button
     * @param increaseButton The increase button
     * @param f Button style factory
     */
    protected void layoutWithSpinningButtons(IntegerField2 field, IconItem decreaseButton, IconItem increaseButton, ButtonStyle f)
    {
	removeAll();

	setIcons(f.getIncreaseIcon(ButtonLayout.SPINNING_BUTTONS, field.getFont()),
		 f.getDecreaseIcon(ButtonLayout.SPINNING_BUTTONS, field.getFont()));

	// Half-height buttons: two stacked 10 pixel buttons fill the 20 pixel field height.
	setButtonSize(20, 10);
	decreaseButton.setFocusable(false);
	increaseButton.setFocusable(false);
	field.setFixedSize(80, 20);

	ComponentPanel panel = new TransparentPanel();
	// Two rows, one column: increase on top, decrease below, in the order added.
	panel.setLayout(new GridLayout(2, 1));
	panel.add(increaseButton);
	panel.add(decreaseButton);
	panel.setOpaque(false);
	panel.setFocusable(false);

	setLayout(new BorderLayout());
	add(field, "Center");
	add(panel, "East");

	updateUI();
    }

    /**
     * Returns the integer input field component.
     *
     * @return The IntegerField2 component
     */
    public IntegerField2 getFieldComponent()
    {
	return this.fieldEditor;
    }

    /**
     * Handles button action commands.
     *
     * @param actionCommand The command string
     */
    @Override
    protected void onAction(String actionCommand)
    {
	// "Field" is the action command given to the field in the constructor; other commands, such as
	// "Increase" and "Decrease", go to the superclass.
	if (actionCommand.equals("Field"))
	{
	    fireActions();
	}
	else
	{
	    super.onAction(actionCommand);
	}
    }

    /**
     * Sets the visibility of the input field.
     *
     * @param z true to show, false to hide
     */
    public void setFieldVisible(boolean z)
    {
	this.fieldEditor.setVisible(z);
    }

    /**
     * Sets whether the input field is editable.
     *
     * @param z true for editable, false for read-only
     */
    public void setFieldEditable(boolean z)
    {
	this.fieldEditor.setUserEditable(z);
    }

    /**
     * Sets the current integer value.
     *
     * @param value The integer value to set
     */
    public void setValue(int value)
    {
	this.fieldEditor.setValue(value);
    }

    /**
     * Returns the current integer value.
     *
     * @return The current value
     */
    public int getValue()
    {
	return this.fieldEditor.getValue();
    }

    /**
     * Sets both minimum and maximum allowed values.
     *
     * @param minimum The minimum allowed value
     * @param maximum The maximum allowed value
     */
    public void setRange(int minimum, int maximum)
    {
	this.fieldEditor.setMinimum(minimum);
	this.fieldEditor.setMaximum(maximum);
    }

    /**
     * Sets the minimum allowed value.
     *
     * @param minimum The minimum value
     */
    public void setMinimum(int minimum)
    {
	this.fieldEditor.setMinimum(minimum);
    }

    /**
     * Sets the maximum allowed value.
     *
     * @param maximum The maximum value
     */
    public void setMaximum(int maximum)
    {
	this.fieldEditor.setMaximum(maximum);
    }

    /**
     * Sets the step size for increment/decrement buttons.
     *
     * @param step The step value
     */
    public void setStep(int step)
    {
	this.fieldEditor.setStep(step);
    }

    /**
     * Returns the step size for increment/decrement buttons.
     *
     * @return The step value
     */
    public int getStep()
    {
	return this.fieldEditor.getStep();
    }

    /**
     * Returns the minimum allowed value.
     *
     * @return The minimum value
     */
    public int getMinimum()
    {
	return this.fieldEditor.getMinimum();
    }

    /**
     * Returns the maximum allowed value.
     *
     * @return The maximum value
     */
    public int getMaximum()
    {
	return this.fieldEditor.getMaximum();
    }

    /**
     * Returns the font used by the input field.
     *
     * @return The field's font
     */
    @Override
    public Font getFont()
    {
	// The field is null while the superclass constructor runs, so the component font is used until
	// then.
	return this.fieldEditor == null ? super.getFont() : this.fieldEditor.getFont();
    }

    /**
     * Sets the font for the integer editor and updates size.
     *
     * @param font The new font
     */
    @Override
    public void setFont(Font font)
    {
	super.setFont(font);

	// Field sizing applies only after setPadding; before that only the component font changes.
	if (this.fieldEditor != null && this.padding != null)
	{
	    FontMetrics fontMetrics = FallbackFont.getMetrics(font);
	    // Example: 'W' 10 pixels wide, 6 columns, left and right padding 2 each gives 10 * 6 + 2 +
	    // 2 + 25 = 89 pixels.
	    int fieldWidth = fontMetrics.charWidth('W') * this.padding.getColumns() + this.padding.getLeft() + this.padding.getRight() + 25;
	    int fieldHeight = fontMetrics.getHeight() + this.padding.getTop() + this.padding.getBottom();

	    this.fieldEditor.setFixedSize(fieldWidth, fieldHeight);
	    moveBy(fieldWidth, fieldHeight);
	}
    }

    /**
     * Clears the input field.
     */
    public void clear()
    {
	this.fieldEditor.setText("");
    }

    /**
     * @return false (focus is delegated to the field component).
     */
    @Override
    public boolean isFocusable()
    {
	// The editor itself never takes focus; FocusHandler forwards it to the field.
	return false;
    }

    /**
     * @return true if the field currently has focus.
     */
    @Override
    public boolean isFocusOwner()
    {
	return this.fieldEditor.isFocusOwner();
    }

    /**
     * @return true if the field has focus.
     */
    @Override
    public boolean hasFocus()
    {
	return this.fieldEditor.hasFocus();
    }

    /**
     * Requests focus on the input field.
     */
    @Override
    public void requestFocus()
    {
	this.fieldEditor.requestFocus();
    }

    /**
     * Requests focus on the input field within a window.
     *
     * @return true if focus was granted, false otherwise
     */
    @Override
    public boolean requestFocusInWindow()
    {
	return this.fieldEditor.requestFocusInWindow();
    }

    /**
     * Requests focus on the input field with a temporary flag.
     *
     * @param z Temporary focus request
     * @return true if focus was granted, false otherwise
     */
    @Override
    public boolean requestFocus(boolean z)
    {
	return this.fieldEditor.requestFocus(z);
    }

    /**
     * Ends any edit in progress, committing the typed value.
     */
    public void stopEditing()
    {
        fieldEditor.commit();
    }

    /**
     * Prepares the input field for receiving focus.
     */
    public void focusEditor()
    {
	this.fieldEditor.reselect();
    }

    /**
     * Registers a listener for enter/escape key events.
     *
     * @param listener The listener to add
     */
    public void addEnterEscapeListener(StartStopListener listener)
    {
	this.listeners19.add(listener);
    }

    /**
     * Removes an enter/escape key listener.
     *
     * @param listener The listener to remove
     */
    public void removeEnterEscapeListener(StartStopListener listener)
    {
	this.listeners19.removeIdentity(listener);
    }

    /**
     * Adds a listener for the commands of this editor (its name, on each change).
     *
     * @param handler The listener to add
     */
    public void addKeyHandler(StringActionListener handler)
    {
	addListener(handler);
    }

    /**
     * Removes a listener added by addKeyHandler.
     *
     * @param handler The listener to remove
     */
    public void removeKeyHandler(StringActionListener handler)
    {
	removeListener(handler);
    }

    /**
     * Dispatches key events to registered listeners.
     * Handles Enter and Escape keys.
     *
     * @param e The key event
     */
    void dispatchKeyEvent(KeyEvent e)
    {
	// Each listener gets its own try, so a failing listener is reported and the rest still run;
	// null entries and other keys are skipped.
	for (int i = 0; i < this.listeners19.size(); i++)
	{
	    StartStopListener l = (StartStopListener)this.listeners19.get(i);

	    if (l != null)
	    {
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
		    try
		    {
			l.onStart(); continue;
		    }
		    catch (Exception x)
		    {
			ErrorReporter.report(x, getClass(), "ComponentsV2/Editors/CVSIntegerEditor - enterPerformed");
		    }
		    continue;
		}

		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
		    try
		    {
			l.onStop(); continue;
		    }
		    catch (Exception x)
		    {
			ErrorReporter.report(x, getClass(), "ComponentsV2/Editors/CVSIntegerEditor - escapePerformed");
		    }
		    continue;
		}
	    }
	}
    }

    /**
     * @return true if any start/stop listeners are registered.
     */
    final boolean hasListeners()
    {
	return this.listeners19.size() > 0;
    }

    /**
     * Sets the tooltip text for the editor.
     *
     * @param text The tooltip text
     */
    @Override
    public void setToolTipText(String text)
    {
	super.setToolTipText(text);
	this.fieldEditor.setToolTipText(text);
    }

    /**
     * Creates the field sizing used when the font changes.
     *
     * @param padding The sizing value
     */
    public void setPadding(int padding)
    {
	// Takes effect at the next setFont call.
	this.padding = new FieldPadding(padding);
    }

    /**
     * Sets whether the field wraps around at min/max boundaries.
     *
     * @param z true to enable wrap-around, false to disable
     */
    public void setFieldOpaque(boolean z)
    {
	this.fieldEditor.setWrapAround(z);
    }

    /**
     * Increases the value using the increase button.
     */
    @Override
	protected void increaseValue()
    {
	try
	{
	    // The value is read before and after, so a change event fires only when the step actually
	    // moved it.
	    int before = getValue();
	    this.fieldEditor.increment();

	    // Buttons are not focusable, so focus is moved to the field to keep keyboard input there.
	    if (!this.fieldEditor.hasFocus())
	    {
		this.fieldEditor.reselect();
		this.fieldEditor.requestFocus();
	    }

	    if (before != getValue())
	    {
		fireActions();
	    }
	}
	catch (Exception x)
	{
	    ErrorReporter.report(x, getClass());
	}
    }

    /**
     * Decreases the value using the decrease button.
     */
    @Override
	protected void decreaseValue()
    {
	try
	{
	    int before = getValue();
	    this.fieldEditor.decrement();

	    if (!this.fieldEditor.hasFocus())
	    {
		this.fieldEditor.reselect();
		this.fieldEditor.requestFocus();
	    }

	    if (before != getValue())
	    {
		fireActions();
	    }
	}
	catch (Exception x)
	{
	    ErrorReporter.report(x, getClass());
	}
    }

    /**
     * Sets the size of the input field component.
     *
     * @param width The desired width in pixels
     * @param height The desired height in pixels
     */
    public void setFieldSize(int width, int height)
    {
	try
	{
	    this.fieldEditor.setFixedSize(width, height);

	    Dimension decreaseSize = this.decreaseButton.getPreferredSize();
	    Dimension increaseSize = this.increaseButton.getPreferredSize();

	    // Side layout adds both button widths; stacked buttons share one column. Example: field
	    // 80, buttons 20 each gives 120 or 100 before insets.
	    int totalWidth = getEditorLayout() == ButtonLayout.SIDE_BUTTONS
		    ? width + increaseSize.width + decreaseSize.width
		    : width + increaseSize.width;

	    Insets insets = getInsets();
	    int componentWidth = totalWidth + insets.left + insets.right;
	    int componentHeight = height + insets.top + insets.bottom;

	    moveBy(componentWidth, componentHeight);
	}
	catch (Throwable x)
	{
	    // Sizing failures are reported, not thrown to the caller.
	    ErrorReporter.report(x, getClass(), "CVSIntegerEditor - setFieldComponentSize() - " + width + " " + height);
	}
    }

    /**
     * Requests an increase; used when the mouse wheel is turned up.
     */
    protected void increaseByWheel()
    {
	// Called by WheelHandler for wheel rotation of zero or less.
	onAction("Increase");
    }

    /**
     * Requests a decrease; used when the mouse wheel is turned down.
     */
    protected void decreaseByWheel()
    {
	// Called by WheelHandler for positive wheel rotation.
	onAction("Decrease");
    }

    /**
     * Increases value by one step.
     */
    protected void increaseByKey()
    {
	onAction("Increase");
    }

    /**
     * Decreases value by one step.
     */
    protected void decreaseByKey()
    {
	onAction("Decrease");
    }

    /**
     * Returns the maximum allowed value as a string.
     */
    @Override
    public String getEditorText()
    {
	return String.valueOf(getMaximum());
    }

    /**
     * Returns the input field as the editable text component.
     */
    @Override
    public EditorField getTextEditor()
    {
	return getFieldComponent();
    }
}
