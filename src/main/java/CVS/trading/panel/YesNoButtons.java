/*
 * Owns the ticket's yes and no buttons, which report clicks to one listener as the action strings
 * id_yes and id_no. Their text shows the buy price for one unit of the above-strike and
 * below-strike option. A button whose price amount is NaN is disabled and shows only its word. The
 * owning panel applies sizing and colours on request, and release disposes both buttons.
 */
package CVS.trading.panel;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.LifecycleObject;
import CVS.contract.Money;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.StrikeData;
import CVS.look.settings.LookSettings;
import CVS.options.view.ColorButton;
import CVS.order.Side;
import CVS.ui.format.CurrencyFormatter;
import CVS.ui.format.LayoutUtils;
import CVS.ui.format.LocalizedText;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

class YesNoButtons extends LifecycleObject {

    private final ComponentButton yesButton;
    private final ComponentButton noButton;


    public YesNoButtons(StringActionListener handler, StrikeData orderBook) {
        this.yesButton = new ColorButton("id_yes");
        this.noButton = new ColorButton("id_no");

        // Both buttons start with white text on a fixed blue, and applyTheme later replaces the
        // background with the theme's accent colour.
        Color fg = LookSettings.MID_BLUE;
        yesButton.setForeground(Color.WHITE);
        yesButton.setBackground(fg);
        noButton.setForeground(Color.WHITE);
        noButton.setBackground(fg);

        yesButton.addFireListener(handler);
        noButton.addFireListener(handler);

        // Prices are read in the constructor so the buttons have text and an enabled state before
        // they are first shown.
        updatePrices(orderBook);
    }

    @Override
    protected void release() {
        // Returning early when isReleased2 is true keeps the buttons from being disposed twice.
        if (isReleased2()) {
            return;
        }
        yesButton.dispose();
        noButton.dispose();
        super.release();
    }

    void updatePrices(StrikeData orderBook) {
        final OptionData yesOption = orderBook.getAboveStrike();
        final OptionData noOption = orderBook.getBellowStrike();
        // Both prices are for a quantity of 1 on the buy side; a NaN amount disables the matching
        // button below.
        final Money yesPrice = yesOption.valueFor(Side.BUY, 1);
        final Money noPrice = noOption.valueFor(Side.BUY, 1);


        final String yes = LocalizedText.text("yes");
        if (Double.isNaN(yesPrice.getAmount())) {
            yesButton.setText(yes);
            yesButton.setEnabled(false);
        } else {
            final String price = CurrencyFormatter.formatSignedAmount(yesPrice);
            yesButton.setText(yes + " " + price);
            yesButton.setEnabled(true);
        }

        final String no = LocalizedText.text("no");
        if (Double.isNaN(noPrice.getAmount())) {
            noButton.setText(no);
            noButton.setEnabled(false);
        } else {
            final String price = CurrencyFormatter.formatSignedAmount(noPrice);
            noButton.setText(no + " " + price);
            noButton.setEnabled(true);
        }
    }

    public void setFontSizes(Font font) {
        if (yesButton == null) {
            return;
        }
        // Uses the same bold, three-points-larger font capped at 36 as the heading: 12 points
        // gives 15.
        final Font boldFont = FontFactory.deriveFontBySizeAndStyle(
                font, Math.min(font.getSize() + 3, 36), FontStyle.STYLE_BOLD);
        yesButton.setFont(boldFont);
        noButton.setFont(boldFont);

        final String yes = LocalizedText.text("yes");
        final String no = LocalizedText.text("no");

        // Sizes are measured from the plain words, without the price text.
        final Dimension yesDim = LayoutUtils.sizeForText(
                boldFont, yesButton.getFontMetrics(boldFont), yes);

        final Dimension noDim = LayoutUtils.sizeForText(
                boldFont, noButton.getFontMetrics(boldFont), no);

        // The wider size is applied to both buttons so they match, and a tie takes the no size;
        // only the yes button also gets a maximum size.
        final Dimension dim = yesDim.width > noDim.width ? yesDim : noDim;

        yesButton.setPreferredSize(dim);
        yesButton.setMinimumSize(dim);
        yesButton.setMaximumSize(dim);

        noButton.setPreferredSize(dim);
        noButton.setMinimumSize(dim);
    }

    public ComponentButton getYesButton() {
        return yesButton;
    }

    public ComponentButton getNoButton() {
        return noButton;
    }

    public void applyTheme(LookSettings settings) {
        Color fg = settings.getColor("background light accent color");
        yesButton.setBackground(fg);
        noButton.setBackground(fg);
    }
}
