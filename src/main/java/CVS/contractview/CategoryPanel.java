package CVS.contractview;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectListView;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * One category of a data descriptor menu: a header label that opens a popup with the category's
 * entries. A click toggles the popup; moving onto the header while another popup is open switches
 * to this one. Which popup is open is kept by the OverviewSelection.
 */
@SuppressWarnings("serial")
class CategoryPanel extends ComponentPanel {
    private final MenuCategory category;
    private final Theme fonts;
    private final ItemSelector selector;
    private final JLabel label;
    private final MouseAdapter mouseHandler;
    private JPopupMenu popup;
    private boolean mouseOver;
    final DataDescriptorPanel owner;
    final OverviewSelection selection;

    CategoryPanel(DataDescriptorPanel owner, MenuCategory category, Theme fonts, ItemSelector selector,
            OverviewSelection selection) {
        this.owner = Objects.requireNonNull(owner);
        this.category = Objects.requireNonNull(category);
        this.fonts = fonts;
        this.selector = selector;
        this.selection = selection;
        setName(category.getName());
        label = new JLabel(category.getName(), SwingConstants.CENTER);
        setLayout(new BorderLayout());
        add(label, BorderLayout.CENTER);
        mouseHandler = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                CategoryPanel.this.selection.applySelection(getName());
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                mouseOver = true;
                String open = CategoryPanel.this.selection.getSelectedSymbol();
                if (open != null && !open.equals(getName())) {
                    CategoryPanel.this.selection.scheduleRetry(getName());
                }
                updateColors();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                mouseOver = false;
                updateColors();
            }
        };
        addMouseListener(mouseHandler);
    }

    public MenuCategory getCategory() {
        return category;
    }

    /**
     * Opens the popup of the category's entries below the header.
     */
    public void showPopup() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new Runnable() {
                @Override
                public void run() {
                    showPopup();
                }
            });
            return;
        }
        closePopup();
        if (canClose() || !isShowing()) return;
        final JPopupMenu menu = new JPopupMenu();
        fill(menu, category.getItems());
        menu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Closed by Swing (a click elsewhere): the selection forgets this category.
                if (popup == menu) {
                    popup = null;
                    selection.unselect(getName());
                }
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        popup = menu;
        menu.show(this, 0, getHeight());
        updateColors();
    }

    public void hidePopup() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new Runnable() {
                @Override
                public void run() {
                    hidePopup();
                }
            });
            return;
        }
        closePopup();
        updateColors();
    }

    private void closePopup() {
        JPopupMenu menu = popup;
        popup = null;
        if (menu != null) menu.setVisible(false);
    }

    private void fill(JComponent target, ObjectListView items) {
        for (int i = 0; i < items.size(); i++) {
            MenuNode node = (MenuNode) items.get(i);
            if (node instanceof GroupItem) {
                JMenu group = new JMenu(node.getName());
                group.setFont(fonts.getFont(FontKey.GROUP));
                fill(group, ((GroupItem) node).getItems());
                target.add(group);
            } else if (node instanceof LinkItem) {
                final ProductLink link = ((LinkItem) node).getLink();
                JMenuItem item = new JMenuItem(node.getName());
                item.setFont(fonts.getFont(FontKey.ITEM));
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        selector.openLink(link);
                    }
                });
                target.add(item);
            } else if (node instanceof QuoteItem) {
                final QuoteItem quote = (QuoteItem) node;
                JMenuItem item = new JMenuItem(node.getName());
                // An entry whose product is unknown is shown but cannot be picked.
                boolean enabled = quote.getQuote() != null;
                item.setEnabled(enabled);
                item.setFont(fonts.getFont(!enabled ? FontKey.ITEM_DISABLED
                        : selector.isSelected(quote) ? FontKey.ITEM_SELECTED : FontKey.ITEM));
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        selector.select(category, quote, true);
                    }
                });
                target.add(item);
            }
        }
    }

    /**
     * Takes the header font and colours for the current state: open, under the mouse, or plain;
     * in the background colour mode the labels keep the plain label colour.
     */
    public void updateColors() {
        LookSettings theme = owner.theme;
        boolean open = selection.isSelected(getName());
        Font font = fonts.getFont(open ? FontKey.CATEGORY_SELECTED
                : mouseOver ? FontKey.CATEGORY_MOUSE_OVER : FontKey.CATEGORY);
        if (font != null) label.setFont(font);
        Color color;
        if (owner.getColorMode() == ColorRole.BACK) {
            color = theme.getColor(ThemeColor.HEADER_LABELS);
        } else {
            color = theme.getColor((open || mouseOver) ? ThemeColor.HEADER_LINKS_MOUSE_OVER : ThemeColor.HEADER_LINKS);
        }
        label.setForeground(color);
        setBackground(theme.getColor(ThemeColor.HEADER_BG));
        repaint();
    }

    @Override
    public void dispose() {
        if (canClose()) return;
        closePopup();
        removeMouseListener(mouseHandler);
        super.dispose();
    }
}
