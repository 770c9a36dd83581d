/*
 * Editor for long values built on AbstractIncreaseDecreaseEditor. A LongValueField holds the
 * number and the step, and the inherited buttons, the mouse wheel and typing change it. onAction
 * treats the command "Field", the name given to the value field, as a text edit and fires the
 * editor's actions; button commands step the value by the field's step. The layout is side buttons
 * or stacked spinner buttons, and LongEditorSettingsListener rebuilds it when the arrow setting
 * changes. Focus calls on the editor are forwarded to the field. dispose detaches the focus,
 * settings, key, change and wheel listeners before the inherited teardown.
 */
package CVS.ComponentsV2.editors;

import CVS.GeneralSettings;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

public class LongEditor extends AbstractIncreaseDecreaseEditor
{
	/**
	 * Start/stop listeners that handleKey notifies on Enter and Escape.
	 */
	private ObjectList keyboardTargets;
	LongValueField valueField;
	private LongEditorWheelListener wheelListener;
	private LongEditorKeyListener keyListener;
	private LongEditorSettingsListener settingsListener;
	private LongEditorFocusListener focusListener;
	
	public LongEditor(String name, long value, long minimum, long maximum)
	{
		this(name,value,minimum,maximum,1);
	}

	public LongEditor(String name, long value, long minimum, long maximum, long step)
	{
		this(name,value,minimum,maximum,step,Alignment2.RIGHT,new DefaultButtonStyle());
	}

	public LongEditor(String name,LongEditorBuilder builder){
		this(name,builder.getValue(),builder.getMinimum(),builder.getMaximum(),builder.getStep(),builder.getAlignment(), builder.getFactory());
		
	}

	public LongEditor(String name,long value, long minimum, long maximum, long step,Alignment2 alignValue, ButtonStyle editorFactory)
	{
		super(name,editorFactory);
		keyboardTargets = new ObjectList(1);
		// The field is created only after the superclass constructor has run, so overrides such as
		// getFont see null until this line.
		valueField = new LongValueField(this, "Field", step, alignValue);
		valueField.setToolTipText(Messages.getMessage("OrderEntry","Enter amount"));
		valueField.setMaximum(maximum);
		valueField.setMinimum(minimum);
		valueField.setValue(value);
		StringActionListener listener = getActionListener();
		valueField.addChangeListener(listener);
		wheelListener = new LongEditorWheelListener(this);
		valueField.addMouseWheelListener(wheelListener);
		keyListener = new LongEditorKeyListener(this);
		valueField.addKeyListener(keyListener);		
		// The layout needs the field, so it is built only after valueField exists; setStep then
		// rounds the starting value to the step.
		rebuildLayout();
		setStep(step);
		settingsListener = new LongEditorSettingsListener(this);
		// Registered with the general settings so that a change to the arrow setting rebuilds the
		// layout; dispose removes it.
		GeneralSettings.getInstance().getProperties().addChangeListener(settingsListener);		
		focusListener = new LongEditorFocusListener(this);
		addFocusListener(focusListener);
		editorFactory.attachTo(this);

	}

	///////////////////////////////////////////
	// LifeCycle
	///////////////////////////////////////////
	@Override
	public void dispose()
	{
		if (canClose()) {
			return;
		}
		removeFocusListener(focusListener);
		focusListener = null;
		GeneralSettings.getInstance().getProperties().removeChangeListener(settingsListener);
		settingsListener = null;
		keyboardTargets.release();
		valueField.removeKeyListener(keyListener);
		StringActionListener listener = getActionListener();
		valueField.removeChangeListener(listener);
		valueField.removeMouseWheelListener(wheelListener);
		valueField.dispose();
		super.dispose();
	}
	
	protected void rebuildLayout()
	{
		
		// A null layout, which occurs when the setting could not be read, falls through to the
		// side-button arrangement.
		if(getEditorLayout() == ButtonLayout.SPINNING_BUTTONS){
			layoutSpinningButtons();
		} else {
			layoutSideButtons();	
		}
		
		// Reapplies the enabled state through setEnabled, which also passes it to both buttons.
		setEnabled(isEnabled());
	}
	
	private void layoutSideButtons()
	{
		removeAll();
		// Side layout: decrease button on the left, field in the center, increase button on the
		// right, with 20x20 buttons beside an 80x20 field.
		setButtonSize(20,20);
		setIcons(editorFactory.getIncreaseIcon(ButtonLayout.SIDE_BUTTONS,valueField.getFont()),editorFactory.getDecreaseIcon(ButtonLayout.SIDE_BUTTONS,valueField.getFont()));
		decreaseButton.setFocusable(false);
		increaseButton.setFocusable(false);
		valueField.setFixedSize(80,20);
		setLayout(new BorderLayout());
		add(decreaseButton,BorderLayout.WEST);
		add(valueField,BorderLayout.CENTER);
		add(increaseButton,BorderLayout.EAST);
		updateUI();		
	}

