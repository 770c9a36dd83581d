/*
 * Shows one large, vertically centered button that places an order. A click reaches
 * actionPerformed, which calls the PlaceOrderListener given to the constructor. setSide switches
 * the caption and colors between Buy and Sell, updateFont and updateSizes scale the button with
 * the font, and updateEnabled disables it for account groups. destroy detaches and destroys the
 * button and drops the listener.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

class PlaceOrderPane extends ComponentPanel implements StringActionListener {
    private PlaceOrderListener listener;
    private ColoredButton placeButton;
    private Side side;

    // *** constructors and related
    public PlaceOrderPane(PlaceOrderListener listener) {
        super();

        this.listener = listener;

        placeButton = new ColoredButton("place");
        placeButton.addActionListener(this);

        buildUi();

        // Sizes the button from the default font size, not from the 24 point caption font set in
        // buildUi; a default size of 12 gives 250 by 70.
        int baseSize = FontFactory.getInstance().resolveDefaultSize();
        updateSizes(baseSize);
        setSide(Side.BUY);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        placeButton.removeActionListener(this);
        placeButton.destroy();

        listener = null;

        super.destroy();
    }

    private void buildUi() {
        try {
            placeButton.setAlignmentX(0.5f);
            placeButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            font = FontFactory.deriveFontBySize(font, 24.0f);
            placeButton.setFont(font);

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            // Glue above and below keeps the button vertically centered in the pane.
            add(Box.createVerticalGlue());
            add(placeButton);
            add(Box.createVerticalGlue());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - build place order pane");
        }
    }

    // *** side control
    public void setSide(Side side) {
        this.side = side;
        updateLabels();
    }

    private void updateLabels() {
        try {
            // Any side other than BUY, including null, shows the Sell caption and colors.
            if (side == Side.BUY) {
                placeButton.setCaption(Messages.getMessage("OrderEntry", "Buy"));
                placeButton.setColors(ThemeColors.STEEL_BLUE, ThemeColors.ON_STEEL_TEXT);
            } else {
                placeButton.setCaption(Messages.getMessage("OrderEntry", "Sell"));
                placeButton.setColors(ThemeColors.SOFT_RED, ThemeColors.ON_SOFT_RED_TEXT);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - update the place order pane");
        }
    }

    // *** place order event handling
    @Override
    public void actionPerformed(String actionCommand) {
        if (actionCommand == "place") {
            // Read once into a local so the null check and the call use the same value; destroy
            // sets the field to null, after which clicks do nothing.
            PlaceOrderListener l = listener;

            if (l != null) {
                l.placeOrder();
            }
        }
    }

    // *** font management
    public void updateFont(Font font) {
        try {
            Font buttonFont = placeButton.getFont();

            // Nothing changes when the incoming font already has the button font's size and
            // family.
            if (buttonFont.getSize() == font.getSize() && FontFactory.isSameFamily(buttonFont, font)) {
                return;
            }

            int newSize = font.getSize();
            // The button font is twice the incoming size, capped at 36: a size of 12 gives 24, and
            // 20 gives 40, which is cut to 36.
            int fontSize = 24 * newSize / 12;

            if (fontSize > 36) {
                fontSize = 36;
            }
            
            buttonFont = FontFactory.deriveFontBySizeAndStyle(font, fontSize, FontStyle.STYLE_BOLD);
            placeButton.setFont(buttonFont);
            updateSizes(fontSize);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - PlaceOrderPane - update font size");
        }
    }

    // *** components geometry
    public void updateSizes(int fontHeight) {
        try {
            // Scales a 500 by 140 base defined at size 24: a size of 12 gives 250 by 70 and 36
            // gives 750 by 210, with integer division truncating.
            int width = 500 * fontHeight / 24;
            int height = 140 * fontHeight / 24;

            placeButton.setButtonSize(width, height);
            placeButton.setPreferredSize(new Dimension(width, height));
            placeButton.setMinimumSize(new Dimension(width, height));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - PlaceOrderPane - update component sizes");
        }
    }

    // *** logic
    public void updateEnabled(AccountDescription account) {
        // The button is disabled while an account group is given and enabled for any other
        // account.
        if (AccountGroup2.isGroup(account)) {
            placeButton.setEnabled(false);
        } else {
            placeButton.setEnabled(true);
        }
    }
}
