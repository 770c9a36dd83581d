/*
 * Lists every exchange key as a selectable row above an Ok/Cancel bar. Items come from
 * ExchangeDirectory keys first and then SymbolRegistry keys. All their toggles join one
 * ButtonGroup, so at most one row is selected. The button bar reports to the dialog's action
 * listener, and each item gets the dialog's double-click listener. hasSelection and getSelectedKey
 * scan the toggles, and setFont also sizes both buttons to the font.
 */
package app.ui.exchange.chooser;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.ExchangeDirectory;
import CVS.contract.SymbolRegistry;
import CVS.instruments.InstrumentUtils;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

class ExchangeList extends ComponentPanel
    {
    //
    // COMPONENTS (private final)
    //

    /** OK and Cancel button. */
    private final OkCancelPane _buttonBar;

    //
    // FIELDS (private final)
    //

    /**
     * List of items, one per exchange.
     */
    private final List _exchangeItems;

    //
    // CONSTRUCTORS (public)
    //

    public ExchangeList(final String initiallySelected,
                        final StringActionListener actionListener,
                        final DoubleClickOkListener dialogListener)
        {
        _buttonBar = new OkCancelPane(0, 5);
        _buttonBar.addListener(actionListener);

        // The items must exist before buildLayout, which places them and searches them for the
        // initially selected key.
        _exchangeItems = createItems(dialogListener);

        buildLayout(initiallySelected);

        setBackground(Color.WHITE);
        }

    //
    // PUBLIC METHOD
    //

    @Override
    public void release()
        {
        if (canClose())
            return;

        _buttonBar.release();

        // Each item removes its own listeners, and then the list is emptied.
        _exchangeItems.forEach(t -> ((ExchangeItem) t).release());
        _exchangeItems.clear();

        super.release();
        }

    //
    // PRIVATE METHOD
    //

    private List createItems(final DoubleClickOkListener dialogListener)
        {
        Enumeration e = ExchangeDirectory.getInstance().exchangeKeys();

        // all avail exchanges
        List buttons = new ArrayList();

        ButtonGroup group = new ButtonGroup();
        while (e.hasMoreElements())
            {
            String exCode = (String) e.nextElement();
            ExchangeItem button = createItem(dialogListener, exCode);

            // add to exclusive selection
            group.add(button.getToggle());

            // add to layout

            buttons.add(button);
            }

        // add buttons for additional exchanges in registry

        SymbolRegistry reg = SymbolRegistry.getInstance();
        // Registry keys are read after the directory keys, so their rows appear below.
        e = reg.getExchangeKeys();

        while (e.hasMoreElements())
            {
            String exCode = (String) e.nextElement();
            ExchangeItem button = createItem(dialogListener, exCode);

            // add to exlusive selection
            group.add(button.getToggle());

            // add to layout

            buttons.add(button);
            }

        return buttons;
        }

    private static ExchangeItem createItem(final DoubleClickOkListener dialogListener,
                                           final String key)
        {
        // TODO store only the codes for displayName

        Icon icon = InstrumentUtils.getIcon(key);
        String displayName = InstrumentUtils.getDisplayName(key);

        // The key is kept on the item for getSelectedKey; the icon and the display name are looked
        // up from it.
        return new ExchangeItem(key, displayName, icon, dialogListener);
        }

    private void buildLayout(final String initiallySelected)
        {
        // panel for buttons
        JPanel buttonsPanel = new TransparentPanel();
        buttonsPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        // add one button per row

        for (int i = 0; i < _exchangeItems.size(); i++)
            {
            // gridx 0 with the default relative gridy puts each item in column 0 below the one
            // before. Horizontal fill gives every row the same width.
            c.gridx = 0;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            ExchangeItem item = (ExchangeItem) _exchangeItems.get(i);
            buttonsPanel.add(item, c);
            }

        // layout main panel

        setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();

        // buttons panel takes the remaining space
        g.weightx = 1;
        // The list panel takes all spare width and height, which leaves the button bar at its
        // preferred height at the bottom.
        g.weighty = 1;
        g.fill = GridBagConstraints.BOTH;
        g.gridx = 0; // col 0
        // A 10 pixel gap below the list. It is reset to 0 before the bar is added, which is
        // possible because GridBagLayout copies the constraints on add.
        g.insets.bottom = 10;
        add(buttonsPanel, g);

        // Ok / Cancel below
        g.fill = GridBagConstraints.HORIZONTAL;
        g.weightx = 0;
        g.insets.bottom = 0;
        add(_buttonBar, g);

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // select button after dialog was opened (async)
        if (initiallySelected != null)
            {
            // Deferred to a later event-queue turn so that the focus request runs after the dialog
            // is shown. The item's FocusSelectListener then handles the selection. A key that
            // matches no item leaves nothing selected.
            SwingUtils.invokeLater(() ->
                _exchangeItems.stream().filter(
                    i -> Objects.equals(((ExchangeItem)i).getKey(), initiallySelected))
                    .findFirst().ifPresent(i -> ((JComponent) i).requestFocusInWindow()));
            }
        }

    //
    // OVERRIDDEN (public)
    //

    @Override
    public void setFont(final Font font)
        {
        // check if released
        if (canClose())
            return;

        // check if initialized

        if (_exchangeItems == null)
            return;

        // set font for all buttons

        _exchangeItems.forEach(t -> ((ExchangeItem) t).setFont(font));

        // set on button pane (sets fonts on buttons)

        _buttonBar.setFont(font);

        // scale control size appropriate for the font size

        final int MIN_CONTROL_WIDTH = 120;
        final int MAX_CONTROL_WIDTH = 300;

        final int MIN_CONTROL_HEIGHT = 25;
        final int MAX_CONTROL_HEIGHT = 55;

        int fs = this.getFont().getSize();

        // The button width is scaled by linearScale from the font size against the bounds 120 and
        // 300, and the height against 25 and 55.
        int controlWidth = (int)SwingUtils2.linearScale(
                MIN_CONTROL_WIDTH, MAX_CONTROL_WIDTH, fs);

        int controlHeight = (int)SwingUtils2.linearScale(
                MIN_CONTROL_HEIGHT, MAX_CONTROL_HEIGHT, fs);

        // scale controls!

        _buttonBar.setControlSize("Ok", controlWidth, controlHeight);
        // Both buttons get the same size.
        _buttonBar.setControlSize("Cancel", controlWidth, controlHeight);

        super.setFont(font);
        }

    //
    // PUBLIC METHODS
    //

    public boolean hasSelection()
        {
        return _exchangeItems.stream().anyMatch(
            i -> ((ExchangeItem) i).getToggle().isSelected());
        }

    public String getSelectedKey()
        {
        // The key of the first selected toggle, or null when none is selected; the ButtonGroup
        // allows at most one.
        return (String) _exchangeItems.stream().filter(
            i -> ((ExchangeItem) i).getToggle().isSelected())
            .findFirst().map(i -> ((ExchangeItem) i).getKey()).orElse(null);
        }
    }
