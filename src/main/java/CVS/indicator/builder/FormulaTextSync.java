/*
 * Keeps an output editor filled with a short form of an input editor's text: the constructor
 * attaches a KeyReleaseFormatter to the input, which calls formatText on each key release, and
 * release detaches that listener.
 */
package CVS.indicator.builder;

import CVS.LifecycleObject;
import CVS.ComponentsV2.editors.EditorField;

import java.util.StringTokenizer;

public class FormulaTextSync extends LifecycleObject {

    EditorField input;
    EditorField output;
    private String prefix;
    private KeyReleaseFormatter keyListener;

    public FormulaTextSync(EditorField input, EditorField output, String prefix) {
        this.input = input;
        this.output = output;
        this.prefix = prefix;
        this.keyListener = new KeyReleaseFormatter(this);
        input.addKeyListener(keyListener);
    }

    @Override
    public void release() {
        // An object that is already released returns at once, so the listener is removed only on
        // the first call.
        if (isReleased2()) return;
        input.removeKeyListener(keyListener);
        super.release();
    }

    /**
     * Builds the short form from space-separated tokens: integer tokens are kept whole, other
     * tokens contribute their first character, and the prefix is prepended. Example: "Moving
     * Average 14" gives "MA14"; a single token such as "Volume" first gives "V", which the
     * length-one rule replaces with the whole "Volume". Blank or null input returns "" without the
     * prefix.
     */
    final String formatText(String original) {
        if (original == null || original.trim().length() == 0) return "";
        StringTokenizer tokenizer = new StringTokenizer(original, " ", false);
        StringBuffer buffer = new StringBuffer();
        String lastToken = null;
        while (tokenizer.hasMoreTokens()) {
            lastToken = tokenizer.nextToken();
            boolean number = false;
            try {
                Integer.parseInt(lastToken);
                number = true;
            } catch (Throwable e) {
            }
            buffer.append(number ? lastToken : Character.valueOf(lastToken.charAt(0)));
        }
        if (buffer.length() == 1) {
            buffer.delete(0, buffer.length());
            buffer.append(lastToken);
        }
        return prefix + buffer;
    }
}
