/*
 * Row of Submit, Cancel and optional Ticket buttons for order entry, with Enter and Escape bound
 * through a KeyboardManager to the Submit and Cancel actions. The Submit button is colored and
 * captioned by order side; the others are white with black text. Listeners given to applyStyle
 * receive both button presses and key actions. Button names select a button for focus, enable
 * state and colors.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.order.Side;
import CVS.r.order.MultiLegOrder;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;

class OrderButtonPanel extends TransparentPanel {
    private ColoredButton ticketButton;
    private ColoredButton submitButton;
    private ColoredButton cancelButton;
    private KeyboardManager flashController;

    public OrderButtonPanel(final MultiLegOrder s, final boolean t) {
        super();
        // Construction errors are reported rather than thrown, so the panel may lack buttons, but
        // the keyboard manager below is still created.
        try {
            this.submitButton = new ColoredButton("Submit");
            // Side comes from the order's current leg; the caption set here is what
            // computeButtonWidth later measures.
            this.applySide(s.getCurrentLegInstrument());
            (this.cancelButton = new ColoredButton("Cancel")).setColors(Color.WHITE, Color.BLACK);
            this.cancelButton.setCaption(Messages.getMessage("OrderEntry", "Cancel"));
            (this.ticketButton = new ColoredButton("Ticket")).setColors(Color.WHITE, Color.BLACK);
            this.ticketButton.setCaption(Messages.getMessage("OrderEntry", "Ticket"));
            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            // The Ticket button is always created and sized, but is added to the row only when t
            // is true.
            if (t) {
                // Glue before, between and after the buttons spreads the leftover width evenly.
                this.add(Box.createHorizontalGlue());
                this.add(this.ticketButton);
            }
            this.add(Box.createHorizontalGlue());
            this.add(this.submitButton);
            this.add(Box.createHorizontalGlue());
            this.add(this.cancelButton);
            this.add(Box.createHorizontalGlue());
            // button size
            this.updateButtonSizes();
        } catch (Throwable b) {
            ErrorReporter.report(b, this.getClass(), "OP - controls pane: init");
        }
        // listeners
        this.flashController = new KeyboardManager(this);
        this.initKeyHints();
    }

    @Override
    public void destroy() {
        // Releases the key bindings before destroying the buttons and the panel.
        flashController.release();
        submitButton.destroy();
        cancelButton.destroy();
        ticketButton.destroy();
        super.destroy();
    }

    private void updateButtonSizes() {
        // Sizes are computed once, from the default bold font rather than any font later passed to
        // setFont.
        if (this.ticketButton == null || this.submitButton == null || this.cancelButton == null) {
            return;
        }
        final FontMetrics metrics = this.getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        final int n = this.computeButtonWidth(metrics);
        // Line height plus an extra descent plus 10 pixels: a height of 15 and a descent of 3 give
        // 28.
        final int n2 = metrics.getHeight() + metrics.getDescent() + 10;
        this.ticketButton.setFixedSize(n, n2);
        this.submitButton.setFixedSize(n, n2);
        this.cancelButton.setFixedSize(n, n2);
    }

    private int computeButtonWidth(final FontMetrics metrics) {
        // All three buttons share one width, the widest caption plus 80, at least 120. Captions
        // 30, 45 and 38 pixels wide give 125; captions all under 40 give 120.
        return Math.max(Math.max(metrics.stringWidth(this.submitButton.getCaption()), Math.max(metrics.stringWidth(this.cancelButton.getCaption()), metrics.stringWidth(this.ticketButton.getCaption()))) + 80, 120);
    }

    public void applyStyle(final StringActionListener actionListener) {
        // The same listener is on the buttons and the keyboard manager, so a click and its key
        // binding reach it alike.
        this.submitButton.addActionListener(actionListener);
        this.cancelButton.addActionListener(actionListener);
        this.ticketButton.addActionListener(actionListener);
        this.flashController.addActionListener(actionListener);
    }

    public void removeStyle(final StringActionListener actionListener) {
        this.submitButton.removeActionListener(actionListener);
        this.ticketButton.removeActionListener(actionListener);
        this.cancelButton.removeActionListener(actionListener);
        this.flashController.removeActionListener(actionListener);
    }

    private void initKeyHints() {
        // 10 is the Enter key code, paired with the Submit action name.
        this.flashController.registerAction(new KeyActionDescriptor("Submit", 10), 2);
        this.flashController.registerAction(new KeyActionDescriptor("Cancel", KeyEvent.VK_ESCAPE), 2);
    }

    public void focusButton(final String name) {
        final ColoredButton b = this.findButton(name);
        if (b != null) {
            b.requestFocus();
        }
    }

    /**
     * Null checks cover calls made before the buttons exist, or after construction failed.
     */
    public void setFont(final Font font) {
        super.setFont(font);
        if (this.submitButton != null) {
            this.submitButton.setFont(font);
        }
        if (this.cancelButton != null) {
            this.cancelButton.setFont(font);
        }
        if (this.ticketButton != null) {
            this.ticketButton.setFont(font);
        }
    }

    /**
     * Matches the exact names used when the buttons were created. Any other name gives null, so
     * the focus, enable and color helpers ignore it and isButtonEnabled reports false.
     */
    private ColoredButton findButton(final String name) {
        if (name.equals("Submit")) {
            return this.submitButton;
        }
        if (name.equals("Cancel")) {
            return this.cancelButton;
        }
        if (name.equals("Ticket")) {
            return this.ticketButton;
        }
        return null;
    }

    public void enableButton(final String name) {
        final ColoredButton b = this.findButton(name);
        if (b != null) {
            b.setEnabled(true);
        }
    }

    public void disableButton(final String name) {
        final ColoredButton b = this.findButton(name);
        if (b != null) {
            b.setEnabled(false);
        }
    }

    public boolean isButtonEnabled(final String name) {
        final ColoredButton b = this.findButton(name);
        if (b != null) {
            return b.isEnabled();
        }
        return false;
    }

    public void setButtonColors(final String name, final Color bg, final Color pressed, final Color fg) {
        final ColoredButton b = this.findButton(name);
        if (b != null) {
            b.setColorsWithPressed(bg, pressed, fg);
        }
    }


    public void applySide(final Side t) {
        // Only BUY gets the buy color and caption; SELL and any other value, including null, take
        // the sell branch.
        if (t == Side.BUY) {
            // A stored setting overrides the theme default; when no value is stored, steel blue is
            // used.
            Color normalBg = (Color) OrderEntrySettings.getInstance().getValue("Op Buy Button BG");
            if (normalBg == null) {
                normalBg = ThemeColors.STEEL_BLUE;
            }
            // Text contrasts with the background: white on dark, black otherwise.
            final Color normalFg = (ColorUtil.isDark(normalBg)) ? (Color.WHITE) : (Color.BLACK);
            this.submitButton.setColors(normalBg, normalFg);
            this.submitButton.setCaption(Messages.getMessage("OrderEntry", "Buy"));
        } else {
            Color normalBg = (Color) OrderEntrySettings.getInstance().getValue("Op Sell Button BG");
            if (normalBg == null) {
                normalBg = ThemeColors.SOFT_RED;
            }
            final Color normalFg = (ColorUtil.isDark(normalBg)) ? (Color.WHITE) : (Color.BLACK);
            this.submitButton.setColors(normalBg, normalFg);
            this.submitButton.setCaption(Messages.getMessage("OrderEntry", "Sell"));
        }
    }
}
