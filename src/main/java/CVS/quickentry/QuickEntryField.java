/*
 * A single-line order-entry field that mirrors its text into an OrderTicket and drives a hint
 * popup shown beneath it. Each key release schedules an EditTask that later pushes the text to the
 * model and tells the registered StringListeners; Enter tells them of a submit instead. Model
 * changes come back through ModelRefreshListener only while the field lacks focus, so text being
 * typed is not replaced. The popup opens on focus gain and closes on focus loss. Call dispose to
 * cancel pending work and detach the listeners.
 */
package CVS.quickentry;

import CVS.FeatureGate;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.document.UpperCaseDocument;
import CVS.collections.ObjectList;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.StringListener;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class QuickEntryField extends JTextField implements FocusListener, KeyListener{

	/**
	 * Makes dispose run its release steps only once.
	 */
	private boolean			disposed	= false;
	private String			fieldId;
	private ObjectList		listeners;
	/**
	 * Text last pushed to the model. notifyUpdated ignores text equal to it.
	 */
	private String 			lastText;
	private OrderTicket 	model;
	private boolean 		keyHandling = false;
	QuickEntryPopup 		popup;
	/**
	 * Latest scheduled EditTask. A newer key release cancels it, so an edit that has not run yet
	 * is superseded.
	 */
	private EditTask 		pendingEdit;
	private ModelRefreshListener modelListener;
	
	private CaretSlashCounter caretListener;
	private QuickEntryDocument quickDocument;
	
	/**
	 * Order matters here. The model must exist before the popup, whose constructor reads it
	 * through getModel. The popup must exist before addListener and the caret listener, which call
	 * into it.
	 */
	public  QuickEntryField(final String fieldId, final QuickEntrySource modelSource) {
		super();
		this.fieldId = fieldId;
		
		// remove the shift-delete binding when the build gate allows it.
		if (FeatureGate.isBuildAllowedAT()){
			getInputMap().put(KeyStrokes.shiftDelete,"none");
		}
		
		// ad-hoc key and focus listeners
		this.addKeyListener(this);
		this.addFocusListener(this);
		
		this.listeners = new ObjectList(1);
		
		// declare and add the model, point with a listener
		this.model = new OrderTicket(modelSource);
		this.modelListener = new ModelRefreshListener(this);
		this.model.addListener(this.modelListener);
		
		this.lastText = "";
		
		this.setRowHeight(20);
		
		this.quickDocument = new QuickEntryDocument();
		
		this.setDocument(new UpperCaseDocument());
		
		// The popup is still null at this point, so the overridden setFont skips it.
		this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		
		// build the popup, allow it to listen for field updates
		this.popup = new QuickEntryPopup(this);
		this.addListener(this.popup);
		
		// caret moves update the popup's active segment.
		this.caretListener = new CaretSlashCounter(this);
		this.addCaretListener(this.caretListener);
	}
	
	public void dispose() {
		if(this.disposed) {
			return;
		}
		this.disposed = true;
		
		// Cancelling stops a scheduled notifyUpdated from pushing text into the model being
		// released below.
		if (this.pendingEdit != null) {
			this.pendingEdit.cancel();
			this.pendingEdit = null;
		}
		
		this.removeCaretListener(this.caretListener);
		
		// release listeners
		this.removeListener(this.popup);
		this.popup.release();
		// lock the document
		this.quickDocument.lock(); 
		// detach the model listener
		this.model.removeListener(this.modelListener);
		this.modelListener = null;
		// and release our data model
		this.model.release();
		this.listeners.release();
		this.removeFocusListener(this);
		this.removeKeyListener(this);
	}
	
	/**
	 * Changes the given Dimension in place, replacing only its height.
	 */
	private Dimension withHeight(int h, Dimension d ) {
		d.setSize(d.width, h);
		return d;
	}
	/**
	 * Pins the preferred, minimum and maximum heights to h and keeps each width, so layouts cannot
	 * stretch the field vertically.
	 */
	public void setRowHeight(int h) {
		this.setPreferredSize(withHeight(h, this.getPreferredSize()));
		this.setMinimumSize(withHeight(h, this.getMinimumSize()));
		this.setMaximumSize(withHeight(h, this.getMaximumSize()));
	}
	
	public void addListener(StringListener list ) {
		this.listeners.add(list);
	}
	
	public void removeListener(StringListener list) {
		this.listeners.removeIdentity(list);
	}
	
	/**
	 * Reached from EditTask and refreshFromModel. If the text is unchanged, nothing happens.
	 * Otherwise the text is stored, pushed to the model, and each listener (the popup included)
	 * gets fieldUpdated. A listener that throws is reported, and the remaining listeners still
	 * run.
	 */
	final void notifyUpdated() {
		String text = this.getText();
		
		// did anything change on our end? just ignore the event.
		if (this.lastText != null 
				&& text != null
				&& this.lastText.equals(text)) {
			return;
		}
		
		this.lastText = text;
		this.pushToModel(text);
		
		for(StringListener sl : (Iterable<StringListener>) this.listeners ) {
			try {
				sl.fieldUpdated(this.fieldId);
			} catch (Exception e) {
				ErrorReporter.report(e, this.getClass(), "OrderEntry/QuickEntry/QuickEntryField - updated: " + this.fieldId);
			}
		}
	}
	
	private void notifySubmitted() {
		for(StringListener sl : (Iterable<StringListener>) this.listeners ) {
			try {
				sl.fieldSubmitted(this.fieldId);
			} catch (Exception e) {
				ErrorReporter.report(e, this.getClass(), "OrderEntry/QuickEntry/QuickEntryField - submit: " + this.fieldId);
			}
		}
	}
	
	/**
	 * Notification is muted around setText, so the model does not call back into refreshFromModel
	 * for a change that came from this field.
	 */
	private void pushToModel(String text) {
		this.model.disableNotify();
		this.model.setText(text);
		this.model.enableNotify();
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		if (!this.hasFocus()) {
			return;
		}
		try {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				// Clears the selection before listeners hear of the submit.
				this.setSelectionStart(0);
				this.setSelectionEnd(0);
				this.notifySubmitted();
				
			} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
				if (e.isShiftDown()) {
					this.transferFocusBackward();
				} else {
					this.transferFocus();
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		if (!this.hasFocus()) {
			return;
		}
		try {
			this.keyHandling = true;
			// Enter is skipped because keyPressed already treated it as a submit. Any other key
			// replaces the pending task with a new one on the OE-QuickEntry context.
			if(e.getKeyCode() != KeyEvent.VK_ENTER) {
				EditTask et = new EditTask(this);
				if (this.pendingEdit != null ) {
					this.pendingEdit.cancel();
				}
				this.pendingEdit = et; 
				ContextRegistry.getOrCreateInstance().getContext("OE-QuickEntry").schedule(et);
			}
			this.keyHandling = false;
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void focusGained(FocusEvent e) {
		try {
			this.popup.setVisible(true);		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
		// Selecting everything lets the next keystroke replace the whole entry. This runs even if
		// showing the popup failed.
		this.selectAll();
	}

	@Override
	public void focusLost(FocusEvent e) {
		try {
			// adjust prices in the model before hiding the popup.
			this.model.adjustPrices();
			// If adjustPrices throws, this line is skipped and the popup stays shown.
			this.popup.setVisible(false);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}
	
	public OrderTicket getModel(){
		return this.model;
	}

	/**
	 * Runs on a model change. It does nothing while focused, or when the two texts match after
	 * trimming ("ABC " equals "ABC"). Otherwise it copies the model text in, resets the popup to
	 * index 0, and runs notifyUpdated, whose push back to the model is muted.
	 */
	final void refreshFromModel() {
		
		if(this.hasFocus()) {
			return;
		}
		
		try {
			String local = this.getText();
			String remote = this.model.getText();
			if (local != null
					&& remote != null
					&& local.trim().equals(remote.trim())) {
				return;
			}
			this.setText(this.model.getText());
			this.popup.setActiveIndex(0);
			this.notifyUpdated();
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "QE - update");
		}
	}
	
	/**
	 * Same steps as refreshFromModel, for callers outside the package.
	 */
	public void forceRefresh() {
		if(this.hasFocus()) {
			return;
		}
		
		try {
			String local = this.getText();
			String remote = this.model.getText();
			if (local != null
					&& remote != null
					&& local.trim().equals(remote.trim())) {
				return;
			}
			this.setText(this.model.getText());
			this.popup.setActiveIndex(0);
			this.notifyUpdated();
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "QE - force update");
		}
	}
	
	@Override
	public void setFont(Font f) {
		super.setFont(f);
		if(this.popup != null) {
			this.popup.setFont(f);
		}
	}
}
