package CVS.ComponentsV2;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Combo box for a short text value.
 * <p>
 * It standardizes text alignment, popup synchronization, editor handling and
 * action notifications between the combo and the rest of the GUI.
 */
public class TextComboBox extends JComboBox
{
	// Component identifier passed to listeners.
	private String actionCommand;
	
	// Event handling delegates.
	private ComboEventHandler eventHandler;
	/**
	 * Package-private so FocusTracker can reach the gate.
	 */
	PopupDelayGate popupDelayGate;
	
	// Tracks focus transitions (used by the popup delay gate).
	private FocusTracker focusTracker;
	// Listens to selection changes and forwards them to registered combo listeners.
	private SelectionChangeListener selectionListener;
	private KeyboardManager keyboardManager;
	private boolean disposed;
	
	// UI state flags.
	private boolean updating;
	
	/**
	 * Fixed width; 0 means the width is computed from the items.
	 */
	private int fixedWidth = 0;
	
	/**
	 * Combo box change listeners.
	 */
	private ObjectList comboListeners;
	private ObjectList commitListeners;
	private ObjectList keyActionListeners;
	/**
	 * Theme/font stylable in charge of applying font configuration.
	 */
	private final FontStylable fontStylable;

	/**
	 * Creates a left-aligned combo box.
	 * 
	 * @param actionCommand
	 *            component identifier used for common listener callbacks
	 * @param fontStylable
	 *            stylable in charge of applying the combo theme
	 */
	public TextComboBox(String actionCommand, FontStylable fontStylable) {
		this(actionCommand, Alignment2.LEFT, fontStylable);
	}

	/**
	 * Creates a left-aligned combo box with no theme styling.
	 * 
	 * @param actionCommand
	 *            component identifier used for common listener callbacks
	 */
	public TextComboBox(String actionCommand) {
		this(actionCommand, Alignment2.LEFT);
	}

	/**
	 * Creates a combo box with no theme styling.
	 * 
	 * @param actionCommand
	 *            component identifier used for common listener callbacks
	 * @param alignment
	 *            text alignment applied to list and editor content
	 */
	public TextComboBox(String actionCommand, Alignment2 alignment) {
		this(actionCommand, alignment, new EmptyThemeListener());
	}

	/**
	 * Creates a fully configured CVS combo box.
	 * 
	 * @param actionCommand
	 *            component identifier used for common listener callbacks
	 * @param alignment
	 *            text alignment applied to list and editor content
	 * @param fontStylable
	 *            stylable in charge of applying the combo theme
	 */
	public TextComboBox(String actionCommand, Alignment2 alignment, FontStylable fontStylable) {
		super();
		
		// Store basic configuration and align the renderer/editor with the requested text layout.
		this.actionCommand = actionCommand;
		// Assigned before the setFont call below so that call reaches the stylable; setFont calls
		// made during superclass construction see null.
		this.fontStylable = fontStylable;

		// Wraps the look-and-feel renderer so the alignment is applied on top of its output.
		setRenderer(new AlignedCellRenderer(this, getRenderer(), alignment));
		// The cast assumes a JTextField editor; any other editor is reported and keeps its own
		// alignment.
		try {
			((JTextField)getEditor().getEditorComponent()).setHorizontalAlignment(alignment.getValue());
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "try to set text alignment");		
		}
		
		// Use the default plain font.
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		comboListeners = new ObjectList(1);
		
		// Event interception and synchronization helpers.
		selectionListener = new SelectionChangeListener(this);
		addItemListener(selectionListener);

		focusTracker = new FocusTracker(this);
		popupDelayGate = new PopupDelayGate(this);

		commitListeners = new ObjectList(1);

		keyActionListeners = new ObjectList(1);

		keyboardManager = new KeyboardManager(this);

		eventHandler = new ComboEventHandler(this);
		
		// Drive internal logic from editor focus, editor keys and popup visibility.
		getEditor().getEditorComponent().addKeyListener(eventHandler);
		getEditor().getEditorComponent().addFocusListener(focusTracker);
		// Key actions are delivered through the keyboard manager.
		keyboardManager.addActionListener(eventHandler);
		addPopupMenuListener(eventHandler);
		
		KeyActionDescriptor enterKey =
			new KeyActionDescriptor("Enter", KeyEvent.VK_ENTER);
		// Registered for any focused descendant, so Enter is caught while the editor has focus.
		keyboardManager.registerAction(enterKey, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		
		// Initial layout and finish the first update cycle.
		applySize(100, 20);
		// Clears the update flag so the first commit is not suppressed.
		endUpdate();
		disposed = false;

		// Apply the CVS text style policy after all listeners and renderers are in place.
		fontStylable.applyStyle(this);
	}
	
