/*
 * Draws a light-gray hint label inside a text field and shows it only while the field's document
 * is empty and the field lacks focus; the two listeners created in the constructor call
 * updateVisibility on every edit and focus change.
 */
package CVS.strategy.config;

import CVS.ComponentsV2.AutoSizeLabel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class PlaceholderLabel extends AutoSizeLabel {
	
	private JTextField field;
	private Document document;
	private boolean suppressed;
	int focusLossCount;
	private PlaceholderFocusListener focusListener;
	private PlaceholderDocumentListener documentListener;
	public PlaceholderLabel(String text, JTextField field) {
		super(text);
		this.setForeground(Color.LIGHT_GRAY);
		this.focusListener = new PlaceholderFocusListener(this);
		this.documentListener = new PlaceholderDocumentListener(this);
		this.field = field;
		this.document = field.getDocument();
		field.addFocusListener(focusListener);
		document.addDocumentListener(documentListener);
		// With BorderLayout, the label added without a constraint goes in the centre and covers
		// the whole field.
		field.setLayout(new BorderLayout());
		field.add(this);
		updateVisibility();
	}
	/**
	 * Unregisters both listeners, but the label stays a child of the field.
	 */
	public void detach(){
		field.removeFocusListener(focusListener);
		document.removeDocumentListener(documentListener);
		focusListener = null;
		documentListener = null;
	}
	final void updateVisibility(){
		if(document.getLength() > 0){
			setVisible(false);
			return;
		}
		if(suppressed && focusLossCount > 0){
			setVisible(false);
			return;
		}
		if(field.hasFocus()){
			setVisible(false);
		}else{
			setVisible(true);
		}
	}
}
