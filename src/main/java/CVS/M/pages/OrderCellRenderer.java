package CVS.M.pages;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.r.order.AccountSettings;
import CVS.r.order.MultiLegOrder;
import CVS.order.ConnectionState;
import CVS.order.EventType;
import CVS.order.Side;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEntryAPI;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.TradingSession;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Renders order details.
 */
public class OrderCellRenderer extends DefaultListCellRenderer {

    // The main panel responsible for rendering
    private JPanel root;
    private JCheckBox checkBox;
    private JLabel iconLabel;
    private ImageIcon icon = null;
    private JPanel iconPanel;
    private Dimension iconSize;
    private JLabel indexLabel;
    private JLabel titleLabel;
    private JPanel eastPanel;
    private JPanel westPanel;
    private JLabel detailLabel;

    // The font used for cell text
    private Font cellFont;

    // Colors
    private Color foreground;
    private Color selectionForeground;
    private Color background;
    private Color selectionBackground;

    // Stripe color
    private final Color stripeColor = new Color(235, 235, 235);

    // The owning list
    final ItemList settings;

    /**
     * The renderer is shared by every row of the owning list. Each call to
     * getListCellRendererComponent rewrites the same components, so every per-row setting must be
     * reset on each call.
     */
    public OrderCellRenderer(ItemList settings) {
        super();
        Objects.requireNonNull(settings);
        this.settings = settings;

        // Initialize all the components
        root = new JPanel();
        iconPanel = new JPanel();
        iconLabel = new JLabel();
        checkBox = new JCheckBox();
        detailLabel = new JLabel();
        indexLabel = new JLabel();
        westPanel = new JPanel();
        titleLabel = new JLabel();
        eastPanel = new JPanel();

        // Layout the items (always)

        // Composite to handle labels and border padding
        root.setLayout(new BorderLayout());

        // Fixed size icon container
        iconSize = new Dimension(34, 18);
        // The icon column keeps 34 x 18 px whatever it holds, so titles and details line up across
        // rows with and without icons or checkboxes.
        iconPanel.setPreferredSize(iconSize);
        iconPanel.setMinimumSize(iconSize);
        iconPanel.setMaximumSize(iconSize);

        // Adds padding to the right of the titleLabel
        eastPanel.setLayout(new BorderLayout());
        eastPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        eastPanel.add(titleLabel, BorderLayout.CENTER);

        // Index, icon and title, left to right
        westPanel.setLayout(new BorderLayout());
        westPanel.add(indexLabel, BorderLayout.WEST);
        westPanel.add(iconPanel, BorderLayout.CENTER);
        westPanel.add(eastPanel, BorderLayout.EAST);

        // Add our 2 composites for our active layout
        root.add(westPanel, BorderLayout.WEST);
        root.add(detailLabel, BorderLayout.CENTER);

        // Setup defaults
        checkBox.setOpaque(false);
        // The checkbox is not added to any panel here. It only appears once layoutIcon(true)
        // places it in iconPanel.
        iconLabel.setIcon(null);
        iconLabel.setText(null);
        iconLabel.setIconTextGap(0);
        indexLabel.setText(null);
        detailLabel.setOpaque(false);
    }

