/*
 * Tab UI that lays tabs out in a scrolling viewport owned by a TabScroller. It paints close and
 * maximize images on the hovered or selected tab and offers a popup menu of rename, detach and
 * delete items. Mouse listeners on the scroller's view feed updateHover, which updates hoverTab,
 * closeState and maximizeState and repaints on change; paintTab reads those fields to choose fonts
 * and images. installComponents must create controls before installListeners and
 * installKeyboardActions run, because both dereference it. htmlViews is shared with
 * TabContainerListener, which keeps one slot per tab.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PageTabLayout;
import CVS.ComponentsV2.PageTabUI;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.event.ContainerListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.InputMapUIResource;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class TabbedPaneUI extends PageTabUI {
    private ContainerListener tabContainerListener;
    /**
     * One entry per tab index: an HTML View for HTML titles, otherwise null. It may be null when
     * no tabs existed at install time.
     */
    Vector htmlViews;
    /**
     * Maps a mnemonic key code to the tab index it selects; created lazily together with
     * mnemonicInputMap.
     */
    Hashtable mnemonicIndices;
    private InputMap mnemonicInputMap;
    protected TabScroller controls;
    /**
     * Tab count seen at the last paint; a change makes paint rebuild the mnemonics.
     */
    int tabCount;
    protected TabMouseMotionListener mouseMotionListener;
    private Image closeImage;
    private Image closeHoverImage;
    private Image maximizeImage;
    private Image maximizeHoverImage;
    private JButton closeButton;
    private JButton maximizeButton;
    /**
     * Index of the tab under the pointer, or -1 for none.
     */
    int hoverTab = -1;
    // Button states: 0 = normal, 1 = hovered, 2 = hovered while pressed
    int closeState = 0;
    int maximizeState = 0;

    /**
     * While true, updateHover keeps hoverTab fixed, and button states use 2 instead of 1.
     */
    boolean pressed = false;
    private Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    private Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    private boolean showCloseButton = true;
    private boolean showDetachItem = false;
    private boolean showRenameItem = false;
    private boolean showDeleteItem = true;
    protected JPopupMenu popupMenu;
    protected JMenuItem detachItem;
    protected JMenuItem deleteItem;
    protected JMenuItem renameItem;

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * The 15x15 button size matches the 15 px squares used by the bounds and paint methods. A
     * missing icon leaves its image field null.
     */
    public TabbedPaneUI() {
        this.closeButton = new JButton();
        this.closeButton.setOpaque(false);
        this.closeButton.setSize(15, 15);
        this.maximizeButton = new JButton();
        this.maximizeButton.setOpaque(false);
        this.maximizeButton.setSize(15, 15);
        ImageIcon closeIcon = IconLoader.loadIcon("Close cross");
        ImageIcon closeOverIcon = IconLoader.loadIcon("Close cross over");
        ImageIcon maximizeIcon = IconLoader.loadIcon("Maximize");
        ImageIcon maximizeOverIcon = IconLoader.loadIcon("Maximize over");
        if (closeIcon != null) {
            this.closeImage = closeIcon.getImage();
        }
        if (closeOverIcon != null) {
            this.closeHoverImage = closeOverIcon.getImage();
        }
        if (maximizeIcon != null) {
            this.maximizeImage = maximizeIcon.getImage();
        }
        if (maximizeOverIcon != null) {
            this.maximizeHoverImage = maximizeOverIcon.getImage();
        }
        this.popupMenu = new JPopupMenu();
        this.detachItem = new JMenuItem(Messages.getMessage("General", "Detach"));
        this.detachItem.setFont(this.plainFont);
        this.deleteItem = new JMenuItem(Messages.getMessage("OrderEntry", "Delete"));
        this.deleteItem.setFont(this.plainFont);
        this.renameItem = new JMenuItem(Messages.getMessage("MenuItems", "menu_rename"));
        this.renameItem.setFont(this.plainFont);
        // Each menu listener acts on the pane's selected tab.
        this.detachItem.addActionListener(new TabDetachListener(this));
        this.deleteItem.addActionListener(new TabDeleteListener(this));
        this.renameItem.addActionListener(new TabRenameListener(this));
        // Fills the menu from the default flags: only the delete item at first.
        this.updatePopupMenu();
    }

    /**
     * The delete item is not counted, so a pane with only delete enabled gets the narrower width
     * padding.
     */
    protected boolean hasOptionalControls() {
        return this.showCloseButton || this.showDetachItem || this.showRenameItem;
    }

    public void setShowCloseButton(boolean show) {
        this.showCloseButton = show;
        this.updatePopupMenu();
    }

    public void setShowDetachItem(boolean show) {
        this.showDetachItem = show;
        this.updatePopupMenu();
    }

    public void setShowRenameItem(boolean show) {
        this.showRenameItem = show;
        this.updatePopupMenu();
    }

    public void setShowDeleteItem(boolean show) {
        this.showDeleteItem = show;
        this.updatePopupMenu();
    }

    private void updatePopupMenu() {
        // Rebuilt from scratch so item order stays rename, detach, delete whatever order the
        // setters are called in.
        this.popupMenu.removeAll();
        if (this.showRenameItem) {
            this.popupMenu.add(this.renameItem);
        }
        if (this.showDetachItem) {
            this.popupMenu.add(this.detachItem);
        }
        if (this.showDeleteItem) {
            this.popupMenu.add(this.deleteItem);
        }
    }

    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
        // Extra width on top of the base width. With no optional controls it is 14. With close and
        // detach it is 8+20+20=48. With only the rename item shown it stays 8, since rename counts
        // as optional but reserves no space.
        int defaulWidth = 8;
        if (!this.hasOptionalControls()) {
            defaulWidth += 6;
        } else {
            if (this.showCloseButton) {
                defaulWidth += 20;
            }
            if (this.showDetachItem) {
                defaulWidth += 20;
            }
        }
        return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + defaulWidth;
    }

    @Override
    protected int calculateTabAreaSize(int tabPlacement, int runCount, int maxTabSize) {
        int defaulSize = 5;
        // For placement codes 2 and 4 the padding grows with the widest tab. For example
        // maxTabSize 90 gives 111 instead of 5.
        if (tabPlacement == 2 || tabPlacement == 4) {
            defaulSize = maxTabSize + 21;
        }
        return super.calculateTabAreaSize(tabPlacement, runCount, maxTabSize) + defaulSize;
    }

    @Override
    protected Rectangle getTabBounds(int tabIndex) {
        // Once the scroller exists, the bounds of its whole view are returned for every tabIndex.
        return this.controls != null && this.controls.view != null ? this.controls.view.getBounds() : super.getTabBounds(tabIndex);
    }

    @Override
    protected void layoutLabel(int tabPlacement, FontMetrics metrics, int tabIndex, String title, Icon icon, Rectangle tabRect, Rectangle iconRect, Rectangle textRect, boolean selected) {
        iconRect.y = 0;
        iconRect.x = 0;
        textRect.y = 0;
        textRect.x = 0;
        // The HTML view is passed through the "html" client property so layoutCompoundLabel
        // measures the rendered HTML; it is cleared right after so it does not affect other tabs'
        // layout.
        View v = this.getHtmlView(tabIndex);
        if (v != null) {
            this.pane.putClientProperty("html", v);
        }
        SwingUtilities.layoutCompoundLabel(this.pane, metrics, title, icon, 0, 2, 0, 0, tabRect, iconRect, textRect, this.textIconGap);
        this.pane.putClientProperty("html", (Object)null);
        // The compound layout is then overridden horizontally: the icon is placed 8 px inside the
        // tab's left edge and the text follows it after textIconGap.
        iconRect.x = tabRect.x + 8;
        textRect.x = iconRect.x + iconRect.width + this.textIconGap;
        // Without an icon the text is centred when that moves it right. Example: tab x=100, width
        // 120, text width 60 gives xNudge=130, which replaces a text x near 108.
        if (icon == null) {
            int xNudge = tabRect.x + (tabRect.width - textRect.width >> 1);
            if (textRect.x < xNudge) {
                textRect.x = xNudge;
            }
        }
    }

    @Override
    protected MouseListener createMouseListener() {
        return new ClickMouseAdapter(this);
    }

    protected ArrowButtonBase createTabElement(int direction) {
        return new ArrowButtonBase(this, direction, this.pane.getTabPlacement());
    }

    protected Rectangle getCloseButtonBounds(Rectangle tabRect) {
        // Close button: a 15 px square 5 px in from the tab's right edge and 6 px below its top.
        // For tab x=100, width 120, y=0 it is (200, 6, 15, 15). paintTab draws it at the same
        // place.
        int xOffset = tabRect.x + tabRect.width;
        int yOffset = tabRect.y + 6;
        return new Rectangle(xOffset - 15 - 5, yOffset, 15, 15);
    }

    protected Rectangle getMaximizeButtonBounds(Rectangle tabRect) {
        int xOffset = tabRect.x + tabRect.width;
        int yOffset = tabRect.y + 6;
        // The maximize button sits a further 15 px left when the close button is shown, for
        // example x=185 instead of 200. paintMaximizeButton applies the same shift.
        if (this.showCloseButton) {
            xOffset -= 15;
        }
        return new Rectangle(xOffset - 15 - 5, yOffset, 15, 15);
    }

    protected void updateHoverTab(int mouseX, int mouseY) {
        // The left operand is read before the assignment, so the old and new hover index are
        // compared; the view repaints only when the hovered tab changes.
        if (this.hoverTab != (this.hoverTab = this.getTabIndexAt(mouseX, mouseY))) {
            this.controls.view.repaint();
        }
    }

    protected void updateCloseHover(int mouseX, int mouseY) {
        if (this.hoverTab != -1) {
            int newState = 0;
            // tabRects holds the coordinates of the scroller's view, where the mouse listeners are
            // installed. Pressing over the button gives state 2, hovering gives 1, anywhere else
            // 0.
            if (this.getCloseButtonBounds(this.tabRects[this.hoverTab]).contains(mouseX, mouseY)) {
                newState = this.pressed ? 2 : 1;
            }
            int oldState = this.closeState;
            this.closeState = newState;
            if (oldState != this.closeState) {
                this.controls.view.repaint();
            }
        }
    }

    protected void updateMaximizeHover(int mouseX, int mouseY) {
        if (this.hoverTab != -1) {
            int newState = 0;
            if (this.getMaximizeButtonBounds(this.tabRects[this.hoverTab]).contains(mouseX, mouseY)) {
                newState = this.pressed ? 2 : 1;
            }
            int oldState = this.maximizeState;
            this.maximizeState = newState;
            if (oldState != this.maximizeState) {
                this.controls.view.repaint();
            }
        }
    }

    final void updateHover(int mouseX, int mouseY) {
        // While the button is held, the hovered tab stays fixed, so a drag keeps tracking the tab
        // where the press began.
        if (!this.pressed) {
            this.updateHoverTab(mouseX, mouseY);
        }
        if (this.showCloseButton) {
            this.updateCloseHover(mouseX, mouseY);
        }
        // Maximize hover is tracked only when the detach item is enabled, the same condition
        // paintTab uses to draw that button.
        if (this.showDetachItem) {
            this.updateMaximizeHover(mouseX, mouseY);
        }
    }

    /**
     * Font changes are not repainted here; they apply from the next paint. The menu items keep the
     * plain font they were given at construction.
     */
    public void setPlainFont(Font plainFont) {
        this.plainFont = plainFont;
    }

    public void setBoldFont(Font boldFont) {
        this.boldFont = boldFont;
    }

    @Override
    protected LayoutManager createLayoutManager() {
        // Layout policy 0 selects ScrollTabLayout; any other value selects TabLayout.
        return this.pane.getTabLayoutPolicy() == 0 ? new ScrollTabLayout(this) : new TabLayout(this);
    }

    @Override
    protected void installComponents() {
        // The null guard stops a second install from adding the viewport and arrow buttons twice.
        // uninstallComponents clears controls so a later install can create them again.
        if (this.controls == null) {
            this.controls = new TabScroller(this, this.pane.getTabPlacement());
            this.pane.add(this.controls.viewport);
            this.pane.add(this.controls.nextButton);
            this.pane.add(this.controls.firstButton);
            this.pane.add(this.controls.previousButton);
            this.pane.add(this.controls.lastButton);
        }
    }

    @Override
    protected void uninstallComponents() {
        this.pane.remove(this.controls.viewport);
        this.pane.remove(this.controls.nextButton);
        this.pane.remove(this.controls.firstButton);
        this.pane.remove(this.controls.previousButton);
        this.pane.remove(this.controls.lastButton);
        this.controls = null;
    }

    @Override
    protected void installListeners() {
        if ((this.propertyChangeListener = this.createPropertyChangeListener()) != null) {
            this.pane.addPropertyChangeListener(this.propertyChangeListener);
        }

        if ((this.changeListener = this.createChangeListener()) != null) {
            this.pane.addChangeListener(this.changeListener);
        }

        // Mouse and motion listeners go on the scroller's view rather than the pane, so their
        // coordinates match tabRects.
        if ((this.mouseListener = this.createMouseListener()) != null) {
            this.controls.view.addMouseListener(this.mouseListener);
        }

        if ((this.focusListener = this.createFocusListener()) != null) {
            this.pane.addFocusListener(this.focusListener);
        }

        // The null test always passes here. HTML views are built now only when tabs already exist;
        // otherwise TabContainerListener creates the vector when the first tab is added.
        if ((this.tabContainerListener = new TabContainerListener(this)) != null) {
            this.pane.addContainerListener(this.tabContainerListener);
            if (this.pane.getTabCount() > 0) {
                this.htmlViews = this.createHtmlViews();
            }
        }

        if ((this.mouseMotionListener = new TabMouseMotionListener(this)) != null) {
            this.controls.view.addMouseMotionListener(this.mouseMotionListener);
        }

        // Registration lets the view show tab tooltips; uninstallListeners unregisters it.
        ToolTipManager.sharedInstance().registerComponent(this.controls.view);
    }

    @Override
    protected void uninstallListeners() {
        // Uses controls.view, so this must run before uninstallComponents sets controls to null.
        if (this.mouseListener != null) {
            this.controls.view.removeMouseListener(this.mouseListener);
            this.mouseListener = null;
        }

        if (this.mouseMotionListener != null) {
            this.controls.view.removeMouseMotionListener(this.mouseMotionListener);
            this.mouseMotionListener = null;
        }

        if (this.focusListener != null) {
            this.pane.removeFocusListener(this.focusListener);
            this.focusListener = null;
        }

        // Clearing htmlViews here means a reinstall rebuilds it from the current titles.
        if (this.tabContainerListener != null) {
            this.pane.removeContainerListener(this.tabContainerListener);
            this.tabContainerListener = null;
            if (this.htmlViews != null) {
                this.htmlViews.removeAllElements();
                this.htmlViews = null;
            }
        }

        if (this.changeListener != null) {
            this.pane.removeChangeListener(this.changeListener);
            this.changeListener = null;
        }

        if (this.propertyChangeListener != null) {
            this.pane.removePropertyChangeListener(this.propertyChangeListener);
            this.propertyChangeListener = null;
        }

        ToolTipManager.sharedInstance().unregisterComponent(this.controls.view);
    }

    @Override
    protected ChangeListener createChangeListener() {
        return new TabSelectionListener(this);
    }

    @Override
    protected void installKeyboardActions() {
        // Input maps come from the UIManager defaults; their action names must match the keys put
        // into createActionMap.
        InputMap km = this.getUIInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        SwingUtilities.replaceUIInputMap(this.pane, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, km);
        km = this.getUIInputMap(JComponent.WHEN_FOCUSED);
        SwingUtilities.replaceUIInputMap(this.pane, JComponent.WHEN_FOCUSED, km);
        ActionMap am = this.createActionMap();
        SwingUtilities.replaceUIActionMap(this.pane, am);
        // The four arrow buttons take their actions from the new map by name.
        this.controls.firstButton.setAction(am.get("scrollTabsForwardAction"));
        this.controls.previousButton.setAction(am.get("scrollTabsBackwardAction"));
        this.controls.nextButton.setAction(am.get("scrollTabsBeginAction"));
        this.controls.lastButton.setAction(am.get("scrollTabsEndAction"));
    }

    InputMap getUIInputMap(int condition) {
        // Any condition other than the two handled here yields null.
        return condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ? (InputMap)UIManager.get("TabbedPane.ancestorInputMap") : (condition == JComponent.WHEN_FOCUSED ? (InputMap)UIManager.get("TabbedPane.focusInputMap") : null);
    }

    ActionMap createActionMap() {
        // A UIResource map, so these bindings are replaced when the UI changes.
        ActionMap map = new ActionMapUIResource();
        map.put("navigateRight", new NavigateRightAction());
        map.put("navigateLeft", new NavigateLeftAction());
        map.put("navigateUp", new TabAction());
        map.put("navigateDown", new NavigateDownAction());
        map.put("requestFocus", new RequestFocusAction());
        map.put("requestFocusForVisibleComponent", new RequestFocusForVisibleAction());
        map.put("setSelectedIndex", new MnemonicAction());
        map.put("scrollTabsForwardAction", new ScrollNextAction());
        map.put("scrollTabsBackwardAction", new ScrollPreviousAction());
        map.put("scrollTabsBeginAction", new ScrollFirstAction());
        map.put("scrollTabsEndAction", new ScrollLastAction());
        return map;
    }

    @Override
    protected void uninstallKeyboardActions() {
        SwingUtilities.replaceUIActionMap(this.pane, (ActionMap)null);
        SwingUtilities.replaceUIInputMap(this.pane, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, (InputMap)null);
        SwingUtilities.replaceUIInputMap(this.pane, JComponent.WHEN_FOCUSED, (InputMap)null);
    }

    private void updateMnemonics() {
        this.clearMnemonics();

        // Runs from the last tab down, so when two tabs share a mnemonic the lower index is
        // written last and wins. Tabs 1 and 3 both using the same key map it to tab 1. Zero or
        // negative mnemonics are skipped.
        for(int i = this.pane.getTabCount() - 1; i >= 0; --i) {
            int mnemonic = this.pane.getMnemonicAt(i);
            if (mnemonic > 0) {
                this.addMnemonic(i, mnemonic);
            }
        }

    }

    private void clearMnemonics() {
        // Both structures are created together in initMnemonics, so checking one is enough.
        if (this.mnemonicIndices != null) {
            this.mnemonicIndices.clear();
            this.mnemonicInputMap.clear();
        }

    }

    private void addMnemonic(int index, int mnemonic) {
        if (this.mnemonicIndices == null) {
            this.initMnemonics();
        }

        // Every mnemonic maps Alt plus its key to the same "setSelectedIndex" action;
        // mnemonicIndices records which tab each key belongs to.
        this.mnemonicInputMap.put(KeyStroke.getKeyStroke(mnemonic, InputEvent.ALT_MASK), "setSelectedIndex");
        this.mnemonicIndices.put(mnemonic, index);
    }

    private void initMnemonics() {
        this.mnemonicIndices = new Hashtable();
        this.mnemonicInputMap = new InputMapUIResource();
        // The new map is placed in front of the existing ancestor map and keeps it as parent, so
        // the earlier bindings still resolve.
        this.mnemonicInputMap.setParent(SwingUtilities.getUIInputMap(this.pane, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
        SwingUtilities.replaceUIInputMap(this.pane, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, this.mnemonicInputMap);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        int tabCount = this.pane.getTabCount();
        // Only a change in tab count triggers the rebuild. Changing one tab's mnemonic while the
        // count stays the same is not picked up here.
        if (this.tabCount != tabCount) {
            this.tabCount = tabCount;
            this.updateMnemonics();
        }

        int selectedIndex = this.pane.getSelectedIndex();
        int tabPlacement = this.pane.getTabPlacement();
        // Layout is brought up to date first so tabRects match the current tabs before painting
        // and hit testing.
        this.revalidateTabs();
        // An empty pane is filled with the background colour inside its insets; without a colour
        // nothing is filled.
        if (this.tabCount == 0) {
            Color bg = this.getBackgroundColor();
            if (bg != null) {
                int width = this.pane.getWidth();
                int height = this.pane.getHeight();
                Insets insets = this.pane.getInsets();
                int x = insets.left;
                int y = insets.top;
                int w = width - insets.right - insets.left;
                int h = height - insets.top - insets.bottom;
                g.setColor(bg);
                g.fillRect(x, y, w, h);
            }
        }

        this.paintTabArea(g, tabPlacement, selectedIndex);
    }

    @Override
    protected void paintTabAreaBorder(Graphics g, int tabPlacement, int selectedIndex) {
        super.paintTabAreaBorder(g, tabPlacement, selectedIndex);
        Color currentColor;
        int height;
        // Only placement codes 2 and 4 get an extra vertical line. For 2 it is drawn at the
        // separator x; otherwise it is drawn at the pane's own bounds x. The caller's colour is
        // restored afterwards.
        if (tabPlacement == 2 || tabPlacement == 4) {
            currentColor = g.getColor();
            Insets insets = this.getTabInsets(tabPlacement);
            height = this.pane.getHeight() - insets.top - insets.bottom;
            Rectangle r = this.pane.getBounds();
            int x = this.getSeparatorX(tabPlacement);
            g.setColor(this.borderColor);
            if (tabPlacement == 2) {
                g.drawLine(x, insets.top, x, height);
            } else {
                g.drawLine(r.x, insets.top, r.x, height);
            }

            g.setColor(currentColor);
        }

    }

    @Override
    protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect) {
        Rectangle tabRect = rects[tabIndex];
        int selectedIndex = this.pane.getSelectedIndex();
        boolean isSelected = selectedIndex == tabIndex;
        // Hover state comes from updateHover; the tab's own rectangle is not tested here.
        boolean hovering = this.hoverTab == tabIndex;
        Graphics2D g2d = null;
        Shape clipRect = null;
        boolean theFlag = false;
        int separatorsX = 0;
        int separatorsY = 0;
        // The selected tab is drawn bold and every other tab plain.
        Font font = isSelected ? this.boldFont : this.plainFont;
        g.setFont(font);
        if (g instanceof Graphics2D) {
            g2d = (Graphics2D)g;
            g2d.setFont(font);
            Rectangle vprect = this.controls.viewport.getViewRect();
            int vpRightX = vprect.x + vprect.width;
            // Tab is cut by the right edge of the viewport
            if (tabRect.x < vpRightX) {
                // Example: view rect x=0, width 300 gives vpRightX=300. A tab at x=250 with width
                // 120 ends at 370, so it is cut off and its separator goes at x=299.
                if (tabRect.x + tabRect.width > vpRightX) {
                    theFlag = true;
                    separatorsX = vpRightX - 1;
                    separatorsY = tabRect.y;
                }
            }

            // The old clip is saved so it can be restored after the cut tab is drawn; painting is
            // limited to the tab's rectangle meanwhile.
            if (theFlag) {
                clipRect = g2d.getClip();
                g2d.clipRect(tabRect.x, tabRect.y, tabRect.width, tabRect.height);
            }
        }

        // Border and background come first, so the label, icon and focus indicator are drawn on
        // top of them.
        this.paintTabBorder(g, tabPlacement, tabIndex, tabRect.x, tabRect.y, tabRect.width, tabRect.height, isSelected);
        this.paintTabBackground(g, tabPlacement, tabIndex, tabRect.x, tabRect.y, tabRect.width, tabRect.height, isSelected);
        String title = this.pane.getTitleAt(tabIndex);
        FontMetrics fm = g.getFontMetrics(font);
        Icon icon = this.getTabIcon(tabIndex);
        // Layout uses the same bold or plain metrics as the text, so its position matches the font
        // actually drawn.
        this.layoutLabel(tabPlacement, fm, tabIndex, title, icon, tabRect, iconRect, textRect, isSelected);
        this.paintTabText(g, tabPlacement, font, fm, tabIndex, title, textRect, isSelected);
        this.paintIcon(g, tabPlacement, tabIndex, icon, iconRect, isSelected);
        this.paintFocusIndicator(g, tabPlacement, rects, tabIndex, iconRect, textRect, isSelected);
        // A tab cut by the viewport edge gets the separator and no buttons. Only fully visible
        // tabs that are hovered or selected show buttons.
        if (theFlag) {
            this.paintTabSeparator(g, tabPlacement, tabIndex, isSelected, separatorsX, separatorsY);
            g2d.setClip(clipRect);
        } else if (hovering || isSelected) {
            int closeBtnX = tabRect.x + tabRect.width - 15 - 5;
            int closeBtnY = tabRect.y + 6;
            if (this.showCloseButton) {
                this.paintCloseButton(g2d, closeBtnX, closeBtnY, hovering);
            }

            // Both buttons start from the close button's position; paintMaximizeButton moves the
            // maximize image 15 px left when the close button is also shown.
            if (this.showDetachItem) {
                this.paintMaximizeButton(g2d, closeBtnX, closeBtnY, hovering);
            }
        }

    }

    protected void paintCloseButton(Graphics g, int xStart, int yStart, boolean hover) {
        this.paintButton(g, xStart, yStart, this.closeState, hover, this.closeButton);
    }

    protected void paintMaximizeButton(Graphics g, int xStart, int yStart, boolean hover) {
        // This matches getMaximizeButtonBounds, so the hover test and the drawn image cover the
        // same square.
        if (this.showCloseButton) {
            xStart -= 15;
        }

        this.paintButton(g, xStart, yStart, this.maximizeState, hover, this.maximizeButton);
    }

    protected void paintButton(Graphics g, int xStart, int yStart, int buttonState, boolean hover, JButton btn) {
        Image btnImage = null;
        // hover means the pointer is over the tab. The button's own state then picks the image:
        // state 0 draws the normal image, and states 1 and 2 draw the same hover image, so there
        // is no separate pressed image. On a selected tab that is not hovered the normal image is
        // always used.
        if (hover) {
            switch(buttonState) {
                case 0:
                    btnImage = btn == this.closeButton ? this.closeImage : this.maximizeImage;
                    break;
                case 1:
                case 2:
                    btnImage = btn == this.closeButton ? this.closeHoverImage : this.maximizeHoverImage;
            }
        } else {
            btnImage = btn == this.closeButton ? this.closeImage : this.maximizeImage;
        }

        // Only the image is drawn; the JButton itself is not painted, and its background is just
        // kept in line with the view.
        btn.setBackground(this.controls.view.getBackground());
        g.drawImage(btnImage, xStart, yStart, null);
    }

    private void paintTabSeparator(Graphics g, int tabPlacement, int tabIndex, boolean isSelected, int x, int y) {
        g.setColor(this.borderColor);
        // The line spans the tab's full stored height from the given y.
        g.drawLine(x, y, x, y + this.tabRects[tabIndex].height);
    }

    private void revalidateTabs() {
        // A first validate is tried. If the pane is still invalid, layout info is computed
        // directly, which requires the layout manager to be a PageTabLayout.
        if (!this.pane.isValid()) {
            this.pane.validate();
        }

        if (!this.pane.isValid()) {
            PageTabLayout layout = (PageTabLayout)this.pane.getLayout();
            layout.calculateLayoutInfo();
        }

    }

    @Override
    protected Rectangle getTabRect(int index, Rectangle rect) {
        // Converts a tab's stored view coordinates to pane coordinates: add the viewport's
        // location and subtract the scroll position. Example: tab x=400, viewport at x=20,
        // scrolled to 350 gives x=70.
        rect.width = this.tabRects[index].width;
        rect.height = this.tabRects[index].height;
        Point location = this.controls.viewport.getLocation();
        Point view = this.controls.viewport.getViewPosition();
        rect.x = this.tabRects[index].x + location.x - view.x;
        rect.y = this.tabRects[index].y + location.y - view.y;
        return rect;
    }

    public int getTabIndexAt(int x, int y) {
        this.revalidateTabs();
        int tabCount = this.pane.getTabCount();

        // Linear scan in the same view coordinates as tabRects; the first tab that contains the
        // point wins, and -1 means none.
        for(int i = 0; i < tabCount; ++i) {
            if (this.tabRects[i].contains(x, y)) {
                return i;
            }
        }

        return -1;
    }

    // Binary search for the tab closest to the given coordinate
    final int findTabIndex(int x, int y) {
        int low = 0;
        // Bounded by both the tab count and the array length, so tabRects from an older layout is
        // never indexed past its end.
        int count = Math.min(this.tabRects.length, this.pane.getTabCount());
        int high = count;
        int placement = this.pane.getTabPlacement();
        // Placement codes 1 and 3 search along x; every other placement searches along y.
        boolean useX = placement == 1 || placement == 3;
        int eval = useX ? x : y;

        while(low != high) {
            int index = (high + low) / 2;

            int minval;
            int maxval;
            if (useX) {
                minval = this.tabRects[index].x;
                maxval = minval + this.tabRects[index].width;
            } else {
                minval = this.tabRects[index].y;
                maxval = minval + this.tabRects[index].height;
            }

            // A point before the midpoint tab narrows the upper bound. When the range closes, the
            // tab before it is returned, never less than 0.
            if (eval < minval) {
                high = index;
                if (low == high) {
                    return Math.max(0, index - 1);
                }
            } else {
                if (eval < maxval) {
                    return index;
                }

                low = index;
                if (high - low <= 1) {
                    return Math.max(index + 1, count - 1);
                }
            }
        }

        return low;
    }

    boolean requestTabFocus() {
        Component tabComp = this.getFocusedComponent();
        Window parentWindow = (Window) this.pane.getTopLevelAncestor();
        // Focus is requested only while the pane's top-level window is active. A non-focusable
        // component falls back to the JComponent requestFocus(false) form, whose result is
        // returned.
        if (parentWindow != null && parentWindow.isActive()) {
            if (tabComp.isFocusable()) {
                tabComp.requestFocus();
                return true;
            }

            if (tabComp instanceof JComponent && ((JComponent)tabComp).requestFocus(false)) {
                return true;
            }
        }

        return false;
    }

    public static Component findFocusOwnerWithin(Component ancestor) {
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component focusOwner = manager.getFocusOwner();

        // Walks up from the focus owner through its parents and stops at a Window. The result is
        // the focus owner when the ancestor is on that chain, and null otherwise, including when
        // nothing has focus.
        for(Component focusComp = focusOwner; focusComp != null; focusComp = focusComp instanceof Window ? null : focusComp.getParent()) {
            if (focusComp == ancestor) {
                return focusOwner;
            }
        }

        return null;
    }

    final Vector createHtmlViews() {
        Vector htmlViews = new Vector();
        int count = this.pane.getTabCount();
        // The result has exactly one slot per tab, in tab order, with null for plain titles, which
        // is the layout TabContainerListener and getHtmlView rely on.
        if (count > 0) {
            for(int i = 0; i < count; ++i) {
                String title = this.pane.getTitleAt(i);
                if (BasicHTML.isHTMLString(title)) {
                    htmlViews.addElement(BasicHTML.createHTMLView(this.pane, title));
                } else {
                    htmlViews.addElement((Object)null);
                }
            }
        }

        return htmlViews;
    }

    /**
     * The HTML view of the tab's title, or null for a plain title.
     */
    protected View getHtmlView(int tabIndex) {
        // An index at or beyond the vector's size returns null instead of failing, so a title is
        // laid out as plain text.
        return this.htmlViews != null && tabIndex < this.htmlViews.size() ? (View)this.htmlViews.elementAt(tabIndex) : null;
    }

    public void scrollTo(int tabIndex) {
        this.controls.scrollToTab(this.pane.getTabPlacement(), tabIndex);
    }

    public Point getScrollPosition() {
        return this.controls.getTabPosition();
    }

    public Point getMaxScrollPosition() {
        return this.controls.getViewPosition();
    }

    public void resetScroll() {
        // Applies the current leading index again at the current placement, moving the view back
        // to that tab's position.
        this.controls.setLeadingTab(this.pane.getTabPlacement(), this.controls.leadingIndex);
    }

    public void setDropTarget(DropTarget dt) {
        this.controls.viewport.setDropTarget(dt);
    }

    public void scrollToSelectedTab() {
        int sel = this.pane.getSelectedIndex();
        // Nothing happens when there is no selection, when the selected index is outside the
        // current tabRects, or when that tab already leads.
        if (sel < this.tabRects.length && sel != -1 && this.controls.getLeadingIndex() != sel) {
            this.controls.setLeadingTab(this.pane.getTabPlacement(), sel);
        }

    }
}