	public void dispose() {
		// A second dispose call does nothing.
		if(disposed) return;
		
		disposed = true;

		// Detach listeners to avoid stale callbacks during disposal.
		removePopupMenuListener(eventHandler);
		keyboardManager.removeActionListener(eventHandler);
		getEditor().getEditorComponent().removeKeyListener(eventHandler);
		getEditor().getEditorComponent().removeFocusListener(focusTracker);
		
		eventHandler = null;
		keyboardManager.release();
		commitListeners.release();

		// Detach listeners.
		removeItemListener(selectionListener);
		selectionListener = null;
		comboListeners.release();
		
		keyActionListeners.release();
	}
	
	public boolean isDisposed() {
		return disposed;
	}
	
	public String getIdentifier() {
		return actionCommand;
	}

	/**
	 * Other names of getIdentifier.
	 */
	public String getKey() {
		return actionCommand;
	}

	public String getComboName() {
		return actionCommand;
	}
	
	public void addComboListener(ValueListener l) {
		comboListeners.add(l);
	}
	
	public void removeComboListener(ValueListener l) {
		comboListeners.removeIdentity(l);
	}
	
	/**
	 * Each listener receives the identifier and the current selected item; an exception stops the
	 * remaining listeners and is reported once.
	 */
	protected void fireSelectionChanged() {
		try {
			for(int i=0; i<comboListeners.size(); i++) {
				ValueListener valueListener = (ValueListener) comboListeners.get(i);
				valueListener.putObject(actionCommand, getSelectedItem());
			}
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ComponentsV2/CVSComboBox - selectionPerformed" + actionCommand);
		}
	}
	
