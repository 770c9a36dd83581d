package CVS.conditionalorders;

import CVS.ComponentsV2.PopupContent;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;

/**
 * This dialog shows a selection of conditional orders and allows adding or
 * removing from the list.
 */
public class ConditionalOrdersPanel extends PopupContent {
    /**
     * This is the panel that shows the editing section of this dialog.
     */
    private ConditionalOrdersPanel2 editor;

    /**
     * Constructs a new conditional orders panel.
     */
    public ConditionalOrdersPanel() {
        editor = new ConditionalOrdersPanel2();

        setTitle(Messages.getMessage("General", "Conditional Orders"));

        setLayout(new BorderLayout());

        add(editor, BorderLayout.CENTER);
    }

    /**
     * Called before the view is shown; the panel is autosized to fit on the
     * screen.
     */
    protected void beforeShow() {
        super.beforeShow();

        // Runs after the base preparation, so the fit uses the prepared content.
        fitToScreen();
    }

    /**
     * Disposes this panel.
     */
    public void destroy() {
        // When canClose() is true this returns without destroying anything. The editor and the
        // panel are only released when it is false.
        if (canClose()) {
            return;
        }

        editor.destroy();

        super.destroy();
    }

    public void applyFont(Font font) {
        editor.applyFont(font);

        // Runs after the editor has taken the new font.
        onAction();
    }
}
