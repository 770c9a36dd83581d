/*
 * Shows a short exchange list inline: a white panel with a header above a grid of rows, four per
 * row. Row panels are kept so the rows can be width-aligned with other panels. applyState ticks
 * the boxes whose "EXCHANGE-" prefixed name is among the model's selected values, and each
 * checkbox event goes straight to the outer listener. compareTo ranks grid sections ahead of menu
 * sections.
 */
package CVS.G.f.b.b.exchange;

import CVS.table.filter.header.FilterModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

class GridExchangeSection extends ExchangeSection implements LabelWidthAware {

    private final JPanel panel;
    private final List<JPanel> rowPanels;

    public GridExchangeSection(
            final ActionListener actionListener,
            final MouseListener mouseListener,
            final String title,
            final List exchanges
    ) {
        super(actionListener, mouseListener);

        panel = new JPanel();
        panel.setBackground(Color.WHITE);
        rowPanels = new ArrayList();
        buildLayout(title, exchanges);
    }

    void buildLayout(final String title, final List exchanges) {
        panel.setLayout(new GridBagLayout());
        final var header = HeaderFactory.createHeader(title, font);
        final var grid = createGrid(exchanges);
        final var constraints = new GridBagConstraints();
        constraints.weightx = 1d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        panel.add(header, constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(grid, constraints);
    }

    private JPanel createGrid(final List exchanges) {
        final var grid = new JPanel(new GridBagLayout());
        grid.setBackground(Color.WHITE);
        grid.setLayout(new GridBagLayout());
        final var constraints = new GridBagConstraints();
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 0, 0, 5);

        // Wraps after column 3. With 6 exchanges the cells go to columns 0 to 3 of row 0, then
        // columns 0 and 1 of row 1. The last cell's weightx 1 gives its column all the extra
        // width.
        for (var iterator = exchanges.listIterator(); iterator.hasNext(); ) {
            final String val = (String) iterator.next();
            if (constraints.gridx == 4) {
                constraints.gridx = 0;
                constraints.gridy++;
            }
            if (!iterator.hasNext()) {
                constraints.weightx = 1;
            }
            // The exchange name serves both as the command and as the label text.
            final var row = createRow(val, val);
            grid.add(row, constraints);
            rowPanels.add(row);
            constraints.gridx++;
        }

        grid.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        return grid;
    }

    @Override
    public void applyState(FilterModel model) {
        final var exchanges = model.getSelectedValues();
        checkBoxes
                .stream()
                .filter(cb -> exchanges.contains("EXCHANGE-" + cb.getActionCommand()))
                .forEach(cb -> cb.setSelected(true));
    }

    @Override
    public JComponent getView() {
        return panel;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        actionListener.actionPerformed(actionEvent);
    }

    /**
     * Returns 0 against another grid section and -1 against a menu section, so sorting puts grids
     * first.
     */
    public int rank(ExchangeSection other) {
        if (other instanceof GridExchangeSection) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int getLabelWidth() {
        return rowPanels.stream()
                .map(c -> c.getPreferredSize().width)
                .max(Comparator.naturalOrder())
                .orElse(0);
    }

    @Override
    public void setLabelWidth(int width) {
        rowPanels.forEach(c -> {
            var d = c.getPreferredSize();
            d.width = width;
            c.setPreferredSize(d);
        });
    }

    @Override
    public int compareTo(Object o) {
        return rank((ExchangeSection) o);
    }
}
