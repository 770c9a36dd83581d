/*
 * Base for a spinner-style editor in which two IconItem buttons, built by a ButtonStyle, step a
 * value that subclasses hold through the abstract increaseValue and decreaseValue. onAction maps
 * the command strings "Increase" and "Decrease" (the same strings read from a pressed button) to
 * those two methods. onButtonPressed schedules the matching repeater on the default TimerGroup,
 * and onMouseReleased cancels both repeaters and re-activates the buttons. The button arrangement
 * comes from getEditorLayout, which falls back to a general setting, and subclasses place the
 * parts in rebuildLayout. Fields are wired in initComponents from the constructor, so overrides
 * reached from a superclass constructor must tolerate null buttons.
 */
package CVS.ComponentsV2.editors;

import CVS.GeneralSettings;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ErrorReporter;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public abstract class AbstractIncreaseDecreaseEditor extends CVSEditor
{
	/**
	 * Timer group the repeaters are scheduled on; the constructor takes it from the registry's
	 * default group.
	 */
	private TimerGroup config;
	protected IconItem increaseButton;
	private DownArrowHandler increaseRepeater;
	protected IconItem decreaseButton;
	private UpArrowHandler decreaseRepeater;
	private ButtonPressListener mouseHandler;
	private StringActionListener actionListener;
	/**
	 * Delay before the first repeat and the spacing of later repeats, passed as they are to
	 * scheduleRepeating; the constructor fixes them at 1200 and 200.
	 */
	private long initialDelay;
	private long repeatInterval;
	protected final ButtonStyle editorFactory;
	/**
	 * Layout chosen explicitly through setEditorLayout; while it is null, getEditorLayout reads
	 * the general setting instead.
	 */
	protected ButtonLayout editorLayout;
	
	public AbstractIncreaseDecreaseEditor(String name, ButtonStyle editorFactory)
	{
		super(name);
		assert editorFactory != null;
		this.editorFactory = editorFactory;

		config = TimerRegistry.getInstance().getDefaultGroup();
		initialDelay = 1200;
		repeatInterval = 200;
		
		// Runs after editorFactory is assigned because initComponents asks the factory to build
		// both buttons.
		initComponents();
	}
	
	@Override
	public void dispose()
	{
		if (canClose()) {
			return;
		}
		super.dispose();
		try {
			// The repeaters are cancelled first, before the buttons they were started for are
			// detached and disposed.
			stopRepeaters();
			increaseRepeater.cancelSafely();
			decreaseRepeater.cancelSafely();
			// Release Components
			increaseButton.removeActionListener4(actionListener);			
			decreaseButton.removeActionListener4(actionListener);		
			increaseButton.removeMouseListener(mouseHandler);
			decreaseButton.removeMouseListener(mouseHandler);
			increaseButton.dispose();
			decreaseButton.dispose();
			removeAll();
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass(), "Release");
		}
	}

	private void initComponents()
	{
		actionListener = getActionListener();
		mouseHandler = new ButtonPressListener(this);
		// Both buttons are built for getEditorLayout() and getFont() as they stand during
		// construction; a subclass's getFont override runs here before that subclass's own fields
		// are assigned.
		increaseButton = editorFactory.createIncreaseButton(getEditorLayout(),getFont());
		increaseButton.addMouseListener(mouseHandler);
		increaseButton.addActionListener(actionListener);
		decreaseButton = editorFactory.createDecreaseButton(getEditorLayout(),getFont());
		decreaseButton.addMouseListener(mouseHandler);	
		decreaseButton.addActionListener(actionListener);		
		increaseRepeater = new DownArrowHandler(this);
		decreaseRepeater = new UpArrowHandler(this);		
	}

	protected abstract void rebuildLayout();

	///////////////////////////////////////////
	// Define And Manage Repeating Events    //
	///////////////////////////////////////////
	void onButtonPressed(MouseEvent event)
	{
		// Presses from anything other than an IconItem are ignored.
		if (!(event.getSource() instanceof IconItem)) {
			return;
		}
		IconItem source = (IconItem)event.getSource();
		if (source.getActionCommand2().equals("Increase")) {
			// The isScheduled check keeps a second press from scheduling the same repeater twice;
			// a button with any other command schedules nothing.
			if (!increaseRepeater.isScheduled()) {
				config.scheduleRepeating(increaseRepeater, initialDelay, repeatInterval);
			}
		} else if (source.getActionCommand2().equals("Decrease")) {
			if (!decreaseRepeater.isScheduled()) {
				config.scheduleRepeating(decreaseRepeater, initialDelay, repeatInterval);
			}
		}
	}
	
	void onMouseReleased(MouseEvent event)
	{
		if (event.getSource() instanceof IconItem) {
			// Release cancels both repeaters, whichever button was pressed, and then re-activates
			// any button left inactive.
			stopRepeaters();
			armButtons();
		}
	}	
	
	///////////////////
	// Edit Settings //
	///////////////////
	protected void setIcons(ImageIcon increaseIcon, ImageIcon decreaseIcon)
	{
		increaseButton.setIcon(increaseIcon);
		decreaseButton.setIcon(decreaseIcon);
	}
	
	protected void setButtonSize(int aWidth, int aHeight)
	{
		increaseButton.setButtonSize(aWidth, aHeight);
		decreaseButton.setButtonSize(aWidth, aHeight);
	}
				
	/////////////////////////
	// Define Inherited... //
	/////////////////////////
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		increaseButton.setEnabled(enabled);
		decreaseButton.setEnabled(enabled);
	}

	/**
	 * Only the two buttons receive the text; the editor's own tooltip is not set here.
	 */
	public void setToolTipText(String text)
	{
		increaseButton.setToolTipText(text);
		decreaseButton.setToolTipText(text);
	}
	
	protected void onAction(String action)
	{
		if (action.equals("Increase")) {
			increaseValue();
		} else if (action.equals("Decrease")) {
			decreaseValue();
		} else {
			// Commands other than Increase and Decrease fall through to the superclass handler.
			super.onAction(action);
		}
	}
	
	private void stopRepeaters()
	{
		if (increaseRepeater.isScheduled()) {
			increaseRepeater.cancel();
		}
		if (decreaseRepeater.isScheduled()) {
			decreaseRepeater.cancel();
		}
	}
	
	private void armButtons()
	{
		if (!increaseButton.isActive()) {
			increaseButton.activate();
		}
		if (!decreaseButton.isActive()) {
			decreaseButton.activate();
		}		
	}
	
	///////////////////////
	// Inheritance Hooks //
	///////////////////////
	protected void endIncrease()
	{
		// The button is deactivated, if active, before the value steps once more; armButtons turns
		// it back on when the mouse is released.
		if (increaseButton.isActive()) {
			increaseButton.deactivate();
		}
		increaseValue();
	}
		
	protected void endDecrease()
	{
		if (decreaseButton.isActive()) {
			decreaseButton.deactivate();
		}
		decreaseValue();
	}
		
	protected abstract void increaseValue();
													   
	protected abstract void decreaseValue();
				
	/////////////////////
	// Access Internal //
	/////////////////////
	public abstract EditorField getTextEditor();
	
	public int getPreferredWidth()
	{
		// The result is the pixel width of getEditorText in the current font plus 7; for example,
		// text 42 pixels wide gives 49. Subclasses choose the sample text, so overriding
		// getEditorText changes the reported width.
		if (getTextEditor() == null) {
			return 0;
		}
		int textWidth,width;
		String text = getEditorText();
		textWidth = getFontMetrics(getFont()).stringWidth(text);
		width = textWidth + 7;
		return width;
	}
	
	public String getEditorText()
	{
		return getTextEditor().getText();
	}

	public IconItem getIncreaseButton()
	{
		return increaseButton;
	}
	
	public IconItem getDecreaseButton()
	{
		return decreaseButton;
	}

	///////////////////////////
	// Layout Mananger Hooks //
	///////////////////////////
	public void setFont(Font font)
	{
		super.setFont(font);
		// setFont can be reached from a superclass constructor before initComponents runs, while
		// the buttons are still null.
		if (increaseButton == null) {
			// Constructor Not Called Yet
			return;
		}
		EditorField t = getTextEditor();
		if (t != null) {
			t.setFont(font);
		}
		decreaseButton.setFont(font);
		increaseButton.setFont(font);
		// Icons are regenerated because the factory derives them from both the layout and the
		// font.
		setIcons(editorFactory.getIncreaseIcon(getEditorLayout(), font),editorFactory.getDecreaseIcon(getEditorLayout(), font));
	}
	
	///////////////////////////
	// Alternative Layout... //
	///////////////////////////
	public void setEditorLayout(ButtonLayout arrows)
	{
		editorLayout = arrows;
		// rebuildLayout must re-place the parts for the new arrangement; passing null makes later
		// getEditorLayout calls fall back to the setting.
		rebuildLayout();
	}

	protected ButtonLayout getEditorLayout(){
		ButtonLayout autoLayout = editorLayout;
	
		// With no explicit layout, the boolean setting picks one: true gives SPINNING_BUTTONS and
		// false gives SIDE_BUTTONS. If reading it throws (a missing property or a non-Boolean
		// value, for example), the error is reported and null is returned.
		if(autoLayout == null) {
			try {
				autoLayout = ( (Boolean)GeneralSettings.getInstance().getProperties().getProperty("Use UP / DOWN arrows in number editors").getValue()).booleanValue() ? ButtonLayout.SPINNING_BUTTONS : ButtonLayout.SIDE_BUTTONS;
			} catch(java.lang.Throwable T) {
				ErrorReporter.report(T,getClass(),"AIncreaseDecreaseEditor - getEditorLayout()");
			}
		}
		
		return autoLayout;
	}
	
}
