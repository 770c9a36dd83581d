/*
 * Shows a titled grid of category checkboxes, four per row, each paired with a clickable label
 * that carries an icon, and turns the ticked boxes into a filter rule. The constructor builds one
 * checkbox per name from the strategy filter, lays them out, then ticks those whose "CAT-"
 * prefixed name is already among the model's selected values. Any change, whether a checkbox
 * action or a label click, calls the controller's refresh2. applySelection later writes the ticked
 * names back to the model as an in-rule, and release detaches the listeners this class registered.
 */
package CVS.G.f.b.b.exchange;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.SwingUtils2;
import CVS.table.filter.header.FilterModel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class CategorySection extends ControlledPanel
        implements LabelWidthAware, ActionListener, MouseListener {

    /**
     * Read for the initial ticks and written by applySelection; its values carry a "CAT-" prefix
     * in front of the category name.
     */
    private final FilterModel model;
    /**
     * One checkbox per category, in the order the strategy filter returned the names; each action
     * command is the category name itself.
     */
    private final List<JCheckBox> checkBoxes;
    /**
     * Row panels and labels are filled by createRow while the grid is built. rowPanels drives
     * width alignment, and labels are kept so release can detach the mouse listener.
     */
    private final List<JPanel> rowPanels;
    private final List<JLabel> labels;

    public CategorySection(
            final SelectionController controller,
            final FilterModel model,
            final StrategyFilter bidChaseContingency
    ) {
        super(controller);

        this.model = model;
        // The checkboxes must exist before buildLayout runs, because the layout adds one row per
        // checkbox.
        checkBoxes = createCheckBoxes(bidChaseContingency.strategyNames());
        rowPanels = new ArrayList();
        labels = new ArrayList();

        buildLayout();

        // Runs after the layout is built. setSelected fires no action event, so restoring ticks
        // here does not trigger refresh2. Example: a selected value "CAT-X" ticks the checkbox
        // whose command is "X".
        final var selectedCategories = model.getSelectedValues();
        checkBoxes.stream()
                .filter(cb -> selectedCategories.contains("CAT-" + cb.getActionCommand()))
                .forEach(cb -> cb.setSelected(true));
    }

    @Override
    public void release() {
        // Returns without detaching anything when canClose() reports true.
        if (canClose()) {
            return;
        }

        checkBoxes.forEach(cb -> cb.removeActionListener(this));
        checkBoxes.clear();

        labels.forEach(l -> l.removeMouseListener(this));
        labels.clear();

        super.release();
    }

    /**
     * Registers this as action listener on each box so every tick reaches actionPerformed. The
     * boxes are non-opaque so the transparent panel behind them shows through.
     */
    private List createCheckBoxes(final List categories) {
        final var result = new ArrayList();
        for (final String cat : (List<String>) categories) {
            final var checkBox = new JCheckBox();
            checkBox.setActionCommand(cat);
            checkBox.addActionListener(this);
            checkBox.setOpaque(false);
            result.add(checkBox);
        }
        return result;
    }

    private void buildLayout() {
        setLayout(new GridBagLayout());
        final var header = HeaderFactory.createHeader(Messages.getMessage("General", "id_categories"), getFont());
        final var grid   = createCategoryGrid();
        final var constraints = new GridBagConstraints();
        constraints.weightx = 1d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        add(header, constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(grid, constraints);
    }

    /**
     * Places rows left to right and wraps after column 3, so 6 categories give four cells in row 0
     * and two in row 1. Only the last cell gets weightx 1, so its column takes all the extra
     * width.
     */
    private JPanel createCategoryGrid() {
        final var grid = new TransparentPanel();
        grid.setLayout(new GridBagLayout());
        final var constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 5);
        constraints.anchor = GridBagConstraints.WEST;

        for (var iteratorCb = checkBoxes.iterator(); iteratorCb.hasNext(); ) {
            final var cb = iteratorCb.next();
            if (constraints.gridx == 4) {
                constraints.gridx = 0;
                constraints.gridy++;
            }
            if (!iteratorCb.hasNext()) {
                constraints.weightx = 1d;
            }
            final var rowPanel = createRow(cb);
            grid.add(rowPanel, constraints);
            constraints.gridx++;
        }
        grid.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        return grid;
    }

    /**
     * The category name serves both as the label text and as the icon file name under
     * svg/categories/. The icon size is derived from the font size through
     * SwingUtils2.linearScale. setLabelFor links the label to its checkbox so mouseClicked can
     * find the box.
     */
    private JPanel createRow(final JCheckBox checkBox) {
        final var rowPanel = new TransparentPanel();
        rowPanel.setLayout(new GridBagLayout());
        final var constraints = new GridBagConstraints();
        final var font = getFont();
        final var categoryName = checkBox.getActionCommand();
        final var label = new JLabel(categoryName);
        final var iconSize = (int) SwingUtils2.linearScale(15d, 25d, font.getSize());
        final var icon = IconLoader.loadIconScaled("svg/categories/" + categoryName + ".svg", iconSize);
        label.setIcon(icon);
        label.setFont(font);
        label.addMouseListener(this);
        label.setLabelFor(checkBox);
        labels.add(label);
        rowPanels.add(rowPanel);
        checkBox.setFont(font);
        rowPanel.add(checkBox, constraints);
        constraints.weightx = 1d;
        constraints.anchor = GridBagConstraints.WEST;
        rowPanel.add(label, constraints);
        return rowPanel;
    }

    /**
     * Example: ticked X and Y become the rule values CAT-X and CAT-Y, which are built into an
     * in-rule and applied at once.
     */
    @Override
    public void applySelection() {
        final var ruleValuesList = getSelectedCategories().stream()
                .map(v -> "CAT-" + v)
                .collect(Collectors.toList());
        model.applyBuiltRule(model.buildInRule(ruleValuesList));
    }

    public List<String> getSelectedCategories() {
        return checkBoxes.stream()
                .filter(AbstractButton::isSelected)
                .map(AbstractButton::getActionCommand)
                .collect(Collectors.toList());
    }

    /**
     * Unticks every box, without notifying the controller and without changing the model.
     */
    @Override
    public void clearSelection() {
        checkBoxes.forEach(cb -> cb.setSelected(false));
    }

    /**
     * Returns the widest preferred row width, or 0 when there are no categories.
     */
    @Override
    public int getLabelWidth() {
        return rowPanels.stream()
                        .map(c -> c.getPreferredSize().width)
                        .max(Comparator.naturalOrder())
                        .orElse(0);
    }

    /**
     * Keeps each row's preferred height and replaces only its width.
     */
    @Override
    public void setLabelWidth(int width) {
        rowPanels.forEach(c -> {
            var d = c.getPreferredSize();
            d.width = width;
            c.setPreferredSize(d);
        });
    }

    /**
     * Falls back to the inherited font when FontFactory returns none.
     */
    @Override
    public Font getFont() {
        final var result = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (result == null) {
            return super.getFont();
        }
        return result;
    }

    @Override
    public void actionPerformed(
            final ActionEvent actionEvent
    ) {
        getController().refresh2();
    }

    /**
     * setSelected fires no action event, so the controller is refreshed here directly. The cast
     * relies on createRow having linked every label to a checkbox.
     */
    @Override
    public void mouseClicked(final MouseEvent mouseEvent) {
        if (mouseEvent.getComponent() instanceof JLabel) {
            final var cb = (JCheckBox) ((JLabel) mouseEvent.getComponent()).getLabelFor();
            cb.setSelected(!cb.isSelected());
            getController().refresh2();
        }
    }

    /**
     * Only clicks matter; this and the remaining MouseListener callbacks do nothing.
     */
    @Override
    public void mousePressed(final MouseEvent mouseEvent) {

    }

    @Override
    public void mouseReleased(final MouseEvent mouseEvent) {

    }

    @Override
    public void mouseEntered(final MouseEvent mouseEvent) {

    }

    @Override
    public void mouseExited(final MouseEvent mouseEvent) {

    }
}
