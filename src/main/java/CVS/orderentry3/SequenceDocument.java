/*
 * Text document that filters every insert: digits pass, each space, comma, semicolon or hyphen
 * becomes a hyphen, and everything else is dropped. For example, "3, 5;x12" becomes "3--5-12". A
 * null insert adds nothing, and removal is unfiltered.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.editors.EditorDocument;
import CVS.util.StringBuilderPool;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class SequenceDocument extends EditorDocument {
     @Override
     public void remove(int offs, int len) throws BadLocationException {
        super.remove(offs, len);
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str != null) {
            String newStr = null;
            // A pooled builder is borrowed for each insert and recycled before the superclass
            // call.
            StringBuilder out = StringBuilderPool.borrow();
            for(int i=0; i<str.length(); i++) {
                Character nextChar = str.charAt(i);
                if (Character.isDigit(nextChar)) {
                    out.append(nextChar);
                } else if (nextChar == ' ' || nextChar == ',' || nextChar == ';' || nextChar == '-') {
                    out.append("-");
                }
            }
            newStr = out.toString();
            StringBuilderPool.recycle(out);
            super.insertString(offs, newStr, a);
        }
    }
}
