/*
 * Maps short English keys to localized strings from the "EventBasedInstr" message group, and wraps
 * those strings in labels or picks one from an enum or an amount. The table is filled once, when
 * the class is initialized. text then only reads it, and every other method goes through text.
 * Lookups are exact and case-sensitive, so "Above" and "above" are separate entries with separate
 * ids.
 */
package CVS.ui.format;

import CVS.contract.Money;
import CVS.eventbased.strikes.StrikeSide;
import app.trade.state.CloseState;
import CVS.i18n.Messages;
import CVS.order.Side;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

/**
 * Centralized and localized text definitions.
 */
public class LocalizedText {

    /**
     * Built during class initialization, so Messages.getMessage runs once per key at that point
     * and not on each lookup.
     */
    private static final Map<String, String> labels = buildLabels();

    /**
     * Keys are not always the id's own words: "total cost" reads id_total_value, and both "sell
     * premium" and "paid" read id_paid. A key put twice would keep only its last value.
     */
    private static Map<String, String> buildLabels() {
        // A plain HashMap that is only written here, during initialization, and only read
        // afterward.
        Map<String, String> map = new HashMap<>();

        // The question-mark form is a separate key from "will close above" further down.
        map.put("will close above?", Messages.getMessage("EventBasedInstr", "id_will_close_above_question"));
        map.put("max profit", Messages.getMessage("EventBasedInstr", "id_max_profit"));
        map.put("trade size", Messages.getMessage("EventBasedInstr", "id_trade_size"));
        map.put("closing", Messages.getMessage("EventBasedInstr", "id_closing"));
        map.put("premium", Messages.getMessage("EventBasedInstr", "id_premium"));
        map.put("will close above", Messages.getMessage("EventBasedInstr", "id_will_close_above"));
        map.put("will close below", Messages.getMessage("EventBasedInstr", "id_will_close_below"));
        map.put("change", Messages.getMessage("EventBasedInstr", "id_change"));
        map.put("offset", Messages.getMessage("EventBasedInstr", "id_offset"));
        map.put("price", Messages.getMessage("EventBasedInstr", "id_price"));
        map.put("yes", Messages.getMessage("EventBasedInstr", "id_yes"));
        map.put("no", Messages.getMessage("EventBasedInstr", "id_no"));
        map.put("sell", Messages.getMessage("EventBasedInstr", "id_sell"));
        map.put("profit", Messages.getMessage("EventBasedInstr", "id_profit"));
        map.put("loss", Messages.getMessage("EventBasedInstr", "id_loss"));
        map.put("closed below", Messages.getMessage("EventBasedInstr", "id_closed_below"));
        map.put("closed above", Messages.getMessage("EventBasedInstr", "id_closed_above"));
        map.put("didn't close below", Messages.getMessage("EventBasedInstr", "id_didnt_close_below"));
        map.put("didn't close above", Messages.getMessage("EventBasedInstr", "id_didnt_close_above"));
        map.put("quantity", Messages.getMessage("EventBasedInstr", "id_quantity"));
        map.put("total cost", Messages.getMessage("EventBasedInstr", "id_total_value"));
        map.put("sell premium", Messages.getMessage("EventBasedInstr", "id_paid"));
        map.put("owned", Messages.getMessage("EventBasedInstr", "id_owned"));
        map.put("current price", Messages.getMessage("EventBasedInstr", "id_current_price"));
        map.put("buying", Messages.getMessage("EventBasedInstr", "id_buying"));
        map.put("selling", Messages.getMessage("EventBasedInstr", "id_selling"));
        map.put("at", Messages.getMessage("EventBasedInstr", "id_at"));
        map.put("positions", Messages.getMessage("EventBasedInstr", "id_positions"));
        map.put("products", Messages.getMessage("EventBasedInstr", "id_products"));
        map.put("you paid", Messages.getMessage("EventBasedInstr", "id_you_paid"));
        map.put("back", Messages.getMessage("EventBasedInstr", "id_back"));
        map.put("order confirmed", Messages.getMessage("EventBasedInstr", "id_order_confirmed"));
        map.put("realized profit", Messages.getMessage("EventBasedInstr", "id_realized_profit"));
        map.put("unrealized profit", Messages.getMessage("EventBasedInstr", "id_unrealized_profit"));
        map.put("positions sold", Messages.getMessage("EventBasedInstr", "id_positions_sold"));
        map.put("positions bought", Messages.getMessage("EventBasedInstr", "id_positions_bought"));
        map.put("will it close", Messages.getMessage("EventBasedInstr", "id_will_close"));
        map.put("below", Messages.getMessage("EventBasedInstr", "id_below"));
        map.put("above", Messages.getMessage("EventBasedInstr", "id_above"));
        map.put("placement error", Messages.getMessage("EventBasedInstr", "id_placement_error"));
        map.put("do you want to", Messages.getMessage("EventBasedInstr", "id_do_you_want_to"));
        map.put("decrease", Messages.getMessage("EventBasedInstr", "id_decrease"));
        map.put("your position from", Messages.getMessage("EventBasedInstr", "id_your_position"));
        map.put("to", Messages.getMessage("EventBasedInstr", "id_to"));
        map.put("confirm", Messages.getMessage("EventBasedInstr", "id_confirm"));
        map.put("cancel", Messages.getMessage("EventBasedInstr", "id_cancel"));
        map.put("product", Messages.getMessage("EventBasedInstr", "id_product"));
        map.put("cost", Messages.getMessage("EventBasedInstr", "id_cost"));
        map.put("minimize", Messages.getMessage("EventBasedInstr", "id_minimize"));
        map.put("maximize", Messages.getMessage("EventBasedInstr", "id_maximize"));
        map.put("sales", Messages.getMessage("EventBasedInstr", "id_sales"));
        map.put("net profit", Messages.getMessage("EventBasedInstr", "id_net_profit"));
        map.put("purchases", Messages.getMessage("EventBasedInstr", "id_purchases"));
        map.put("paid", Messages.getMessage("EventBasedInstr", "id_paid"));
        map.put("delta", Messages.getMessage("EventBasedInstr", "id_delta"));
        // Capitalized keys, distinct from the lowercase "above" and "below" entries.
        map.put("Above", Messages.getMessage("EventBasedInstr", "id_Above"));
        map.put("Below", Messages.getMessage("EventBasedInstr", "id_Below"));
        map.put("out of the money", Messages.getMessage("EventBasedInstr", "id_out_of_the_money"));
        map.put("at the money", Messages.getMessage("EventBasedInstr", "id_at_the_money"));
        map.put("in the money", Messages.getMessage("EventBasedInstr", "id_in_the_money"));
        map.put("select product instruction", Messages.getMessage("EventBasedInstr", "id_select_product"));
        map.put("time remaining", Messages.getMessage("EventBasedInstr", "id_time_remaining"));

        return map;
    }

