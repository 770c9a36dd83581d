/*
 * Integer text field that keeps its text inside a settable minimum-to-maximum range of longs. An
 * IntegerDocument backs the field and reports actions to a NumberEditorListener, which calls
 * onAction to move focus on. setValue, focusLost and normalizeText rewrite the text clamped to the
 * range, while getValue parses and clamps without rewriting unless parsing fails. A lone "-" is
 * left alone while typing and becomes 0 when focus is lost.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.document.IntegerDocument;

import java.awt.event.FocusEvent;

public class NumberEditor2 extends EditorField {

    private long minValue;
    private long maxValue;
    private boolean zeroPad;
    private boolean dirty;
    private NumberEditorListener valueListener;

    public NumberEditor2(String initialValue, Alignment2 align) {
        super(initialValue);
        setHorizontalAlignment(align.getValue());
        zeroPad = false;
        dirty = false;
        minValue = Long.MIN_VALUE;
        maxValue = Long.MAX_VALUE;
        // Kept in a field so dispose can remove this same instance from the document.
        valueListener = new NumberEditorListener(this);
        IntegerDocument d = (IntegerDocument) getFieldDocument();
        if (d != null) {
            d.addActionListener(valueListener);
        }
    }

    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }

        IntegerDocument d = (IntegerDocument) getFieldDocument();
        if (d != null) {
            d.removeActionListener(valueListener);
        }
        valueListener = null;

        super.dispose();
    }

    @Override
    protected LatchedDocument createDocument() {
        return new IntegerDocument("Document");
    }

    protected void onAction(String evt) {
        // Matches the command name given to the IntegerDocument in createDocument; any other
        // command is ignored.
        if (evt.equals("Document")) {
            transferFocus();
        }
    }

    @Override
    public void focusLost(FocusEvent arg0) {
        // Needed because normalizeText keeps a lone minus sign as it is.
        if (getText().trim().equals("-")) {
            setText(String.valueOf(0));
        }
        normalizeText();
        super.focusLost(arg0);
    }

    public void setMaximum(long maxValue) {
        this.maxValue = maxValue;
        // Example: a maximum of 100000 needs six characters, so a document limited to four grows
        // to six.
        String max = String.valueOf(maxValue);
        IntegerDocument doc = (IntegerDocument) getFieldDocument();
        if (doc != null) {
            if (max.length() > doc.getMaxLength()) {
                // grow the document only
                doc.setMaxLength(max.length());
            }
        }

        // move value
        if (getValue() > maxValue) {
            setValue(maxValue);
        }
    }

    public long getMaximum() {
        return this.maxValue;
    }

    public void setMinimum(long i) {
        this.minValue = i;
        // The minus sign counts toward the length: a minimum of -500 needs four characters.
        String min = String.valueOf(i);
        IntegerDocument doc = (IntegerDocument) getFieldDocument();
        if (doc != null) {
            if (min.length() > doc.getMaxLength()) {
                // grow the document only
                doc.setMaxLength(min.length());
            }
        }

        // move value
        if (getValue() < i) {
            setValue(i);
        }
    }

    public void setValue(long i) {
        // The maximum is applied first and then the minimum, so if the minimum exceeds the maximum
        // the minimum wins. Example: with range 0 to 100, setValue(150) stores "100".
        if (i > maxValue) {
            i = maxValue;
        }
        if (i < minValue) {
            i = minValue;
        }

        setText(String.valueOf(i));
        normalizeText();
    }

    public long getValue() {
        long i = 0;
        String t = getText();
        // Empty text yields 0 before clamping, so with a minimum of 5 an empty field reads as 5; a
        // lone "-" returns 0 without any clamping.
        if (t.length() > 0) {
            if (t.equals("-")) {
                return 0;
            } else {
                i = parseValue(t);
            }
        }

        if (i < minValue) {
            i = minValue;
        }
        if (i > maxValue) {
            i = maxValue;
        }
        return i;
    }

    /**
     * Only called with non-empty text, which the charAt(0) in the failure branch relies on.
     */
    private long parseValue(String t) {
        long i = 0;
        try {
            i = Long.parseLong(t);
        } catch (Throwable e) {
            // Text that is too long or not numeric is taken as the extreme of its sign, e.g.
            // "-99999999999999999999" becomes Long.MIN_VALUE, and setValue then clamps it and
            // rewrites the field. The nested normalizeText parses a valid long, so it does not
            // fail again.
            if (t.charAt(0) == '-') {
                i = Long.MIN_VALUE;
            } else {
                i = Long.MAX_VALUE;
            }
            setValue(i);
        }

        return i;
    }

    protected void normalizeText() {
        String t = getText();
        if (t == null) {
            t = String.valueOf(0);
        } else {
            t = t.trim();
        }
        if (t.length() == 0) {
            t = String.valueOf(0);
        }
        // Keeps a lone minus sign so a negative number can be typed; focusLost turns it into 0.
        if (t.equals("-")) {
            return;
        }

        // clamp
        long value = parseValue(t);
        if (value < minValue) {
            t = String.valueOf(minValue);
        }
        if (value > maxValue) {
            t = String.valueOf(maxValue);
        }

        // Pads with leading zeros up to the document's maximum length, e.g. "7" with a length of 4
        // becomes "0007".
        if (zeroPad) {
            IntegerDocument doc = (IntegerDocument) getFieldDocument();
            int max = doc.getMaxLength();
            t.length();
            for (int i = t.length(); i < max; i++) {
                t = "0" + t;
            }; // prepend the zeroes
        }

        setText(t);
    }    
}
