/*
 * Shows a horizontal row of ColoredButtons, one per non-null label, with stretchable gaps, and
 * lets callers recaption, enable, resize or refont them by their original label. An Escape key
 * binding can point at any label, and addActionListener wires one listener to every button and to
 * the key bindings. dispose tears down buttons, bindings and the KeyboardManager unless canClose()
 * reports true.
 */
package CVS.ComponentsV2.panes;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class MultiButtonPane extends TransparentPanel {
    /**
     * Holds the buttons in label order with null labels skipped; those labels remain the lookup
     * keys for findButton.
     */
    private ObjectList buttons;
    private KeyboardManager buttonBar;
    private KeyActionDescriptor defaultKey;
    private KeyActionDescriptor escapeKey;

    /**
     * A null array gives an empty row.
     */
    public MultiButtonPane(String[] labels) {
        if (labels == null) {
            labels = new String[0];
        }

        this.buttons = new ObjectList(labels.length);
        for (String label : labels) {
            if (label != null) {
                ColoredButton button = new ColoredButton(label);
                buttons.add(button);
            }
        }

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(Box.createHorizontalGlue());

        // Produces glue, the first button and glue, then for each later button a 5-pixel strut,
        // the button and more glue, so spare width is shared among the glues.
        for (int i = 0; i < buttons.size(); i++) {
            ColoredButton button = (ColoredButton) buttons.get(i);

            if (i > 0) { add(Box.createHorizontalStrut(5)); }
            add(button);
            add(Box.createHorizontalGlue());
        }

        buttonBar = new KeyboardManager(this);
        defaultKey = null;
        escapeKey = null;
    }

    @Override
    public void dispose() {
        // Returns without releasing anything when canClose() reports true.
        if (canClose()) {return;}

        for (ColoredButton button : (Iterable<ColoredButton>) buttons) {button.dispose();}
        buttons.release();
        if (defaultKey != null) {
            buttonBar.unregisterAction(defaultKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
            defaultKey = null;
        }

        if (escapeKey != null) {
            buttonBar.unregisterAction(escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
            escapeKey = null;
        }

        buttonBar.release();
        super.dispose();
    }

    /**
     * Matches against the label given at construction, not the current caption; returns the first
     * match, or null for a null or unknown label, which the setters then ignore.
     */
    private ColoredButton findButton(String label) {
        if (label != null) {
            for (ColoredButton button : (Iterable<ColoredButton>) buttons) {
                String buttonLabel = button.getLabel();
                if (buttonLabel.equals(label)) { return button; }
            }
        }

        return null;
    }

    public void setButtonLabel(String label, String caption) {
        ColoredButton button = findButton(label);
        if (button != null) {button.setCaption(caption);}
    }

    public void setButtonEnabled(String label, boolean enabled) {
       ColoredButton button = findButton(label);
       if (button != null) {button.setEnabled(enabled);}
    }

    public void setButtonSize(int width, int height) {
        for (ColoredButton button : (Iterable<ColoredButton>) buttons) {
            button.setSize2(new Dimension(width, height));
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);

        // The null check covers any call that arrives before the constructor has assigned buttons.
        if (buttons == null) {return;}
        for (ColoredButton button: (Iterable<ColoredButton>) buttons) {
            button.setFont(font);
        }
    }

    /**
     * Replaces any earlier Escape binding; the label becomes the action name that the binding
     * carries.
     */
    public void setEscapeButton(String label) {
        if (escapeKey != null) {
            buttonBar.unregisterAction(escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
        }

        escapeKey = new KeyActionDescriptor(label, KeyEvent.VK_ESCAPE);
        buttonBar.registerAction(escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Adds the listener to each button and to buttonBar, so clicks and the Escape binding reach
     * the same listener.
     */
    public void addActionListener(StringActionListener listener) {
        for (ColoredButton button: (Iterable<ColoredButton>) buttons) {
            button.addActionListener(listener);
        }
        buttonBar.addActionListener(listener);
    }
}