    /**
     * Returns null, not an empty string, for a key that was never put in the table.
     */
    public static String text(String key) {
        return labels.get(key);
    }

    public static String profitOrLossText(Money value) {
        // Only a negative amount is a loss; zero reads as profit. A null value throws
        // NullPointerException.
        return value.getAmount() < 0 ? LocalizedText.text("loss") : LocalizedText.text("profit");
    }

    public static String strikeText(StrikeSide strikeSide) {
        // Compared with ==, so a null side reaches the final return instead of throwing.
        if (strikeSide == StrikeSide.ABOVE_STRIKE) {
            return text("will close above");
        } else if (strikeSide == StrikeSide.BELLOW_STRIKE) {
            return text("will close below");
        }
        // Any other side gets an empty string, not null.
        return "";
    }

    public static String closeOutcomeText(CloseState closeState) {
        // Switching on a null CloseState throws NullPointerException; states not listed fall to
        // the empty-string default.
        switch (closeState) {
            case CLOSED_BELOW:
                return LocalizedText.text("closed below");
            case CLOSED_ABOVE:
                return LocalizedText.text("closed above");
            case DIDNT_CLOSE_BELOW:
                return LocalizedText.text("didn't close below");
            case DIDNT_CLOSE_ABOVE:
                return LocalizedText.text("didn't close above");
            default:
                return "";
        }
    }

    public static String sideText(Side side) {
        // Every side other than SELL, null included, reads as buying.
        return side == Side.SELL ? LocalizedText.text("selling") : LocalizedText.text("buying");
    }

    public static JLabel labelFor(String key) {
        // Builds a new JLabel on each call; an unknown key gives a label with null text, which
        // shows nothing.
        return new JLabel(LocalizedText.text(key));
    }

    public static JLabel trailingSpaceLabel(String key) {
        // String concatenation turns a missing key into the literal "null ".
        return new JLabel(LocalizedText.text(key) + " ");
    }

    public static JLabel colonLabel(String key) {
        // Likewise, a missing key shows as "null:".
        return new JLabel(LocalizedText.text(key) + ":");
    }



    public static String strikeDirectionText(StrikeSide strikeSide) {
        // Anything other than ABOVE_STRIKE, including BELLOW_STRIKE and null, gives the "below"
        // text.
        return strikeSide == StrikeSide.ABOVE_STRIKE ? LocalizedText.text("above") : LocalizedText.text("below");
    }

    /**
     * Localized text for a fixed set of keys; any other key gives an empty string.
     */
    public static String keyText(String key) {
        // A null key throws NullPointerException; unlike text, an unlisted key gives "" rather
        // than null.
        switch (key) {
            case "product": return LocalizedText.text("product");
            case "profit": return LocalizedText.text("profit");
            case "cost": return LocalizedText.text("cost");
            case "max profit": return LocalizedText.text("max profit");
            // Calls text directly, the same lookup the qualified LocalizedText.text calls above
            // make.
            case "owned": return text("owned");
            default: return "";
        }
    }
}
