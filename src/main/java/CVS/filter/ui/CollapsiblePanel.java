/*
 * Hosts a checkable value list for one filter model in a card layout with three cards: a collapsed
 * card holding only an expand button, an expanded card with the scrolling list above a collapse
 * button, and a one-pixel placeholder. The buttons fire their command strings back into
 * actionPerformed, which switches the card, repacks the enclosing popup menu and reports the field
 * name and new state to an optional expansion listener. Settled selection changes in the list are
 * forwarded to the Updatable passed in.
 */
package CVS.filter.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.TransparentPanel;
import CVS.G.f.b.b.menu.ToolbarButton;
import CVS.IconLoader;
import ui.table.header.TableStyles;
import CVS.table.filter.header.FilterModel;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;
import app.filter.list.CheckableListModel;
import app.filter.list.FilterList;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CollapsiblePanel extends ComponentPanel implements StringActionListener, Refreshable, ListSelectionListener {

    private final CardLayout cardLayout;

    private final FilterList list;

    private final ToolbarButton expandButton, collapseButton;

    private final JPanel collapsedPanel, expandedPanel;

    private final ComponentPanel defaultPanel;

    private final FilterModel source;

    private final Updatable listener;

    /**
     * Name of the shown card; getPreferredSize reads it, so it must be "collapsed", "expanded" or
     * "default" for the card-based sizes to apply.
     */
    private String state;

    private ExpansionListener expansionListener;

    public CollapsiblePanel(FilterModel source, Updatable listener) {
        this.source = source;
        this.listener = listener;

        cardLayout = new CardLayout();

        list = new FilterList(source);
        list.addListSelectionListener(this);
        // The list model starts from the field, all possible values and the values already
        // selected in the filter model.
        CheckableListModel checkableListModel = new CheckableListModel(
                source.getField(),
                source.getPossibleValues(),
                source.getSelectedValues()
        );

        checkableListModel.populate();
        list.setModel(checkableListModel);

        Font f = getFont();
        list.setFont(f);

        // Scale the icon size with the font size:
        int size = (int)SwingUtils2.linearScale(8.0, 20.0, getFont().getSize());
        // Each button's command string equals the card name it shows, so actionPerformed can pass
        // the command straight to the card layout.
        expandButton = new ToolbarButton("expanded");
        ImageIcon icon = IconLoader.loadIconScaled("Net Change Down", size);
        // Both arrow icons are tinted to the same dark grey.
        Color c = new Color(0x2a2a2a);
        ImageIcon newIcon = ImageTools.colorizeIcon(icon, c);
        expandButton.setIcon(newIcon);

        collapseButton = new ToolbarButton("collapsed");
        ImageIcon icon2 = ImageTools.colorizeIcon(IconLoader.loadIconScaled("Net Change Up", size), c);
        collapseButton.setIcon(icon2);
 
        // The collapsed state always is set by default:
        state = "collapsed";

        collapsedPanel = buildCollapsedPanel();
        expandedPanel = buildExpandedPanel();

        // The default card is a one pixel high placeholder.
        defaultPanel = new ComponentPanel();
        defaultPanel.setBackground(Color.WHITE);
        defaultPanel.setPreferredSize(new Dimension(0, 1));
        defaultPanel.setMinimumSize(new Dimension(0, 1));

        // addCards installs the card layout, which initially shows the first card added, the
        // collapsed one, matching the initial state.
        addCards();
        expandButton.addFireListener(this);
        collapseButton.addFireListener(this);
        int pixels = (int)SwingUtils2.linearScale(13.0, 27.0, getFont().getSize());
        expandButton.setPreferredSize(new Dimension(0, pixels));
        collapseButton.setPreferredSize(new Dimension(0, pixels));
        expandButton.setPreferredSize( TableStyles.getLargeIconSize(getFont()) );
        collapseButton.setPreferredSize( TableStyles.getLargeIconSize(getFont()) );
    }

    @Override
    public void destroy() {
        // Returns without releasing anything when canClose() is true; otherwise the list and both
        // buttons are disposed before the parent teardown.
        if (canClose()) {
            return;
        }
        list.dispose();
        expandButton.dispose();
        collapseButton.dispose();
        super.destroy();
    }

    private void addCards() {
        setLayout(cardLayout);

        // These card names must match the commands and state strings used by actionPerformed,
        // setState and getPreferredSize.
        add(collapsedPanel, "collapsed");
        add(expandedPanel, "expanded");
        add(defaultPanel, "default");
    }

    private JPanel buildExpandedPanel() {
        JScrollPane scroller = new JScrollPane(list);
        JPanel p = new TransparentPanel();
        p.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        // The list takes all extra space with a 4-pixel gap below it; the button row below keeps
        // its height and only stretches across.
        gc.insets = new Insets(0, 0, 4, 0);
        p.add(scroller, gc);
        gc.weighty = 0.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets.bottom = 0;
        p.add(collapseButton, gc);
        return p;
    }

    private JPanel buildCollapsedPanel() {
        JPanel p = new TransparentPanel();
        p.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        p.add(expandButton, gc);
        return p;
    }

    @Override
    public void actionPerformed( String command ) {
        if( Objects.equals(command, "expanded") ) {
            state = command;
            // The card is switched before packing, so the popup is resized to the newly shown
            // card's preferred size.
            cardLayout.show(this, command);
            
            // Resize the popup to the new card...
            Container p = SwingUtilities.getAncestorOfClass(JPopupMenu.class, this);
            JPopupMenu menu = (JPopupMenu)p;
            menu.pack();
            
            // The listener gets true only for the expanded card; each branch reports its own
            // state.
            if( null != expansionListener ) {
                expansionListener.onExpansionChanged(
                        source.getField().getName(), 
                        Objects.equals(state, "expanded")
                );
            }
            return;
        }

        if( Objects.equals(command, "collapsed") ) {
            state = command;
            cardLayout.show(this, command);
            
            Container p = SwingUtilities.getAncestorOfClass(JPopupMenu.class, this);
            JPopupMenu menu = (JPopupMenu)p;
            menu.pack();
            if( null != expansionListener ) {
                expansionListener.onExpansionChanged(
                        source.getField().getName(), 
                        Objects.equals(state, "expanded")
                );
            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // A CardLayout alone would report the largest card's size, so returning the shown card's
        // size lets the popup shrink when collapsed; an unknown state falls back to the layout.
        switch( state ) {
            case "collapsed": return collapsedPanel.getPreferredSize();
            case "expanded": return expandedPanel.getPreferredSize();
            case "default": return defaultPanel.getPreferredSize();
        }
        return super.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        // Minimum equals preferred, so a layout cannot squeeze the panel below the current card's
        // size.
        return getPreferredSize();
    }


    @Override
    public Font getFont() {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (f == null) {
            return super.getFont();
        }
        return f;
    }

    @Override
    /**
     * A Refreshable. Clears the checked values of the list.
     */
    public void refresh() { list.clearChecks(); }

    /**
     * Unlike actionPerformed, this skips the repack when no popup encloses the panel and does not
     * notify the expansion listener; the state should be one of the three card names.
     */
    public void setState(String state) { 
        this.state = state;
        cardLayout.show(this, this.state);
        Container p = SwingUtilities.getAncestorOfClass(JPopupMenu.class, this);
        if( null == p ) {
            return;
        }
        JPopupMenu menu = (JPopupMenu)p;
        menu.pack();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Only listen to changes when it is not adjusting..
        if( e.getValueIsAdjusting() ) {
            return;
        }
        // The Updatable given to the constructor is refreshed once per settled selection change.
        listener.refresh();
    }

    public void setExpansionListener(ExpansionListener expansionListener) {
        this.expansionListener = expansionListener;
    }
}
