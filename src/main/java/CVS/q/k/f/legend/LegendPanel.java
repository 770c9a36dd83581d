package CVS.q.k.f.legend;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.chart.ColorRule;
import CVS.contract.Money;
import CVS.contract.Security;
import CVS.ui.format.LayoutUtils;
import CVS.look.settings.LookSettings;
import CVS.ui.swatch.ColorSwatchLabel;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Provides the logic to create one or two columns of colored labels
 * for each entry of a legend. Also responsible for whether there are
 * one or two columns.
 *
 */
public class LegendPanel
extends TransparentPanel {
    // -- Fields, colors  ------------------- //

    private final ResizeListener resizeListener;
    /**
     * Holds one child panel per column, so its component count is the number of columns from the
     * last layout.
     */
    private final TransparentPanel contentPanel;
    /**
     * Keyed by security. Adding a security again replaces its entry and resets its value to zero.
     */
    private final Map<Security, LegendEntry> entries;

    private JScrollPane scrollPane;

    
    // -- Initialization  ------------------- //

    public LegendPanel() {
        entries = new HashMap<>();
        contentPanel = new TransparentPanel();
        resizeListener = new ResizeListener(this);
        buildLayout();
        addComponentListener(resizeListener);
    }

    @Override
    public void dispose() {
        if (canClose())
            return;

        entries.clear();
        removeComponentListener(resizeListener);
        super.dispose();
    }

    private void buildLayout() {
        // There is no horizontal scrolling, so columns must fit the panel width; columnCount
        // checks against that width.
        scrollPane = new JScrollPane(contentPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, LookSettings.LIGHT_GRAY));
        // Scrolls 20 pixels per wheel or arrow step.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);

        contentPanel.setLayout(new GridBagLayout());

        setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        gc.weighty = 1.0;
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.BOTH;

        add(scrollPane, gc);
    }

    public void addEntries(Map<Security, ColorRule> map) {
        for (Map.Entry<Security, ColorRule> e : map.entrySet()) {
            Security security = e.getKey();
            ColorRule slice = e.getValue();

            String title = LayoutUtils.stripFuturesPrefix(security.getNameShort());
            ColorSwatchLabel swatch = new ColorSwatchLabel(" - " + title, SwingConstants.LEFT, slice.getColor());
            // Slightly larger than the panel font, capped at 36.
            swatch.setFont(FontFactory.deriveFontBySize(getFont(), Math.min(36, getFont().getSize() + 3)));

            // A new entry starts at zero, so the label stays hidden until updateValue sets a
            // non-zero amount.
            entries.put(security, new LegendEntry(swatch));
        }
    }

    
    // -- Internal Methods  ------------------- //

    public void updateValue(Security symbol, Money value) {
        // The symbol must have been passed to addEntries first.
        double amount = value.getAmount();
        LegendEntry entry = entries.get(symbol);
        // Only need to refresh when the value of this entry changed.
        if (Double.compare(amount, entry.getValue().getAmount()) == 0)
            return;

        entry.setValue(amount);
        refresh();
    }

    // Create the new layout and sort the labels inside the columns.
    private void refresh() {
        List<ColorSwatchLabel> labels = visibleEntries();
        layoutColumns(labels, columnCount(labels));
    }

    // Re-layout only when a resize changes the number of columns.
    final void onResize() {
        // This is zero before the first layout, so the first resize always lays out the labels.
        int oldCount = contentPanel.getComponentCount();

        List<ColorSwatchLabel> labels = visibleEntries();
        int newCount = columnCount(labels);

        if (oldCount != newCount)
            layoutColumns(labels, newCount);
    }

    private void layoutColumns(List<ColorSwatchLabel> components, int columnCount) {
        List<List<ColorSwatchLabel>> columns = splitIntoColumns(components, columnCount);
        fillColumns(columns);
    }

    // Calculates what items should go in what column and groups them in sublists.
    private List<List<ColorSwatchLabel>> splitIntoColumns(List<ColorSwatchLabel> list, int columnCount) {
        double size = list.size();
        // Example: 7 labels in 2 columns gives ceil(3.5) = 4, so the columns hold 4 and 3. An
        // empty list gives one empty column.
        int elementsPerColumn = (int) Math.ceil(size/columnCount);

        // Split them into their columns.
        List<List<ColorSwatchLabel>> columns = new ArrayList<>();
        int start = 0;
        int end;

        for (int i = 0; i < columnCount; i++) {
            // Math.min keeps the last column inside the list. With 7 labels, the second column is
            // 4..7.
            end = Math.min(start + elementsPerColumn, (int) size);
            List<ColorSwatchLabel> column = list.subList(start, end);
            columns.add(column);
            start += elementsPerColumn;
        }

        return columns;
    }

    private List<ColorSwatchLabel> visibleEntries() {
        // Zero amounts are hidden, including entries that have never been updated.
        Predicate<LegendEntry> isVisible = entry -> Double.compare(entry.getValue().getAmount(), 0) != 0;
        // Sorts in descending order (b before a), so the largest amounts fill the first column
        // from the top.
        Comparator<LegendEntry> byValue = (a, b) -> Double.compare(b.getValue().getAmount(), a.getValue().getAmount());
        return entries.values()
                .stream()
                .filter(isVisible)
                .sorted(byValue)
                .map(LegendEntry::getLabel)
                .collect(Collectors.toList());
    }

    // Decide between one and two columns based on the label widths.
    private int columnCount(List<ColorSwatchLabel> list) {
        int columns = 1;
        // Up to 4 entries always use a single column.
        if (list.size() > 4) {
            // Two columns when twice the average label width fits into the panel.
            double theoreticalWidth = list.stream()
                    .mapToInt(e -> e.getPreferredSize().width)
                    .average()
                    .orElse(0)*2;
            // Example: an average width of 120 gives 240. That fits a 300-pixel panel, so two
            // columns are used. A panel not yet sized has width 0, which gives one column.
            columns = theoreticalWidth < (getSize().width)?2:1;
        }

        return columns;
    }

    // Creates the column panels that arrange the color labels inside the grid.
    private void fillColumns(List<List<ColorSwatchLabel>> columns) {
        // Adding each label to a new column panel moves it out of the old one, which removeAll
        // discards.
        contentPanel.removeAll();

        GridBagConstraints gc = new GridBagConstraints();
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        // Leaves 4 pixels between the columns and the edges.
        gc.insets = new Insets(0, 4, 0, 4);

        for (List<ColorSwatchLabel> column : columns) {
            JPanel panel = createColumn(column);
            contentPanel.add(panel, gc);
        }
    }

    // Creates a column panel that stacks the given labels vertically.
    private JPanel createColumn(List<ColorSwatchLabel> column) {
            JPanel l = new TransparentPanel();
            l.setLayout(new GridBagLayout());

            GridBagConstraints gc = new GridBagConstraints();
            gc.weightx = 1.0;
            gc.weighty = 1.0;
            gc.gridx = 0;
            // Leaves 6 pixels above and below each label. gridx 0 with the default relative gridy
            // stacks the labels vertically.
            gc.insets = new Insets(6, 0, 6, 0);
            gc.anchor = GridBagConstraints.NORTHWEST;

            column.forEach(role -> l.add(role, gc));

            return l;
    }

    
    // -- Inherited Methods  ------------------- //

    public void applyTheme(LookSettings theme) {
        Color background = theme.getColor("background");
        scrollPane.getViewport().setBackground(background);

        Color foreground = theme.getColor("foreground");
        // Equal colors would make the labels unreadable, so a contrasting color is used instead.
        if (background.equals(foreground))
            foreground = ColorUtil.contrastingColor(foreground);

        // The lambda needs an effectively final copy.
        Color FINAL_FOREGROUND = foreground;
        // Hidden entries are recolored as well, so they match when they reappear.
        entries.values().forEach(e -> e.getLabel().setForeground(FINAL_FOREGROUND));
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // entries is null only while the superclass constructor runs, before this constructor
        // assigns it.
        if (entries == null)
            return;

        // Slightly larger than the panel font, capped at 36.
        Font newFont = FontFactory.deriveFontBySize(font, Math.min(36, font.getSize() + 3));

        entries.values().forEach(e -> e.getLabel().setFont(newFont));
        // The new font changes the label widths, which can change the column count.
        onResize();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (getParent() == null)
            return d;

        Container p = getParent();
        // Multiplying before dividing keeps precision. A parent height of 500 gives 9500/100 = 95;
        // dividing first would give 0.
        d.height = p.getSize().height * 19/100;
        return d;
    }

}
