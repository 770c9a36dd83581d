/*
 * Lays out a horizontal row of tooltip buttons from builder entries, styles the Apply button as a
 * confirmation, and sizes every button to a common width measured with the bold font. Enter and
 * Escape are bound to "Apply" and "Cancel" for the focused window and routed through a
 * FramePrefsListener into handleAction, which fires only enabled controls. Instances come from
 * FramePrefsBuilder or createWithTheme; dispose detaches the listener and releases the key
 * bindings.
 */
package CVS.ComponentsV2.panes;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class FramePrefsPane extends ControlPane {
    private FramePrefsListener listener;
    private KeyboardManager buttonBar;

    /**
     * entries must hold PaneEntry objects, or the cast in forEach fails; padding is the builder's
     * column count.
     */
    FramePrefsPane(List entries, int padding) {
        super(BoxLayout.X_AXIS, padding);

        entries.forEach((Consumer<PaneEntry>) entry -> {
            String type = entry.getAction();
            addTooltipButton(type, entry.getLabel(), entry.getTooltip());
            setControlUI(type, type.equals("Apply") ? StyledButtonUI.createConfirmation() : StyledButtonUI.createRegular());
        });

        // Sizing runs after all buttons exist, because updateFont measures every control present.
        updateFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

        // The key bindings are registered even when the entries contain no Apply or Cancel button.
        buttonBar = new KeyboardManager(this);
        buttonBar.registerAction(new KeyActionDescriptor("Apply", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
        buttonBar.registerAction(new KeyActionDescriptor("Cancel", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);

        listener = new FramePrefsListener(this);
        buttonBar.addActionListener(listener);
    }

    @Override
    public void dispose() {
        try {
            buttonBar.removeActionListener(listener);
            buttonBar.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Controls - release the CVSFramePrefsControlPane");
        }
        super.dispose();
    }

    public void updateFont(Font font) {
        try {
            if (font == null) return;

            // sizes are measured with the bold variant, while the buttons get the given font
            FontMetrics fontMetrics = FallbackFont.getMetrics(FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD));

            // Example: a metrics height of 16 gives buttons 26 pixels high.
            int height = fontMetrics.getHeight() + 10;
            List widths = new ArrayList();

            Iterator sizeIterator = controlIterator();
            BevelButton bevelButton;
            while (sizeIterator.hasNext()) {
                bevelButton = (BevelButton) sizeIterator.next();
                bevelButton.setFont(font);
                widths.add(fontMetrics.stringWidth(bevelButton.getText()));
            }

            // Every button gets the widest caption plus 25, e.g. captions of 40, 72 and 55 pixels
            // give 97. With no buttons, Collections.max throws and the catch reports it, so no
            // sizes are set.
            int width = 25 + (Integer) (Collections.max(widths));
            Iterator placeIterator = controlIterator();

            while (placeIterator.hasNext()) {
                bevelButton = (BevelButton) placeIterator.next();
                setControlSize(bevelButton.getCommand(), width, height);
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Frame Prefs Controls - update font");
        }
    }

    public static FramePrefsBuilder createBuilder() {
        return new FramePrefsBuilder();
    }

    /**
     * Button order is Apply, Apply to All, Default for New, then Themes when withTheme accepts the
     * theme, then Cancel, with the default 5 columns.
     */
    public static FramePrefsPane createWithTheme(String theme) {
        return new FramePrefsBuilder().withApply().withApplyToAll().withDefaultForNew().withTheme(theme).withCancel().build();
    }

    final void handleAction(String actionName) {
        if (isControlEnabled(actionName)) {
            fireAction(actionName);
        }
    }
}
