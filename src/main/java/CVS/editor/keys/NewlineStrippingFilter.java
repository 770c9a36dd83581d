/*
 * Removes each line feed from text that is inserted or that replaces a range before passing it on,
 * so pasting "a\nb" stores "ab".
 */
package CVS.editor.keys;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

class NewlineStrippingFilter extends DocumentFilter{
    @Override
    public void insertString (FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        // The contains check skips the regex pass when there is nothing to strip.
        if(string.contains("\n"))
            string = string.replaceAll("\\n", "");
        super.insertString(fb, offset, string, attr);
    }
    @Override
    public void replace (FilterBypass fb, int offset, int length, String string, AttributeSet attrs) throws BadLocationException {
        if (string.contains("\n"))
            string = string.replaceAll("\\n", "");
        super.replace(fb, offset, length, string, attrs);
    }
}
