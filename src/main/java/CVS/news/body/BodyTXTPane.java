/*
 * Provides a read-only plain-text area that wraps at word boundaries, uses accent colours for
 * selection and has inner padding; setup failures are reported, not thrown.
 */
package CVS.news.body;

import CVS.FeatureGate;
import CVS.workspace.KeyStrokes;
import CVS.news.print.Colors;
import CVS.util.ErrorReporter;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public class BodyTXTPane extends JTextArea {

    // === Construction & Disposal ===

    public BodyTXTPane() {
        try {
            // When enabled, Shift+Delete is bound to "none", so it triggers no action.
            if (FeatureGate.isKeyStrokeOverrideEnabled())
                getInputMap().put(KeyStrokes.shiftDelete, "none");
            setSelectionColor(Colors.ACCENT_1);
            setSelectedTextColor(Colors.ACCENT_2);
            setEditable(false);
            setLineWrap(true);
            setWrapStyleWord(true);
            // Empty border insets: 5 at the top, 10 on the left, 0 at the bottom, 10 on the right.
            setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10)); // padding
        } catch (Throwable t) {
            // On failure the area keeps whichever settings were applied before the exception.
            ErrorReporter.report(t, getClass(), "BodyTXTPane.BodyTXTPane() - ");
        }
    }
}
