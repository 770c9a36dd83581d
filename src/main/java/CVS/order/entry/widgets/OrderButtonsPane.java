/*
 * Builds the submit and cancel buttons of an order ticket and wires keyboard shortcuts to them.
 * The submit button's caption and colors follow the side of the order's current leg. Both buttons
 * share one size, wide enough for the longer caption. A listener added here hears button clicks
 * and the Enter and Escape shortcuts alike, and the shortcuts use the same Submit and Cancel
 * strings the buttons are created with.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.i18n.Messages;
import CVS.r.order.MultiLegOrder;
import CVS.order.Side;
import CVS.orderentry.OrderEntrySettings;
import CVS.ComponentsV2.ColorUtils;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

@SuppressWarnings("serial")
class OrderButtonsPane extends TransparentPanel {
    private ColoredButton submitButton;
    private ColoredButton cancelButton;
    private KeyboardManager controls;

    public OrderButtonsPane(MultiLegOrder order) {
        try {
            submitButton = new ColoredButton("Submit");
            // A BUY leg gets the buy colors and caption; any other side gets the sell ones.
            Side instrument = order.getCurrentLegInstrument();
            updateForSide(instrument);
            String sideValue = instrument == Side.BUY ? Messages.getMessage("OrderEntry", "Buy") : Messages.getMessage("OrderEntry", "Sell");
            submitButton.setCaption(sideValue);
            cancelButton = new ColoredButton("Cancel");
            cancelButton.setColors(Color.WHITE, Color.BLACK);
            cancelButton.setCaption(Messages.getMessage("OrderEntry", "Cancel"));
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(Box.createHorizontalGlue());
            add(submitButton);
            add(Box.createHorizontalGlue());
            add(cancelButton);
            add(Box.createHorizontalGlue());
            // Sizing runs only after both captions are set, because the width depends on them.
            layoutButtons();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OP - controls pane: init");
        }
        // The keyboard manager and its shortcuts are set up outside the try block, so they exist
        // even if building the buttons failed.
        controls = new KeyboardManager(this);
        addShortcuts();
    }

    @Override
    public void destroy() {
        controls.release();
        submitButton.destroy();
        cancelButton.destroy();
        super.destroy();
    }

    private void layoutButtons() {
        if (submitButton == null || cancelButton == null) {
            return;
        }
        // Sizing uses the metrics of the default bold font, not the pane's current font. Height
        // example: a 16-pixel line height with a 4-pixel descent gives 16 + 4 + 10 = 30.
        FontMetrics metrics = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        int width = buttonWidth(metrics);
        int height = metrics.getHeight() + metrics.getDescent() + 10;
        submitButton.setButtonSize(width, height);
        cancelButton.setButtonSize(width, height);
    }

    private int buttonWidth(FontMetrics metrics) {
        // The width is the longer caption plus 80 pixels of padding, and never less than 120.
        // Example: captions of 30 and 45 pixels give 125, while captions of 20 and 25 give 105,
        // which is raised to 120.
        return Math.max(Math.max(metrics.stringWidth(submitButton.getCaption()), metrics.stringWidth(cancelButton.getCaption())) + 80, 120);
    }

    /**
     * The same listener is added to both buttons and to the keyboard manager. removeActionListener
     * takes it off all three.
     */
    public void addActionListener(StringActionListener listener) {
        submitButton.addActionListener(listener);
        cancelButton.addActionListener(listener);
        controls.addActionListener(listener);
    }

    public void removeActionListener(StringActionListener listener) {
        submitButton.removeActionListener(listener);
        cancelButton.removeActionListener(listener);
        controls.removeActionListener(listener);
    }

    private void addShortcuts() {
        // Enter maps to Submit and Escape maps to Cancel whenever the window has focus, even when
        // focus sits in another field.
        controls.registerAction(new KeyActionDescriptor("Submit", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
        controls.registerAction(new KeyActionDescriptor("Cancel", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public void focusSubmit() {
        submitButton.requestFocus();
    }

    public void focusCancel() {
        cancelButton.requestFocus();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // These null checks let the method run before the constructor has created the buttons.
        if (submitButton!= null) {
            submitButton.setFont(font);
        }
        if (cancelButton != null) {
            cancelButton.setFont(font);
        }
    }

    public void enableSubmit() {
    	submitButton.setEnabled(true);
    }

    public void disableSubmit() {
       	submitButton.setEnabled(false);
    }

    public boolean isSubmitEnabled() {
        return submitButton.isEnabled();
    }

    public void updateForSide(Side active) {
        if (active == Side.BUY) {
            // A configured background, if present, is cast to Color; otherwise a theme default is
            // used. The text is white on a dark background and black on a light one.
            Object value = OrderEntrySettings.getInstance().getValue("Op Buy Button BG");
            Color back = value == null ? ThemeColors.STEEL_BLUE : (Color) value;
            Color fore = ColorUtils.isDark(back) ? Color.WHITE : Color.BLACK;
            submitButton.setColors(back, fore);
            submitButton.setCaption(Messages.getMessage("OrderEntry", "Buy"));
        }
        else {
            Object value = OrderEntrySettings.getInstance().getValue("Op Sell Button BG");
            Color back = value == null ? ThemeColors.SOFT_RED : (Color) value;
            Color fore = ColorUtils.isDark(back) ? Color.WHITE : Color.BLACK;
            submitButton.setColors(back, fore);
            submitButton.setCaption(Messages.getMessage("OrderEntry", "Sell"));
        }
    }
}
