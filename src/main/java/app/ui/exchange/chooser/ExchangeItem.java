package app.ui.exchange.chooser;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Panel for a single exchange.
 */
class ExchangeItem extends ComponentPanel
    implements ItemListener
    {
    //
    // CONSTANTS (private)
    //

    private static final Color borderColor = new Color(0xCFCFCF);
    private static final Color selectedColor = new Color(0xEFFAFF);

    /**
     * The plain border is also 1 px, so the item keeps its size when its selection changes.
     */
    private static final Border selectedBorder = new LineBorder(borderColor);
    private static final Border plainBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    //
    // COMPONENTS (private, final
    //

    /** Original listener of dialog. */
    private final DoubleClickOkListener dialogListener;

    /**
     * Requests the focus for this item when it is clicked.
     */
    private final ItemClickListener mouseHandler;

    /** Selects the toggle when this item gains the focus. */
    private final FocusSelectListener focusHandler;

    /** One button per exchange. */
    private final JToggleButton toggle;

    //
    // FIELDS (private, final
    //

    private final String key;

    //
    // CONSTRUCTORS
    //

    public ExchangeItem(final String key,
                        final String displayName,
                        final Icon icon,
                        final DoubleClickOkListener dialogListener)
        {
        this.dialogListener = dialogListener;
        this.key = key;

        toggle = new JToggleButton(displayName, icon);
        // The action command is the display name. The exchange code is kept in key.
        toggle.setActionCommand(displayName);
        toggle.addItemListener(this);

        toggle.setContentAreaFilled(false);
        toggle.setFocusPainted(false);

        // prevent displaying the *focusable* dotted line border inside the button

        toggle.setFocusable(false);

        toggle.setIconTextGap(6);

        // if clicked on panel then focus the item

        mouseHandler = new ItemClickListener(this);
        addMouseListener(mouseHandler);

        // watch for double click on item (has same functionality as 'Ok'-button)

        addMouseListener(dialogListener);
        // Clicks on the button reach its own listeners rather than the panel's, so the
        // double-click listener is added to both.
        toggle.addMouseListener(dialogListener);

        layoutToggle();

        // The panel must accept focus, since clicking or focusing it is what selects the item.
        setFocusable(true);

        // select toggle if the panel was focused

        focusHandler = new FocusSelectListener(this);
        addFocusListener(focusHandler);

        setBackground(Color.WHITE);
        setBorder(plainBorder);
        }

    //
    // PUBLIC METHODS
    //

    @Override
    public void release()
        {
        if (canClose())
            return;

        removeMouseListener(mouseHandler);
        removeFocusListener(focusHandler);

        removeMouseListener(dialogListener);
        toggle.removeMouseListener(dialogListener);

        super.release();
        }

    //
    // PRIVATE METHODS
    //

    private void layoutToggle()
        {
        setLayout(new GridBagLayout());

        GridBagConstraints g = new GridBagConstraints();
        g.weightx = 1;

        // left-justify

        g.anchor = GridBagConstraints.WEST;
        add(toggle, g);
        }

    //
    // OVERRIDDEN (public) - ItemListener
    //

    @Override
    public void itemStateChanged(ItemEvent e)
        {
        // Reacts only to toggle events. Selection changes in the shared group update both the old
        // and the new item.
        if (!(e.getSource() instanceof JToggleButton))
            return;

        updateAppearance();
        }

    //
    // PUBLIC
    //

    public void select()
        {
        toggle.setSelected(true);
        }

    //
    // OVERRIDDEN (public)
    //

    @Override
    public void setFont(Font font)
        {
        super.setFont(font);

        // Guards calls made during superclass construction, before the toggle exists.
        if ( toggle == null )
            return;

        toggle.setFont(font);
        }

    //
    // VISUALS
    //

    private void updateAppearance()
        {
        // set border and background color

        setBorder(toggle.isSelected() ? selectedBorder : plainBorder);
        setBackground(toggle.isSelected() ? selectedColor : Color.WHITE);
        }

    public JToggleButton getToggle()
        {
        return toggle;
        }

    public String getKey()
        {
        return key;
        }
    }
