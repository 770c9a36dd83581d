package CVS.ui.format;

import CVS.ComponentsV2.InfoPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.collections.ObjectListView;
import CVS.contract.Money;
import CVS.eventbased.strikes.InstrumentData;
import CVS.eventbased.strikes.StrikeData;
import CVS.util.DateTime;
import CVS.util.ImageTools;
import CVS.util.PatternDateFormat;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Helpers for sizing, geometry, and layout configuration.
 */
public class LayoutUtils {

    /**
     * Calculates the dimension needed to display a text label with padding for insets.
     */
    public static Dimension sizeForText(Font font, FontMetrics fontMetrics, String text) {
        int padding = (int) SwingUtils2.linearScale(30.0, 35.0, font.getSize());
        // Width is measured with a price placeholder appended, which reserves room for an amount
        // next to the text.
        int width = fontMetrics.stringWidth(text + " $#,###.##") + padding;
        int height = (int) SwingUtils2.linearScale(30.0, 60.0, font.getSize());
        return new Dimension(width, height);
    }

    /**
     * Size scaled to the font.
     */
    public static Dimension headerSize(Font font) {
        int fontSize = font.getSize();
        int width = (int) SwingUtils2.linearScale(80.0, 340.0, fontSize);
        int height = (int) SwingUtils2.linearScale(30.0, 60.0, fontSize);
        return new Dimension(width, height);
    }

    /**
     * Wider size scaled to the font.
     */
    public static Dimension wideSize(Font font) {
        int width = (int) SwingUtils2.linearScale(110.0, 350.0, font.getSize());
        int height = (int) SwingUtils2.linearScale(30.0, 60.0, font.getSize());
        return new Dimension(width, height);
    }

    /**
     * Icon sizing scaled to font size.
     */
    public static int iconSize(Font font) {
        return (int) SwingUtils2.linearScale(14.0, 35.0, font.getSize());
    }

    /**
     * Formats a time as "hh:mm a".
     */
    public static String formatTime(DateTime time) {
        return PatternDateFormat.forPattern("hh:mm a").format(time);
    }

    /**
     * Tints an icon white.
     */
    public static Icon tintedWhiteIcon(ImageIcon icon) {
        return ImageTools.colorizeIcon(icon, Color.WHITE);
    }

    /**
     * Empty border used as padding.
     */
    public static Border paddedBorder() {
        return BorderFactory.createEmptyBorder(5, 10, 5, 10);
    }

    /**
     * Adds a label and component horizontally with a glue separator.
     */
    public static JPanel labelWithComponent(JLabel label, JComponent component) {
        JPanel panel = new TransparentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(label);
        // The strut keeps at least 4 px between label and component. The glue pushes the component
        // to the right edge.
        panel.add(Box.createHorizontalStrut(4));
        panel.add(Box.createHorizontalGlue());
        panel.add(component);
        return panel;
    }

    /**
     * Centers a pair of labels horizontally.
     */
    public static JPanel labelPair(JLabel left, JLabel right) {
        JPanel panel = new TransparentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        // Glue on both sides centers the pair as a unit.
        panel.add(Box.createHorizontalGlue());
        panel.add(left);
        panel.add(right);
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    /**
     * Insets with padding on the right side only.
     */
    public static Insets rightInsets() {
        return new Insets(0, 0, 0, 10);
    }

    /**
     * Row size scaled to the font.
     */
    public static Dimension rowSize(Font font) {
        int fontSize = font.getSize();
        int rowHeight = (int) SwingUtils2.linearScale(30.0, 60.0, fontSize);
        int rowWidth = (int) SwingUtils2.linearScale(200.0, 400.0, fontSize);
        return new Dimension(rowWidth, rowHeight);
    }

    /**
     * Computes a default panel size.
     */
    public static Dimension panelSize(Font font) {
        int fontSize = font.getSize();
        int panelHeight = (int) SwingUtils2.linearScale(280.0, 500.0, fontSize);
        int panelWidth = (int) SwingUtils2.linearScale(270.0, 780.0, fontSize);
        return new Dimension(panelWidth, panelHeight);
    }

    /**
     * Removes the text "Futures Synthetic" for display.
     */
    public static String stripFuturesPrefix(String text) {
        // Every occurrence is removed, and any surrounding spaces stay.
        return text.replace("Futures Synthetic", "");
    }

    /**
     * Width of the price placeholder text.
     */
    public static int maxPriceWidth(FontMetrics fontMetrics) {
        return fontMetrics.stringWidth("$#,###.##");
    }

    /**
     * Sorts the items, then places the lower half, reversed, after the upper half.
     */
    public static List orderedItems(ObjectListView listView) {
        List items = new ArrayList<>();
        listView.forEach(items::add);

        // Ascending by strike
        items.sort(Comparator.comparingLong(
                item -> ((StrikeData) item).getAboveStrike().getStrike().getNumber()));


        // Both sublists are views over items. Reversing the lower view reorders items in place,
        // and the upper range is left untouched because the ranges do not overlap.
        List itemsToBeReversed = items.subList(0, items.size() / 2);
        List itemsToStayTheSame = items.subList(items.size() / 2, items.size());


        Collections.reverse(itemsToBeReversed);

        List orderedItems = new ArrayList<>(itemsToStayTheSame);

        orderedItems.addAll(itemsToBeReversed);

        return orderedItems;
    }

    /**
     * Constructs standard layout constraints forcing full width growth.
     */
    public static GridBagConstraints stretchConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        // weightx 1 lets the component take all spare width. gridy stays RELATIVE, so components
        // added with these constraints stack down column 0.
        constraints.weightx = 1.0;
        constraints.gridx = 0;
        // Rows using this weight share spare height equally.
        constraints.weighty = 0.1;
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }

    /**
     * Null counts as zero. Double.compare treats -0.0 as below zero and NaN as above it, so they
     * give negative and positive results respectively.
     */
    public static int compareSign(Money money) {
        if (money == null) {
            return 0;
        }
        return Double.compare(money.getAmount(), 0.0);
    }

    public static TransparentPanel noDataPanel() {
        TransparentPanel transparentPanel = new TransparentPanel();
        transparentPanel.add(new JLabel("No data present for "));
        return transparentPanel;
    }

    public static InfoPanel newInfoPanel() {
        return new InfoPanel();
    }

    /**
     * Items must be InstrumentData; the product is the instrument's security. Duplicates are
     * dropped by equals, keeping the first one met in the collection's iteration order.
     */
    public static List distinctProducts(Collection collection) {
        return (List) collection.stream().map(item -> ((InstrumentData) item).getInstrument().
                getInstrument()).distinct().collect(Collectors.toList());
    }

    /**
     * Each group keeps encounter order, but the map gives no key order. A null product throws
     * NullPointerException in groupingBy.
     */
    public static Map groupByProduct(Collection collection) {
        return (Map) collection.stream().collect(Collectors.groupingBy(item -> ((InstrumentData) item).
                getInstrument().getInstrument()));
    }
}
