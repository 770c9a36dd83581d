package CVS.chainpanel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.chainpanel.model.DropdownButton;
import CVS.chainpanel.model.DropdownItem2;
import CVS.chainpanel.model.DropdownModel;
import CVS.chainpanel.model.PadTheme;
import CVS.chainpanel.model.SelectionMode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * One row of the contracts pane: the node's contract, with a dropdown of the node's chain when it
 * has one. Clicking the row, or picking a contract of the chain, selects that contract.
 */
class SelectionItem extends ComponentPanel {

    // salient

    private ContractsPane pane;

    private ObjectList chain;

    private PadTheme theme;

    private DropdownListener dropdownListener;

    private Contract contract;

    private JLabel label;

    private ChainModel chainModel;

    private DropdownButton dropdown;

    private MouseAdapter mouseHandler;

    private boolean selected, hovered;

    public SelectionItem(final ContractsPane pane, final ContractNode node, final PadTheme palette, final DropdownListener dropdownListener) {
        this.pane = pane;
        this.dropdownListener = dropdownListener;
        this.contract = node.getContract();

        // The node is released with its model once the items are built, so its chain is copied.
        final ObjectListView nodeChain = node.getChain();
        if (nodeChain != null) {
            chain = new ObjectList(nodeChain.size());
            chain.addAll(nodeChain);
        }

        // Each item gets its own theme, so fonts can be changed per item.
        theme = new PadTheme(
                palette.getHighlightColor(), palette.getShadowColor(),
                palette.getBackground(), palette.getForeground(),
                palette.getSelectedBackground(), palette.getSelectedForeground(),
                palette.getHoverBackground(), palette.getHoverForeground(),
                palette.getCheckFont(), palette.getNormalFont(),
                palette.getSelectedFont(), palette.getHoverFont());

        build();
    }

    private void build() {
        try {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, theme.getShadowColor()));

            label = new JLabel(nameOf(contract));
            label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
            add(label, BorderLayout.CENTER);

            if (chain != null && chain.size() > 0) {
                chainModel = new ChainModel(this, nameOf(contract), chain.getView());
                dropdown = new DropdownButton(chainModel, theme);
                add(dropdown, BorderLayout.EAST);
                if (dropdownListener != null) dropdownListener.attach(dropdown);
            }

            mouseHandler = new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    hovered = true;
                    refresh();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    hovered = false;
                    refresh();
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    select(SelectionItem.this.contract);
                }
            };
            addMouseListener(mouseHandler);

            refresh();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - contract item - build");
        }
    }

    private static String nameOf(final Contract contract) {
        return contract == null ? "" : contract.getDisplayName();
    }

    @Override
    public void destroy() {
        if (canClose()) return;

        removeMouseListener(mouseHandler);

        if (dropdown != null) {
            if (dropdownListener != null) dropdownListener.detach(dropdown);
            dropdown.dispose();
            dropdown = null;
        }
        if (chainModel != null) {
            chainModel.release();
            chainModel = null;
        }
        if (chain != null) {
            chain.release();
            chain = null;
        }

        pane = null;
        dropdownListener = null;

        super.destroy();
    }

    public PadTheme getTheme() {
        return theme;
    }

    public Contract getContract() {
        return contract;
    }

    /**
     * True when the contract belongs to this item's chain.
     */
    public boolean canAdopt(final Contract c) {
        final ObjectList chain = this.chain;
        if (c == null || chain == null) return false;
        for (int i = 0; i < chain.size(); i++) {
            if (c.equals(chain.get(i))) return true;
        }
        return false;
    }

    /**
     * Makes a contract of the chain the one this item shows.
     */
    public void adopt(final Contract c) {
        contract = c;
        label.setText(nameOf(c));
        refresh();
    }

    public void setSelected(final boolean selected) {
        if (this.selected == selected) return;
        this.selected = selected;
        refresh();
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Hides the chain dropdown, if it is showing.
     */
    public void hideDropdown() {
        if (dropdown != null) dropdown.requestHide();
    }

    /**
     * Applies the theme's colors and font for the current state.
     */
    public void refresh() {
        if (canClose() || label == null) return;
        Font font;
        if (selected) {
            setBackground(theme.getSelectedBackground());
            label.setForeground(theme.getSelectedForeground());
            font = theme.getSelectedFont();
        } else if (hovered) {
            setBackground(theme.getHoverBackground());
            label.setForeground(theme.getHoverForeground());
            font = theme.getHoverFont();
        } else {
            setBackground(theme.getBackground());
            label.setForeground(theme.getForeground());
            font = theme.getNormalFont();
        }
        if (font != null) label.setFont(font);
        revalidate();
        repaint();
    }

    /**
     * Selects the contract: the item takes it, is marked selected, and the pane is told.
     */
    final void select(final Contract c) {
        if (canClose() || c == null) return;
        if (c != contract) adopt(c);
        setSelected(true);
        final ContractsPane p = pane;
        if (p != null) p.onContractSelected(c);
    }

    /**
     * The node's chain as single-selection dropdown items; a picked item selects its contract.
     */
    private static final class ChainModel extends DropdownModel {

        private final SelectionItem owner;

        ChainModel(final SelectionItem owner, final String title, final ObjectListView chain) {
            super(title, SelectionMode.SINGLE);
            this.owner = owner;
            for (int i = 0; i < chain.size(); i++) {
                final Contract c = (Contract) chain.get(i);
                addItem(c, nameOf(c), c.equals(owner.getContract()));
            }
        }

        @Override
        public void onItemSelected(final DropdownItem2 item) {
            super.onItemSelected(item);
            if (item.isSelected()) {
                owner.select((Contract) item.getValue());
                owner.hideDropdown();
            }
        }
    }
}
