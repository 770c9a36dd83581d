/*
 * Builds a list of table header labels, each paired with a text from Messages, and a map of other
 * UI labels, once when the class loads, and then answers lookups against both. translateHeader and
 * reverseHeader scan the header list in the order entries were added, so the first matching entry
 * wins in either direction. translateLabel is a plain map lookup. The texts are fetched only
 * during static initialization, so a later change in what Messages returns is not seen by any
 * lookup.
 */
package CVS.instruments;

import CVS.i18n.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InstrumentLabels {
    /**
     * Declared before labels, so it is built first. It holds HeaderEntry objects in the order
     * added, with the looked-up text stored in the translation-key slot.
     */
    private static final List headerEntries = buildHeaderEntries();
    private static final Map labels = buildLabels();

    /**
     * Keys are lower-case phrases such as "sort by". Values are whatever Messages returns for each
     * group and key pair.
     */
    private static Map buildLabels() {
        Map labels = new HashMap();
        labels.put("sort by", Messages.getMessage("General", "id_sort_by"));
        labels.put("filter by", Messages.getMessage("OrderEntry", "Filter By"));
        labels.put("all", Messages.getMessage("General", "id_all"));
        labels.put("shariah compliant", Messages.getMessage("General", "id_shariah_compliant"));
        labels.put("choose exchange", Messages.getMessage("General", "id_choose_exchange"));
        labels.put("display", Messages.getMessage("Properties", "Display"));
        labels.put("instruments", Messages.getMessage("Properties", "Contracts"));

        return labels;
    }

    /**
     * Every label added here also appears as a case in InstrumentUtils.getColumnWeight, so each
     * header has both a text and a width weight.
     */
    private static List buildHeaderEntries() {
        List entries = new ArrayList<>();
        entries.add(new HeaderEntry("instrument", Messages.getMessage("TableHeaders", "id_contract")));
        entries.add(new HeaderEntry("instrument description", Messages.getMessage("TableHeaders", "id_contract_description")));
        entries.add(new HeaderEntry("bid", Messages.getMessage("TableHeaders", "id_bid")));
        entries.add(new HeaderEntry("ask", Messages.getMessage("TableHeaders", "id_ask")));
        entries.add(new HeaderEntry("last", Messages.getMessage("TableHeaders", "id_last")));
        entries.add(new HeaderEntry("bid size", Messages.getMessage("TableHeaders", "id_bid_size")));
        entries.add(new HeaderEntry("ask size", Messages.getMessage("TableHeaders", "id_ask_size")));
        entries.add(new HeaderEntry("order entry", Messages.getMessage("TableHeaders", "id_order_entry")));
        entries.add(new HeaderEntry("buy orders", Messages.getMessage("TableHeaders", "id_buy_orders")));
        entries.add(new HeaderEntry("sell orders", Messages.getMessage("TableHeaders", "id_sell_orders")));
        entries.add(new HeaderEntry("mini chart", Messages.getMessage("TableHeaders", "id_mini_chart")));
        entries.add(new HeaderEntry("one_month", Messages.getMessage("TableHeaders", "id_one_month")));
        entries.add(new HeaderEntry("this_month", Messages.getMessage("TableHeaders", "id_this_month")));
        entries.add(new HeaderEntry("three_months", Messages.getMessage("TableHeaders", "id_three_months")));
        entries.add(new HeaderEntry("six_months", Messages.getMessage("TableHeaders", "id_six_months")));
        entries.add(new HeaderEntry("this_year", Messages.getMessage("TableHeaders", "id_this_year")));
        entries.add(new HeaderEntry("one_year", Messages.getMessage("TableHeaders", "id_one_year")));
        entries.add(new HeaderEntry("net change", Messages.getMessage("TableHeaders", "id_net_change")));
        entries.add(new HeaderEntry("net change percent", Messages.getMessage("TableHeaders", "id_net_change_percent")));
        return entries;
    }

    /**
     * Linear scan from label to looked-up text that returns null for an unknown label.
     * Objects.equals lets a null header pass without throwing, and a null header matches nothing
     * because every label is a non-null literal.
     */
    public static String translateHeader(String header) {
        for (Object entry : headerEntries) {
            if (Objects.equals(((HeaderEntry) entry).getLabel(), header)) {
                return ((HeaderEntry) entry).getTranslationKey();
            }
        }
        return null;
    }

    /**
     * Inverse scan from looked-up text back to label. If two headers received the same text, the
     * earlier entry's label is returned. Null means no entry matched.
     */
    public static String reverseHeader(String translationKey) {
        for (Object entry : headerEntries) {
            if (Objects.equals(((HeaderEntry) entry).getTranslationKey(), translationKey)) {
                return ((HeaderEntry) entry).getLabel();
            }
        }
        return null;
    }

    /**
     * Returns null for any key not put in buildLabels, including other casings of the lower-case
     * keys.
     */
    public static String translateLabel(String key) {
        return (String) labels.get(key);
    }
}