	protected void firePopupVisibility(boolean visible) {
		try {
			for(int i=0; i<comboListeners.size(); i++) {
					((ValueListener)comboListeners.get(i)).putBoolean(actionCommand, visible);
			}
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "ComponentsV2/CVSComboBox - popupVisibilityChanged" + actionCommand);
		}
	}
	
	protected void fireEdit(String editText) {
		try {
			for(int i=0; i<comboListeners.size(); i++) {
				((ValueListener)comboListeners.get(i)).putString(actionCommand, editText);
			}
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "Newcomponets/CVSComboBox - editPerformed" + actionCommand);
		}
	}
		
	/**
	 * Adds a listener notified when the combo value is committed.
	 */
	public void addCommitListener(StringActionListener l) {
		// After dispose, adding or removing commit listeners is silently ignored.
		if(disposed) return;
		
		commitListeners.add(l);
	}
	
	public void removeCommitListener(StringActionListener l) {
		if(disposed) return;
		
		commitListeners.removeIdentity(l);
	}
	
	/**
	 * Notifies commit listeners. Any exception thrown by one listener is reported and does not stop the remaining callbacks.
	 */
	protected void fireCommit() {
		for(int i=0; i<commitListeners.size(); i++) {
			StringActionListener l = (StringActionListener)commitListeners.get(i);
			
			try {
				l.actionPerformed(actionCommand);
			} catch(Exception e) {
				ErrorReporter.report(e, getClass(), "ComponentsV2/CVSComboBox - actionPerformed");
			}
		}
	}
	
	public void applySize(Dimension size) {
		// Minimum, maximum and preferred are set to the same size so layouts can neither stretch
		// nor shrink the combo.
		setMinimumSize(size);
		setMaximumSize(size);
		setPreferredSize(size);
	}
	
	public void applySize(int largeur, int hauteur) {
		applySize(new Dimension(largeur, hauteur));
	}
	
	public void applyWidth(int largeur) {
		
		// Only the widths change; each height is kept from its current size.
		setMinimumSize(new Dimension(largeur, getMinimumSize().height));
		setMaximumSize(new Dimension(largeur, getMaximumSize().height));
		setPreferredSize(new Dimension(largeur, getPreferredSize().height));
	}
	
	/**
	 * Other names of applySize, applyWidth and setFixedHeight.
	 */
	public void setFixedSize(int largeur, int hauteur) {
		applySize(largeur, hauteur);
	}

	public void setComponentSize(int largeur, int hauteur) {
		applySize(largeur, hauteur);
	}

	public void setWidth(int largeur) {
		applyWidth(largeur);
	}

	public void setComboHeight(int hauteur) {
		setFixedHeight(hauteur);
	}

	public void setFixedHeight(int hauteur) {
		
		setMinimumSize(new Dimension(getMinimumSize().width, hauteur));
		setMaximumSize(new Dimension(getMaximumSize().width, hauteur));
		setPreferredSize(new Dimension(getPreferredSize().width, hauteur));
	}
	
	void refreshLayout() {
		// An open popup raises the update flag so the commit below is skipped; a non-editable
		// combo also closes its popup.
		if(isPopupVisible()) {
			beginUpdate();
			if(!isEditable())
				setPopupVisible(false);
		}

		if(canUpdate())
			fireCommit();

		endUpdate();
	}
	
	public void setPopupVisible(final boolean v) {
		
		// Listeners hear the requested state before it is applied, even when the change is
		// deferred.
		firePopupVisibility(v);
		
		// While the popup is showing, the update flag is raised; this method never clears it.
		if(isPopupVisible())
			beginUpdate();
		
		// Off the event thread the change is queued, so isPopupVisible may still report the old
		// state on return.
		if(SwingUtils.isOnEventThread())
			super.setPopupVisible(v);
		else
			SwingUtils.invokeLater(new RunnableTask() {
				public void execute() {
					TextComboBox.super.setPopupVisible(v);
				}
			});
	}
	
	/**
	 * Update state management methods.
	 */
	protected void beginUpdate() {
		updating = true;
	}
	
	protected void endUpdate() {
		updating = false;
	}
	
	protected boolean canUpdate() {
		return !updating;
	}
	
	protected void onKeyPressed(KeyEvent evenement) {
		// Hook for subclasses.
	}
	
	protected void handleKey(KeyEvent evenement) {		
		// Enter calls onStart and Escape calls onStop on the key action listeners.
		if(evenement.getKeyCode() == KeyEvent.VK_ENTER)
			fireEnter();
		if(evenement.getKeyCode() == KeyEvent.VK_ESCAPE)
			fireEscape();
	}
	
	protected void onKeyReleased(KeyEvent evenement) {
	}
	
	protected void onFocusLost() {
		// Hook for subclasses.
	}
	
	protected void onFocusGained() {
		// Hook for subclasses.
	}
	
	protected boolean isFocusTracked() {
		return focusTracker.isFocused();
	}
	
	// Management of detected actions (enter, escape...)
	public void addKeyActionListener(StartStopListener l) {
		keyActionListeners.add(l);
	}
	
	public void removeKeyActionListener(StartStopListener l) {
		keyActionListeners.removeIdentity(l);
	}
	
	private void fireEnter() {
		for(int i=0; i<keyActionListeners.size(); i++) {
			StartStopListener l = (StartStopListener)keyActionListeners.get(i);
			// Null entries are skipped; a failing listener is reported and the rest are still
			// called.
			if(l != null)
				try { l.onStart(); } catch(Exception e) { ErrorReporter.report(e, getClass(),"ComponentsV2/CVSComboBox - enterPerformed"); } 
		}
	}
	
	private void fireEscape() {
		for(int i=0; i<keyActionListeners.size(); i++) {
			StartStopListener l = (StartStopListener)keyActionListeners.get(i);
			if(l != null)
				try { l.onStop(); } catch(Exception e) { ErrorReporter.report(e, getClass(), "ComponentsV2/CVSComboBox - escapePerformed"); }
		}
	}
	
	/** Computes size according to the longest word */
	public int computeWidth() {
		// The width is at least 100, and each item adds 25 pixels to its text width: an item 140
		// pixels wide gives 165. On any error the result is 100.
		if(fixedWidth == 0)
			try
			{
				int result = 100;
				
				FontMetrics fm =
					this.getFontMetrics(this.getFont());

				for(int i=0; i<this.getItemCount(); i++)
					result =
						Math.max(
							result,
							fm.stringWidth(String.valueOf(this.getItemAt(i))) + 25);
				
				return result;
				
			} catch(Throwable t) {
				ErrorReporter.report(t, getClass());
				return 100;
			}
		else
			return fixedWidth;
	}
	
	/**
	 * A nonzero width is applied at once; 0 returns computeWidth to content-based sizing but does
	 * not resize.
	 */
	public void setFixedWidth(int fixedWidth) {
		this.fixedWidth = fixedWidth;
		if(fixedWidth != 0)
			this.applyWidth(fixedWidth);
	}
	
	/** Row height used for sizing the combo box. */
	public int getRowHeight() {
		return 20;
	}
	
	/** Resizes the combobox according to its content. */
	public void resizeToContents() {
		// One row height is added to the width: a computed width of 165 gives a size of 185 by 20.
		applySize(computeWidth() + getRowHeight(), getRowHeight());
		invalidate();
	}
	
	public void setEditor(ComboBoxEditor anEditor) {
		// Key and focus listeners move from the old editor to the new one, so tracking follows the
		// editor.
		ComboBoxEditor oldEditor = super.getEditor();
		
		if(oldEditor != null) {
			oldEditor.getEditorComponent().removeKeyListener(eventHandler);
			oldEditor.getEditorComponent().removeFocusListener(focusTracker);
		}
		
		if(anEditor != null) {
			anEditor.getEditorComponent().addKeyListener(eventHandler);
			anEditor.getEditorComponent().addFocusListener(focusTracker);
		}
		
		super.setEditor(anEditor);
	}
	
	public void setFont(Font f) {
		super.setFont(f);

		// Font set can happen before this is set...
		if(fontStylable == null) return;
		
		// Runs for every later font change as well, not only for the constructor's default font.
		fontStylable.applyStyle(f);
	}
}