    /**
     * This is our underlying data change handler.
     *
     * @param list The JList associated with this cell
     * @param value The specific cell value
     * @param index The item index of the cell
     * @param isSelected Whether the cell is selected
     * @param cellHasFocus Whether the cell has the 'focus'
     * @return Component The component to return and draw
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // Get the colors
        foreground = list.getForeground();
        // These are read from the list on every call, so a change to the list's colors shows on
        // the next repaint.
        selectionForeground = list.getSelectionForeground();
        background = list.getBackground();
        selectionBackground = list.getSelectionBackground();

        //------------------------------------------------------------------
        // Factor the cell stripping
        //------------------------------------------------------------------
        // Prepare the even/odd colors
        if (index % 2 == 0) {
            // Even rows are white with a line border a shade darker than the stripe. Odd rows use
            // the stripe color with no line. Both keep 3 px of empty space above and below.
            background = Color.white;
            root.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(stripeColor.darker()), BorderFactory.createEmptyBorder(3, 0, 3, 0)));
        } else {
            background = stripeColor;
            root.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
        }

        // Reset everything
        icon = null;
        // The icon field must be cleared before the type checks below, because layoutIcon reads it
        // to decide between icon and padding.
        iconLabel.setIcon(icon);
        indexLabel.setFont(cellFont);
        indexLabel.setText(null);
        detailLabel.setText(null);
        checkBox.setSelected(false);
        checkBox.setVisible(false);

        // Ensure that nothing is in the panel (never new'ed)
        iconPanel.removeAll();
        // layoutIcon only ever adds to iconPanel. Without this removeAll, components from earlier
        // rows would pile up in the shared panel.
        iconPanel.setLayout(new BorderLayout());

        //------------------------------------------------------------------
        // Use the data
        //------------------------------------------------------------------
        // Cast up to our object
        ListItem row = (ListItem) value;

        // Extract the object
        PositionWrapper message = row.getFile();
        int itemNumber = row.getIndex();

        // value must be a non-null ListItem, or the cast or getFile call above throws. With no
        // file the root panel is hidden but still returned and colored below.
        if (message == null) {
            // Null data hides the cell content
            root.setVisible(false);
        } else {

            //------------------------------------------------------------------
            // The ListItem object is non-null so interrogate it
            //------------------------------------------------------------------
            // Ensure visible
            root.setVisible(true);

            // Factor the font for main display
            Font level1 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            // The title and index use the bold default font. The detail text uses the KeyHandler
            // font, as setFont also applies.
            Font level2 = OrderEntrySettings.getInstance().getFont();

            indexLabel.setFont(level1);
            indexLabel.setHorizontalTextPosition(SwingConstants.CENTER);
            indexLabel.setHorizontalAlignment(SwingConstants.CENTER);
            titleLabel.setFont(level1);
            titleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
            titleLabel.setHorizontalAlignment(SwingConstants.CENTER);

            // Ask the PositionWrapper object for the summary title for the ListCell
            titleLabel.setText(message.getTitle());

            // Ask the PositionWrapper object for the detail content for the ListCell
            detailLabel.setFont(level2);
            // Title and detail text are refreshed on every call, so no text from an earlier row
            // survives here.
            detailLabel.setText(message.getText());

            // If this item requires an index, setup the label accordingly
            if (itemNumber > -1) {
                // The label is sized for the number derived from the item index,
                // but shows the item number itself
                StringBuilder sb = new StringBuilder();
                // For a list of 10 rows, index 2 and item number 5, the width is measured for "12"
                // while "5" is shown. A negative item number leaves the index label empty.
                sb.append("").append(itemNumber + ((list.getModel().getSize() - index) - 1));
                String displayLabel = sb.toString();
                int width = indexLabel.getFontMetrics(level1).stringWidth(displayLabel);
                Dimension labelSize = new Dimension(width + 5, 15);
                indexLabel.setPreferredSize(labelSize);
                indexLabel.setMinimumSize(labelSize);
                indexLabel.setMaximumSize(labelSize);
                indexLabel.setText(String.valueOf(itemNumber));
            }

            // Pick an icon from the message type and its user object. Some of these
            // icons are laid out again when the checkbox state is factored below.
            EventType type = message.getState();
            // The user object may be null or of any type. Each branch below checks its type before
            // casting.
            Object userObject = message.getPayload();

            // Any failure while choosing an icon is swallowed, so the row still renders its title
            // and detail text.
            try {
                if ((EventType.ORDER_PLACED == type) || (EventType.ORDER_REPLACED == type) || (EventType.ORDER_SUSPENDED == type)) {
                    // Place an order icon, assuming that an order is present
                    if (userObject != null) {
                        // At most one of t and l is set, depending on whether the user object is
                        // the order itself or placement/replacement info.
                        CVSOrder t = null;
                        MultiLegOrder l = null;

                        if (userObject instanceof CVSOrder) {
                            t = (CVSOrder) userObject;
                        } else if (userObject instanceof OrderPlacedInfo) {
                            OrderPlacedInfo opi = (OrderPlacedInfo) userObject;
                            l = opi.getTicket();
                        } else if (userObject instanceof OrderReplacedInfo) {
                            OrderReplacedInfo opi = (OrderReplacedInfo) userObject;
                            l = opi.getNewOrderTicket();
                        }

                        Side side = null;

                        if (l != null) {
                            side = l.getSide();
                        }

                        if (t != null) {
                            side = t.getSide();
                        }

                        // If no side is known, no icon is loaded and nothing is added to
                        // iconPanel.
                        if (Side.BUY == side) {
                            icon = IconLoader.loadIcon("oe buy order");
                        } else if (Side.SELL == side) {
                            icon = IconLoader.loadIcon("oe sell order");
                        }

                        if (icon != null) {
                            iconLabel.setIcon(icon);
                            layoutIcon(false);
                        }
                    }
                } else if ((EventType.ORDER_REJECTED == type) || (EventType.UNSOLICITED_CANCEL == type) || (EventType.CANCEL_ORDER_REJECT == type) || (EventType.ORDER_OPPOSITE_DECLINED == type)) {
                    // Rejected or cancelled, show a warning icon
                    icon = IconLoader.loadIcon("Warning");
                    if (icon != null) {
                        iconLabel.setIcon(icon);
                        layoutIcon(false);
                    }
                } else if ((EventType.PARTIAL_FILL == type) || (EventType.NEW_FILL == type) || (EventType.BUSTED_FILL == type)) {
                    // Place a fill icon
                    Object order = null;

                    // Cast up to the FilledOrder object, assuming that one is present
                    if (userObject != null && userObject instanceof FilledOrder) {
                        // BUSTED_FILL rows get the same buy or sell position icon as new and
                        // partial fills.
                        FilledOrder f = (FilledOrder) userObject;

                        if (Side.BUY == f.getSide()) {
                            icon = IconLoader.loadIcon("oe buy position");
                        } else if (Side.SELL == f.getSide()) {
                            icon = IconLoader.loadIcon("oe sell position");
                        }

                        if (icon != null) {
                            iconLabel.setIcon(icon);
                            layoutIcon(false);
                        }
                    }
                } else if ((EventType.SYSTEM == type) || (EventType.ACCOUNT == type)) {
                    // Place the info icon
                    icon = IconLoader.loadIcon("Info");
                    if (icon != null) {
                        iconLabel.setIcon(icon);
                        layoutIcon(false);
                    }
                } else if (EventType.ERROR == type) {
                    // Place the error icon
                    icon = IconLoader.loadIcon("Error");
                    if (icon != null) {
                        iconLabel.setIcon(icon);
                        layoutIcon(false);
                    }
                }
            } catch (Throwable ignored) {
            }

            //------------------------------------------------------------------
            // Additional checkBox management
            //------------------------------------------------------------------
            // Layout the checkbox if necessary
            try {
                // Checkboxes are only considered for interactive lists and for messages with an
                // account.
                if (settings.interactive) {
                    AccountSettings account = message.getSource();

                    if (account != null) {
                        // Must incorporate the boolean state from the listItem object, NOT
                        // from the checkBox component state
                        checkBox.setSelected(row.isSelected());

                        // These are the cases that we might display a checkbox
                        if ((EventType.PARTIAL_FILL == message.getState()) || (EventType.NEW_FILL == message.getState())) {

                            // Only new and partial fills may get a checkbox. Busted fills never
                            // do.
                            FilledOrder lastEvent = null;

                            // Cast up to the FilledOrder object, assuming that one is present
                            if (userObject != null && userObject instanceof FilledOrder) {
                                lastEvent = (FilledOrder) userObject;
                            }

                            // Is the entire trading process allowed at this time
                            boolean allowed = lastEvent != null && OrderEntrySettings.getInstance().isOrderAllowed(account);

                            // If orders are not allowed, or the fill object is missing, the
                            // checkbox stays hidden as set in the reset above.
                            if (allowed) {
                                // First, defensively access the OrderEntryAPI
                                OrderEntryAPI api = OrderEntryAPI.getInstance();
                                // A missing API or book state counts as DISCONNECTED, so no
                                // checkbox is shown.
                                TradingSession sessionState = null;

                                // So that we can access our trading session state
                                if (api != null) {
                                    sessionState = api.getBookState(account);
                                }

                                // Prepare data from the objects
                                ConnectionState sessionConnectionState = (sessionState != null) ? sessionState.getConnectionState() : ConnectionState.DISCONNECTED;

                                // This is the case we want
                                if ((account != null) && (ConnectionState.CONNECTED == sessionConnectionState)) {
                                    // We need to use a checkbox
                                    checkBox.setVisible(true);
                                    // The icon is laid out a second time here with the checkbox
                                    // beside it, into the same panel as the earlier icon-only
                                    // layout.
                                    layoutIcon(true);
                                } else {
                                    // No checkbox
                                    checkBox.setVisible(false);
                                    layoutIcon(false);
                                }

                                // If this item should not be selectable,
                                // override the checkbox selection and hide it
                                if (!row.isPartiallyFillable()) {
                                    // This check runs after the connection check, so a row that is
                                    // not partially fillable never shows a checkbox even when
                                    // connected.
                                    checkBox.setSelected(false);
                                    checkBox.setVisible(false);
                                    layoutIcon(false);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        //------------------------------------------------------------------
        // Color management
        //------------------------------------------------------------------

        // We need to use the selection colors rather than the underlying colors if the cell is selected
        if (isSelected) {
            // Set the selected foreground and background colors
            root.setBackground(selectionBackground);
            // Selection colors replace the stripe colors entirely for selected rows.
            root.setForeground(selectionForeground);
            detailLabel.setBackground(selectionBackground);
            detailLabel.setForeground(selectionForeground);
            iconPanel.setBackground(selectionBackground);
            iconPanel.setForeground(selectionForeground);
            westPanel.setBackground(selectionBackground);
            westPanel.setForeground(selectionForeground);
            eastPanel.setBackground(selectionBackground);
            eastPanel.setForeground(selectionForeground);
        } else {
            // Set the ordinary foreground and background colors
            root.setBackground(background);
            root.setForeground(foreground);
            detailLabel.setBackground(background);
            detailLabel.setForeground(foreground);
            iconPanel.setBackground(background);
            iconPanel.setForeground(foreground);
            westPanel.setBackground(background);
            westPanel.setForeground(foreground);
            eastPanel.setBackground(background);
            eastPanel.setForeground(foreground);
        }

        // The same root panel is returned for every row. Swing paints it and then reuses it.
        return root;
    }

    /**
     * Lays out the icon and, if requested, the checkbox in the icon panel.
     */
    private void layoutIcon(boolean hasCheckbox) {

        // Expects iconPanel to have a BorderLayout and to have been cleared earlier in this
        // render.
        if (hasCheckbox) {
            // The iconLabel already holds the current icon at this point.

            if (icon != null) {
                // Place the checkbox beside the icon
                iconPanel.add(checkBox, BorderLayout.WEST);
                iconPanel.add(iconLabel, BorderLayout.EAST);
            } else {
                // There is no icon.  We must make manual space
                Dimension padding = new Dimension((iconSize.width - 16) / 2, iconSize.height);
                // With no icon, the checkbox is pushed right by (34 - 16) / 2 = 9 px.
                iconPanel.add(Box.createRigidArea(padding), BorderLayout.WEST);
                iconPanel.add(checkBox, BorderLayout.CENTER);
            }
        } else {
            // Just center the icon
            if (icon != null) {
                // A 16 px wide icon gets (34 - 16) / 2 = 9 px of padding on its left, centering it
                // in the 34 px column.
                Dimension rawPadding = new Dimension((iconSize.width - icon.getIconWidth()) / 2, iconSize.height);
                iconPanel.add(Box.createRigidArea(rawPadding), BorderLayout.WEST);
                iconPanel.add(iconLabel, BorderLayout.CENTER);
            }
        }


    }

    /**
     * Yes always for this renderer.
     *
     * @return boolean Always true
     */
    @Override
    public boolean isOpaque() {
        // Always opaque, so Swing paints the cell background instead of showing the list through
        // it.
        return true;
    }

    /**
     * Sets the font by caching it and updates the detail label font.
     */
    @Override
    public void setFont(Font font) {
        // The cached font is used to reset the index label on each render. It stays null until
        // this method runs.
        super.setFont(font);

        // Cache the font for later
        this.cellFont = font;

        // Update the data pane
        if (detailLabel != null) {
            // Update the font
            Font level2 = OrderEntrySettings.getInstance().getFont();
            // setFont can run from the superclass constructor before detailLabel is assigned,
            // hence the null check. The detail label takes the KeyHandler font, not the argument.
            detailLabel.setFont(level2);
        }
    }

}
