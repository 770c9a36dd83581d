/*
 * Text document for an editable combo box's editor that autocompletes: after each insertion it
 * finds the first combo item whose text starts with the whole typed text, ignoring case. It then
 * selects that item, opens the popup when the combo is displayable, and fills the field with the
 * item's remainder, selected.
 */
package CVS.ComponentsV2;

import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class AutoCompleteDocument 	extends 	PlainDocument
{
	JTextField					field;
	final EditableComboBox 		combo;
	
	public AutoCompleteDocument(EditableComboBox combo, JTextField field)
	{
		super();
		Objects.requireNonNull(combo);
		this.combo = combo;
		this.field = field;
	}
	
	@Override
	public void insertString(int offset, String str, AttributeSet a) 
		throws BadLocationException
	{    
		// nothing to insert
		if (str == null)
			return; 
		// The insertion happens first so that the lookup text already contains the new characters.
		super.insertString(offset, str, a);
		// lookup a matching item
		String 	text = getText(0, getLength());
		int 	i = 0;
		while(i < combo.getModel().getSize())
		{
			String 	item = combo.getModel().getElementAt(i).toString();
			if (!item.toLowerCase().startsWith(text.toLowerCase()))
			{i++; continue;}
	    	// show the combo box popup list.
			if (combo.isDisplayable())
				combo.setPopupVisible(true);
			// select the item
			combo.setSelectedIndex(i);
			// update the contents of the editor text field.
			int len = text.length();
			// For typed text "ap" and the item "Apple", the field becomes "apple" with the
			// selection covering characters 2 to 5, that is "ple".
			field.setText(text + item.substring(text.length(), item.length()));
			field.setSelectionStart(len);
			field.setSelectionEnd(item.length());
			break;
		}
	}
}
