/*
 * Shows a long exchange list inside a CascadeMenu. A single menu item holds select-all and
 * unselect-all radio buttons, a separator and the exchange rows, four per row. Both radio buttons
 * and all checkboxes report to actionPerformed here, which applies the bulk tick or untick before
 * forwarding every event to the outer listener. syncSelectAllState mirrors the tick count in the
 * radio buttons, and applyState calls it after updating the boxes from the model. compareTo ranks
 * menu sections after grid sections.
 */
package CVS.G.f.b.b.exchange;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.i18n.Messages;
import ui.filter.popup.FilterPopup;
import CVS.table.filter.header.FilterModel;
import CVS.G.f.b.b.menu.CascadeMenu;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class MenuExchangeSection extends ExchangeSection implements ActionListener {

    /**
     * The two radio buttons share buttonGroup, so at most one shows as chosen.
     */
    private final JRadioButton selectAllButton;
    private final JRadioButton unselectAllButton;
    private final ButtonGroup buttonGroup;
    /**
     * Not final because it is assigned in buildLayout rather than in the constructor.
     */
    private CascadeMenu menu;

    MenuExchangeSection(
            final ActionListener actionListener,
            final MouseListener mouseListener,
            final String title,
            final List exchanges,
            final FilterPopup filterPopup,
            final JComponent anchor
    ) {
        super(actionListener, mouseListener);

        selectAllButton = new JRadioButton(Messages.getMessage("General", "id_select_all"));
        // The action commands are fixed strings compared in actionPerformed; the visible text
        // comes from Messages.
        selectAllButton.setActionCommand("select all");
        selectAllButton.addActionListener(this);

        unselectAllButton = new JRadioButton(Messages.getMessage("General", "id_unselect_all"));
        unselectAllButton.setActionCommand("unselect all");
        unselectAllButton.addActionListener(this);

        buttonGroup = new ButtonGroup();

        // Runs last because it adds the already created radio buttons to the group and the layout.
        buildLayout(title, exchanges, filterPopup, anchor);
    }

    @Override
    public void release() {
        // A second release does nothing.
        if (isReleased2()) {
            return;
        }

        selectAllButton.removeActionListener(this);
        unselectAllButton.removeActionListener(this);

        menu.ensureInitialized();

        super.release();
    }

    public void buildLayout(
            final String title,
            final List exchanges,
            final FilterPopup filterPopup,
            final JComponent anchor
    ) {
        selectAllButton.setOpaque(false);
        unselectAllButton.setOpaque(false);
        buttonGroup.add(selectAllButton);
        buttonGroup.add(unselectAllButton);

        final var wrapPanel = new JPanel();
        wrapPanel.setBackground(Color.WHITE);
        wrapPanel.setLayout(new GridBagLayout());

        final var buttonsPanel = new JPanel();
        buttonsPanel.setBackground(Color.WHITE);
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        buttonsPanel.add(selectAllButton);
        buttonsPanel.add(unselectAllButton);
        buttonsPanel.add(Box.createHorizontalGlue());

        final var constraints = new GridBagConstraints();
        constraints.weightx = 1d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 0, 0, 5);
        // The button row spans the four exchange columns, and the separator below fills across
        // them.
        constraints.gridwidth = 4;
        wrapPanel.add(buttonsPanel, constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridy = 1;
        wrapPanel.add(new ToolsBarSeparator(), constraints);
        constraints.gridwidth = 1;
        constraints.gridy = 2;
        // Exchange rows start on grid row 2. The weightx 1 and horizontal fill set above stay in
        // effect for every cell.
        constraints.gridx = 0;

        for (final String val : (List<String>) exchanges) {
            // Wraps after column 3, as in the grid section.
            if (constraints.gridx == 4) {
                constraints.gridx = 0;
                constraints.gridy++;
            }
            final var row = createRow(val, val);
            wrapPanel.add(row, constraints);
            constraints.gridx++;
        }

        menu = new CascadeMenu(title, filterPopup, anchor);
        // The whole panel becomes one menu item. Its preferred size is taken after all rows are
        // added, so the item is large enough to show them.
        final var item = new JMenuItem();
        item.setPreferredSize(wrapPanel.getPreferredSize());
        item.add(wrapPanel);
        menu.add(item);

        selectAllButton.setFont(font);
        unselectAllButton.setFont(font);
        final var boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        menu.setFont(boldFont);
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // Any other command, such as an exchange name from a checkbox, skips both branches and is
        // only forwarded. The setSelected calls fire no further action events.
        if (actionEvent.getActionCommand().equals("select all")) {
            checkBoxes.forEach(c -> c.setSelected(true));

        } else if (actionEvent.getActionCommand().equals("unselect all")) {
            checkBoxes.forEach(c -> c.setSelected(false));
        }

        actionListener.actionPerformed(actionEvent);
    }


    private void syncSelectAllState() {
        // Example: 7 of 7 ticked chooses select-all, 0 chooses unselect-all, and 3 clears the
        // group so neither shows as chosen. With no checkboxes the count 0 equals the size 0, so
        // select-all is chosen.
        final var selectedCheckBoxesCount = checkBoxes.stream()
                .filter(AbstractButton::isSelected)
                .count();

        if (selectedCheckBoxesCount == checkBoxes.size()) {
            selectAllButton.setSelected(true);

        } else if (selectedCheckBoxesCount == 0L) {
            unselectAllButton.setSelected(true);

        } else {
            buttonGroup.clearSelection();
        }
    }

    @Override
    public void applyState(FilterModel model) {
        // Unticks each box whose "EXCHANGE-" prefixed name is among the model's selected values,
        // then updates the radio buttons to match.
        final var exchanges = model.getSelectedValues();
        checkBoxes
                .stream()
                .filter(cb -> exchanges.contains("EXCHANGE-" + cb.getActionCommand()))
                .forEach(cb -> cb.setSelected(false));
        syncSelectAllState();
    }

    @Override
    public CascadeMenu getView() {
        return menu;
    }

    public int rank(ExchangeSection other) {
        // Returns 0 against another menu section and 1 against a grid section, so menus sort last.
        if (other instanceof MenuExchangeSection) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int compareTo(Object o) {
        return rank((ExchangeSection) o);
    }
}