	private void layoutSpinningButtons()
	{
		removeAll();
		// Spinner layout: the two 20x10 buttons stack in a 2x1 grid to the right of the field,
		// together as tall as its 20 pixels.
		setButtonSize(20,10);
		setIcons(editorFactory.getIncreaseIcon(ButtonLayout.SPINNING_BUTTONS,valueField.getFont()),editorFactory.getDecreaseIcon(ButtonLayout.SPINNING_BUTTONS,valueField.getFont()));
		decreaseButton.setFocusable(false);
		increaseButton.setFocusable(false);
		valueField.setFixedSize(80,20);
		ComponentPanel p = new TransparentPanel();
		p.setLayout(new GridLayout(2,1));
		p.add(increaseButton);
		p.add(decreaseButton);
		p.setFocusable(false);
		setLayout(new BorderLayout());
		add(valueField,BorderLayout.CENTER);
		add(p,BorderLayout.EAST);
	
		updateUI();
	}
					
	/////////////////////////
	// Define Inherited... //
	/////////////////////////
	protected void onAction(String action)
	{
		// The value field's name marks a text edit, which only fires actions; every other command
		// goes to the superclass button handling.
		if (action.equals("Field")) {
			// Process Action On Text Field
			fireActions();
			
		} else {
			// Process Action On Buttons
			super.onAction(action);
		}		
	}		

	///////////////////////
	// Inheritance Hooks //
	///////////////////////
	protected void increaseValue()
	{
		// The field rounds the sum to its step; with step 5, 10 plus 5 gives 15. If the field
		// lacks focus, it is reselected and given focus before the actions fire.
		valueField.setValue(valueField.getValue() + valueField.getStep());
		if (!valueField.hasFocus()) {
			valueField.reselect();
			valueField.requestFocus();
		}
		fireActions(); // Post-Action		
	}
	
	protected void decreaseValue()
	{
		valueField.setValue(valueField.getValue() - valueField.getStep());
		if (!valueField.hasFocus()) {
			valueField.reselect();
			valueField.requestFocus();
		}
		fireActions(); // Post-Action		
	}	
	
	////////////////////
	// Property Hooks //
	////////////////////
	public void setFont(Font font)
	{
		super.setFont(font);
		// Skipped while a superclass constructor is still running and valueField is null.
		if (valueField != null) {
			// The height is the font's line height plus 6 (for example, 16 gives 22), applied to
			// both the field and the editor.
			int fontHeight = getFontMetrics(font).getHeight() + 6;
			valueField.setHeight(fontHeight);
			setHeight2(fontHeight);			
		}
	}
	
	/////////////////////
	// Access Internal //
	/////////////////////
	public EditorField getTextEditor()
	{
		return valueField;
	}

	///////////////
	// Modifiers
	///////////////
	public void setValue(long val)
	{
		valueField.setValue(val);
	}
	
	public long getValue()
	{
		return valueField.getValue();
	}

	public void setStep(long val)
	{
		valueField.setStep(val);
	}

	public long getMaximum() 
	{
		return valueField.getMaximum();
	}
	
	/////////////////////
	// Inherit Methods //
	/////////////////////
	public Font getFont()
	{
		// While the superclass constructor runs, valueField is still null, so the inherited font
		// is used; afterwards the field's font stands for the editor's.
		if (valueField == null) {
			return super.getFont();
		} else {
			return valueField.getFont();
		}
	}

	public boolean isFocusable()
	{
		return valueField.isFocusable();
	}

	public boolean isFocusOwner()
	{
		return valueField.isFocusOwner();
	}
	
	public boolean hasFocus()
	{
		return valueField.hasFocus();
	}

	public void requestFocus()
	{
		valueField.requestFocus();
	}

	public boolean requestFocusInWindow()
	{
		return valueField.requestFocusInWindow();
	}

	public boolean requestFocus(boolean temporary)
	{
		return valueField.requestFocus(temporary);
	}
	
	public void reset()
	{
		valueField.reselect();
	}		

	//////////////////////////////
	// Keyboard Navigation...
	//////////////////////////////
	private void handleKey(KeyEvent event)
	{
		StartStopListener g;
		// For each non-null target, Enter calls onStart and Escape calls onStop; a failure in one
		// target is reported and the loop moves on to the next.
		for (int i = 0; i < keyboardTargets.size(); i++) {
			g = (StartStopListener)keyboardTargets.get(i);
			if (g != null) {
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					try {
						g.onStart();
					} catch (Exception ex) {
						ErrorReporter.report(ex, getClass(), "ComponentsV2/Editors/CVSLongEditor - enterPerformed");
					}
				} else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
					try {
						g.onStop();
					} catch (Exception ex) {
						ErrorReporter.report(ex, getClass(), "ComponentsV2/Editors/CVSLongEditor - escapePerformed");
					}
				}
			}
		}
	}
	
	final boolean hasKeyboardTargets()
	{
		return keyboardTargets.size() > 0;
	}

	@Override
	public String getEditorText()
	{
		// getPreferredWidth measures this text, so the editor is sized for the maximum's digits;
		// maximum 99999 measures "99999".
		return String.valueOf(getMaximum());
	}

}
