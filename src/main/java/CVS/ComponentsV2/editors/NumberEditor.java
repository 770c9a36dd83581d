/*
 * Numeric spinner editor: a NumberTextField with increase and decrease buttons, placed side by
 * side or stacked depending on a general setting. Edits in the field reach this editor as the
 * action "Field" and are rebroadcast to its own listeners through fireActions. The wheel listener
 * steps the value through increaseValue and decreaseValue, which fire the same way, and Enter and
 * Escape reach start/stop listeners through handleKey. A settings listener rebuilds the layout
 * when the arrow setting changes, and dispose detaches what the constructor registered.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.GeneralSettings;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

public class NumberEditor extends AbstractIncreaseDecreaseEditor
{

	NumberTextField field;
	private ObjectList startStopListeners;
	private WheelSpinListener wheelListener;
    private EditorKeyListener keyListener;
    private PropertyChangeHandler propertyListener;
    private EditorFocusListener focusListener;

	/**
	 * CTOR that expects the inital value.
	 *
	 * @param name label name.
	 * @param value given initial value.
	 */
	public NumberEditor(String name, double value)
	{
		// Unbounded range: both limits are the largest double magnitude.
		this(name, value, -Double.MAX_VALUE, Double.MAX_VALUE);
	}

	/**
	 * CTOR that expects the min and max.
	 *
	 * @param name label name.
	 * @param minimum given minimum value.
	 * @param maximum given maximum value.
	 */
	public NumberEditor(String name, double value, double minimum, double maximum)
	{
		this(name, value, minimum, maximum, Alignment2.RIGHT);
	}

	/**
	 * CTOR
	 *
	 * @param name label name.
	 * @param minimum given minimum value.
	 * @param maximum given maximum value.
	 * @param alignment horizontal alignment of editor.
	 */
	public NumberEditor(String name, double value, double minimum, double maximum,
			Alignment2 alignment)
	{
		this(name, value, minimum, maximum, alignment, new DefaultButtonStyle());
	}

	/**
	 * CTOR
	 *
	 * @param name label name.
	 */
	public NumberEditor(String name, FieldOptions ops)
	{
		// FieldOptions supplies defaults for anything not set and creates a DefaultButtonStyle on
		// the first getBorder.
		this(name, ops.getValue(), ops.getMinimum(), ops.getMaximum(), ops.getAlignment(), ops.getBorder());
	}

	/**
	 * CTOR
	 *
	 * @param name label name.
	 */
	public NumberEditor(String name, double value, double minimum, double maximum,
			Alignment2 alignment, ButtonStyle border)
	{
		super(name, border);

		// "Field" is the name the field passes to its change listeners, which onAction matches in
		// order to rebroadcast.
		field = new NumberTextField("Field", alignment);
		// The range is set before the value because setValue clamps, so NumberEditor("x", 150, 0,
		// 100) shows 100.
		field.setMaximum(maximum);
		field.setMinimum(minimum);
		field.setValue(value);


		// Field changes go to CVSEditor's OwnerActionListener, which calls onAction("Field").
		StringActionListener listener = getActionListener();
		field.addChangeListener(listener);


		wheelListener = new WheelSpinListener(this);
		field.addMouseWheelListener(wheelListener);


		keyListener = new EditorKeyListener(this);
		field.addKeyListener(keyListener);


		// ready triggered listeners
		startStopListeners = new ObjectList(1);

		// build the layout
		rebuildLayout();

        // handle setting changes
        propertyListener = new PropertyChangeHandler(this);
		// Registered on the shared settings; dispose removes it so the settings stop referencing
		// this editor.
		GeneralSettings.getInstance().getProperties().addChangeListener(propertyListener);

		// forward focus to the field
		focusListener = new EditorFocusListener(this);
		addFocusListener(focusListener);

		// decorate
		border.attachTo(this);
	}

	@Override
	public void dispose()
	{
		// canClose reports the disposed flag that super.dispose sets, so a second dispose returns
		// here; super.dispose therefore has to come last.
		if (canClose())
			return;

		removeFocusListener(focusListener);
		focusListener = null;

        GeneralSettings.getInstance().getProperties().removeChangeListener(propertyListener);
        propertyListener = null;

		field.removeKeyListener(keyListener);

		StringActionListener listener = getActionListener();
		field.removeChangeListener(listener);

		field.removeMouseWheelListener(wheelListener);

		startStopListeners.release();

		field.dispose();

		super.dispose();
	}


	public NumberTextField getField()
	{
		return field;
	}

	/**
	 * Dependant on UP/DOWN arrow system setting
	 */
	@Override
	protected void rebuildLayout()
	{
		// The SPINNING_BUTTONS branch builds the stacked layout in stopRepeaters; any other layout
		// gets the side-by-side one.
		if (getEditorLayout() == ButtonLayout.SPINNING_BUTTONS)
		{
			stopRepeaters();
		}
		else
		{
			initComponents();
		}

		// Reapplies the current enabled state to the newly added children through setEnabled,
		// which in CVSEditor also sets every direct child.
		setEnabled(isEnabled());

	}

	private void initComponents()
	{

		// removeAll first, because rebuildLayout runs again whenever the setting changes.
		removeAll();

		// Icons are chosen for the side layout and sized from the field's font.
		setIcons(editorFactory.getIncreaseIcon(ButtonLayout.SIDE_BUTTONS, field.getFont()),
				editorFactory.getDecreaseIcon(ButtonLayout.SIDE_BUTTONS, field.getFont()));

		setButtonSize(20, 20);

		// Buttons that can't take focus leave keyboard focus in the field when clicked.
		increaseButton.setFocusable(false);
		decreaseButton.setFocusable(false);

		field.setFixedSize(80, 20);

		setLayout(new BorderLayout());

		add(decreaseButton, BorderLayout.WEST);
		add(field, BorderLayout.CENTER);
		add(increaseButton, BorderLayout.EAST);

	}

	private void stopRepeaters()
	{

		removeAll();

		setIcons(editorFactory.getIncreaseIcon(ButtonLayout.SPINNING_BUTTONS, field.getFont()),
				editorFactory.getDecreaseIcon(ButtonLayout.SPINNING_BUTTONS, field.getFont()));

		// Half-height buttons, so the two 10-pixel buttons in the 2x1 grid match the 20-pixel
		// field.
		setButtonSize(20, 10);

		increaseButton.setFocusable(false);
		decreaseButton.setFocusable(false);

		field.setFixedSize(80, 20);

		ComponentPanel c = new TransparentPanel();
		c.setLayout(new GridLayout(2, 1));
		// Increase goes in the top row and decrease in the bottom one.
		c.add(increaseButton);
		c.add(decreaseButton);
		c.setFocusable(false);

		setLayout(new BorderLayout());

		add(field, BorderLayout.CENTER);
		add(c, BorderLayout.EAST);

		updateUI();

	}

	/**
	 * Dispatch.
	 */
	@Override
	protected void onAction(String command)
	{
		if (command.equals("Field"))
			fireActions();
		else
			super.onAction(command);
	}

	@Override
	protected void increaseValue()
	{
		try
		{
			field.increment();
			// When the step came from elsewhere, focus goes back to the field; reselect runs first
			// so the coming focus gain keeps the caret instead of selecting all.
			if (!field.hasFocus())
			{
				field.reselect();
				field.requestFocus();
			}
			fireActions();
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass());
		}

	}

	@Override
	protected void decreaseValue()
	{
		try
		{
			// Mirror of increaseValue, stepping down.
			field.decrement();
			if (!field.hasFocus())
			{
				field.reselect();
				field.requestFocus();
			}
			fireActions();
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass());
		}

	}

	public void setValue(double value)
	{
		field.setValue(value);
	}

	public double getValue()
	{
		return field.getValue();
	}

	/**
	 * The minimum is applied first, and each setter clamps the current text; a value of 50 with
	 * setRange(60, 80) becomes 60.
	 */
	public void setRange(double minimum, double maximum)
	{
		field.setMinimum(minimum);
		field.setMaximum(maximum);
	}

	public double getMaximum()
	{
		return field.getMaximum();
	}

	/**
	 * Delegate
	 */
	@Override
	public boolean isFocusable()
	{
		// Focus queries and requests all go to the field, so the editor reports and takes focus as
		// its field.
		return field.isFocusable();
	}

	/**
	 * Delegate
	 */
	@Override
	public boolean isFocusOwner()
	{
		return field.isFocusOwner();
	}

	/**
	 * Delegate
	 */
	@Override
	public boolean hasFocus()
	{
		return field.hasFocus();
	}

	/**
	 * Delegate
	 */
	@Override
	public void requestFocus()
	{
		field.requestFocus();
	}

	/**
	 * Delegate
	 */
	@Override
	public boolean requestFocusInWindow()
	{
		return field.requestFocusInWindow();
	}

	/**
	 * Delegate
	 */
	@Override
	public boolean requestFocus(boolean temp)
	{
		return field.requestFocus(temp);
	}

	/**
	 * Delegate
	 */
	public void setCommitOnFocusLost(boolean commit)
	{
		field.setCommitOnFocusLost(commit);
	}

	@Override
	public void reset()
	{
		// Clears the field's selection, or makes the next focus gain skip its select-all.
		field.reselect();
	}

	/**
	 * Add a listener.
	 *
	 * @param listener target.
	 */
	public void addListener(StartStopListener listener)
	{
		startStopListeners.add(listener);
	}

	/**
	 * Remove a listener.
	 *
	 * @param listener target.
	 */
	public void removeListener(StartStopListener listener)
	{
		startStopListeners.removeIdentity(listener);
	}

	void handleKey(KeyEvent event)
	{
		// Each non-null listener gets onStart for Enter and onStop for Escape, and other keys do
		// nothing; a failing listener is reported without stopping the rest.
		for (int i = 0; i < startStopListeners.size(); i++)
		{
			StartStopListener target = (StartStopListener) startStopListeners.get(i);
			if (target != null)
			{
				if (event.getKeyCode() == KeyEvent.VK_ENTER)
				{
					try
					{
						target.onStart();
					}
					catch (Exception e)
					{
						ErrorReporter.report(e, getClass(), "ComponentsV2/Editors/CVSDoubleEditor - enterPerformed");
					}
				}
				else if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					try
					{
						target.onStop();
					}
					catch (Exception e)
					{
						ErrorReporter.report(e, getClass(), "ComponentsV2/Editors/CVSDoubleEditor - escapePerformed");
					}
				}
			}
		}
	}

	private boolean hasListeners()
	{
		return startStopListeners.size() > 0;
	}

	/**
	 * Text form of the maximum.
	 *
	 * @return the maximum as text.
	 */
	@Override
	public String getEditorText()
	{
		// This is the maximum, not the current value; with the default range it is
		// "1.7976931348623157E308".
		return String.valueOf(getMaximum()) ;
	}

	/**
	 * Get the field.
	 *
	 * @return the text field.
	 */
	@Override
	public EditorField getTextEditor()
	{
		return getField();
	}

}
