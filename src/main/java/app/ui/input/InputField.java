/*
 * Common contract that lets a form place, read, write, restyle and observe any input widget
 * through plain text values.
 */
package app.ui.input;

import java.awt.Font;

import javax.swing.JComponent;

public interface InputField {

	public JComponent asComponent();
	
	public void setText(String text);
	
	public String getText();
	
	public void setFont(Font aFont);
	
	public void addListener(ChangeListener2 listener);
}
