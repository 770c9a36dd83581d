package CVS.chart.overlay;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.chart.ui.FormRowFactory;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.IntPair;
import CVS.collections.ObjectList;
import CVS.order.OrderType;
import CVS.order.Side;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Exit contingency with an order type, a gap in ticks and an activation step. The delta is placed
 * like the MIT variant: a BUY sits gap below the reference and a SELL gap above.
 */
class TimedExitContingency extends LinkedOverlay implements Labelled
{
    /**
     * This value must be one of the items added in buildPanel for the initial selection to match
     * an entry.
     */
    private static final OrderType DEFAULT_ORDER_TYPE = OrderType.LIMIT;

    private JLabel orderTypeLabel;

    private TextComboBox orderTypeBox;

    private JLabel gapLabel;

    private IntegerEditor gapField;

    private JLabel ticksLabel;

    private JLabel activationLabel;

    private IntegerEditor activationField;

    private ComponentPanel panel;

    private boolean group;

    /**
     * super runs even for a null overlay. setUp is then skipped, so every field and the panel stay
     * null.
     */
    public TimedExitContingency(final Overlay overlay, final GridDescriptor context)
    {
        super(overlay, context);

        // guard against null parameters
        if (overlay == null)
        {
            return;
        }

        // claim the common resources and assets
        setUp(overlay);
    }

    /**
     * The panel is built first so the editors exist before binding and updating can reach them.
     */
    private void setUp(final Overlay overlay)
    {
        addChild(createChild());

        // set the position for this overlay
        setPosition(defaultPosition());

        // build the panel
        buildPanel();

        // connect my contextual accessors and mutators
        bindTo(overlay);

        // update the co & and any custom fields
        updateFrom(overlay);

        // configure the state of this overlay with its parent's state
        setGroup(overlay.isActive());
    }

    @Override
    public void release()
    {
        // guard against recurrent destruction
        if (isReleased2())
        {
            return;
        }

        // The combo box is disposed, the editors are destroyed, then the panel that holds them,
        // and the base release runs last.
        orderTypeBox.dispose();

        gapField.destroy();

        activationField.destroy();

        panel.destroy();

        // release the common resources and assets
        super.release();
    }

    @Override
    public ComponentPanel createComponent()
    {
        return panel;
    }

    public ComponentPanel buildPanel()
    {
        // create the form row factory
        FormRowFactory factory = new FormRowFactory();

        panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // create the order type field
        orderTypeLabel = new JLabel("Order type");
        // getOrderType casts the selection to OrderType, so only OrderType items may be added to
        // this box.
        orderTypeBox   = new TextComboBox("");
        orderTypeBox.addItem(OrderType.LIMIT);
        orderTypeBox.addItem(OrderType.MKT);
        orderTypeBox.addItem(OrderType.STOP);
        orderTypeBox.setSelectedItem(DEFAULT_ORDER_TYPE);

        ComponentPanel orderTypeRow = factory.buildFieldRow(orderTypeLabel, orderTypeBox);

        // add the rows to the panel
        panel.add(orderTypeRow);

        // create the gap field and unit
        gapLabel = new JLabel("Gap");
        gapField = new IntegerEditor("", 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
        ticksLabel = new JLabel("ticks");

        ComponentPanel gapRow = factory.buildUnitRow(gapLabel, gapField, ticksLabel);

        // add the rows to the panel
        panel.add(gapRow);

        // create the activation field
        activationLabel = new JLabel("Activation step");
        activationField = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);

        ComponentPanel activationRow = factory.buildFieldRow(activationLabel, activationField);

        // add the rows to the panel
        panel.add(activationRow);

        // return the panel to the caller
        return panel;
    }

    /**
     * Every label and editor built in buildPanel is toggled here. A new field needs a line here
     * too, or it stays enabled.
     */
    @Override
    public void setVisible(final boolean flag)
    {
        orderTypeLabel.setEnabled(flag);
        orderTypeBox.setEnabled(flag);
        gapLabel.setEnabled(flag);
        gapField.setEnabled(flag);

        ticksLabel.setEnabled(flag);

        activationLabel.setEnabled(flag);
        activationField.setEnabled(flag);
    }

    @Override
    public boolean isGroup()
    {
        return group;
    }

    /**
     * The flag is cached here and forwarded to the base class. isGroup reads only the cache.
     */
    @Override
    public void setGroup(final boolean enabled)
    {
        group = enabled;

        setEnabled3(enabled);
    }

    /**
     * Side and quantity are read live from the container's content, which must be an OrderItem or
     * the cast throws.
     */
    public Side getSide()
    {
        return ((OrderItem)getChildren().first()).getSide();
    }

    public int getQty()
    {
        return ((OrderItem)getChildren().first()).getQuantity();
    }

    public void setOrderType(final OrderType t)
    {
        orderTypeBox.setSelectedItem(t);
    }

    /**
     * The cast holds because buildPanel adds only OrderType values.
     */
    public OrderType getOrderType()
    {
        return (OrderType)orderTypeBox.getSelectedItem();
    }

    public void setGap(final int i)
    {
        gapField.setValue(i);
    }

    public int getGap()
    {
        return gapField.getValue();
    }

    public void setActivationStep(final int i)
    {
        activationField.setValue(i);
    }

    /**
     * The index is the activation step from the editor, not the overlay's position.
     */
    @Override
    public int getIndex()
    {
        return activationField.getValue();
    }

    /**
     * comp must be a TimedExitContingency or the cast throws. The fields are set after updateFrom,
     * so the copied order type, gap and activation step replace anything it wrote.
     */
    @Override
    public void copyFrom(final CompositeOverlay comp)
    {
        // copy of parent's properties
        super.copyFrom(comp);

        // cast the argument
        TimedExitContingency other = (TimedExitContingency)comp;

        // get the overlay parent
        Overlay overlay = other.getSource();

        // connect my contextual accessors and mutators
        bindTo(overlay);

        // update the co & and any custom fields
        updateFrom(overlay);

        // configure the state of this overlay with its parent's state
        setGroup(isGroup());

        // set the fields
        setOrderType(other.getOrderType());
        setGap(other.getGap());
        setActivationStep(other.getIndex());
        // The earlier setGroup(isGroup()) re-applies this instance's own flag. This call adopts
        // the other's.
        setGroup(other.isGroup());
    }

    /**
     * Inverse of adjustTo. Example: BUY, reference 5, gap 3 gives delta 2. SELL gives 8.
     */
    @Override
    public void moveTo(final IntPair p)
    {
        // update the contextual reference point
        setAnchor(p);

        // get the delta values
        int delta = p.getSecond();

        // the new delta value
        int d;

        // is this a buy contingency ?
        if (getSide() == Side.BUY)
        {
            // offset the buy contingency by the gap
            d = delta - getGap();
        }
        else
        {
            // offset the sell contingency by the gap
            d = delta + getGap();
        }

        // update the contingency's delta
        setY(d);
    }

    /**
     * Example: BUY, p delta 5, current 2 gives gap 3. SELL, p 5, current 8 also gives gap 3.
     */
    @Override
    public void adjustTo(final IntPair p)
    {
        // update the contextual reference point
        setAnchor(p);

        // the new gap
        int gap = 0;

        // cache the current values
        int current = getPoint().getSecond();
        int value   = p.getSecond();

        // is this a buy contingency ?
        if (getSide() == Side.BUY)
        {
            gap = value - current;
        }
        else
        {
            gap = current - value;
        }

        // update the gap
        setGap(gap);
    }

    @Override
    public String toString()
    {
        // build the string buffer
        StringBuffer buffer = new StringBuffer();

        // start the description
        buffer.append("timedExitContingency[");

        // append the side of the contingency
        buffer.append("side=" + getSide() + ", ");

        // append the qty of the contingency
        buffer.append("qty=" + getQty() + ", ");

        // append the order type of the contingency
        buffer.append("orderType=" + getOrderType() + ", ");

        // append the gap of the contingency
        buffer.append("gap=" + getGap() + ", ");

        // append the activation step of the contingency
        buffer.append("activationStep=" + getIndex() + ", ");

        // append the type of the parent overlay
        buffer.append("ownerType=" + describeSource() + ", ");

        // append the serial id of the parent
        buffer.append("ownerId=" + getSourceSerial() + ", ");

        // append the step of the parent
        buffer.append("ownerStep=" + getX() + ", ");

        // append the serial id of the contingency
        buffer.append("id=" + getSerial() + ", ");

        // append the x co & of the contingency
        buffer.append("step=" + getPoint().getFirst() + ", ");

        // append the delta value of the contingency
        buffer.append("delta=" + getPoint().getSecond() + ", ");

        // append the enabled flag
        buffer.append("enabled=" + isEnabled() + ", ");

        // append the group flag
        buffer.append("group=" + Boolean.toString(isGroup()));

        // close the description
        buffer.append("]");

        // return the string representation
        return buffer.toString();
    }

    @Override
    public String describe()
    {
        // build the string buffer
        StringBuffer buffer = new StringBuffer();

        // contingency serial
        buffer.append("#" + getSerial() + " ");

        // type description
        buffer.append("TIMED EXIT CONTINGENCY ");

        // position of the contingency
        buffer.append("(" + getPoint().getFirst() + ", " + getPoint().getSecond() + ")");

        // new line
        buffer.append("\n");

        // side and quantity
        buffer.append(getSide() + " " + getQty());

        // new line
        buffer.append("\n");

        // order type
        buffer.append("Order type " + getOrderType());

        // new line
        buffer.append("\n");

        // amount of ticks
        buffer.append("Gap " + getGap());

        // new line
        buffer.append("\n");

        // activation step
        buffer.append("Activation step " + getIndex());

        // new line
        buffer.append("\n");

        // parent's description
        buffer.append("Owner " + describeSource() + " (ID " + getSourceSerial() + " Step " + getX() + ")");

        // new line
        buffer.append("\n");

        // group flag
        buffer.append("Group " + Boolean.toString(isGroup()));

        // return the description to the caller
        return buffer.toString();
    }

    @Override
    public CVS.contingency.OrderType getStyle()
    {
        return CVS.contingency.OrderType.TIMED_EXIT;
    }

    /**
     * Only reports. Nothing is corrected here. A valid activation step lies in [step, columns -
     * 1]. Example: step 10 with 50 columns allows 10..49, where 9 is too early and 50 is too late.
     */
    @Override
    public ObjectList createTooltip()
    {
        ObjectList result = new ObjectList();

        int x   = getPoint().getFirst();
        int cols = getContext().getColumnCount();
        int idx  = getIndex();

        String noMessage = "";
        String tooEarlyMessage = "Activation step for Timed Exit contingency has to be\nbigger than or equal with it's step (" + x + ").\nPlease modify activation step's value.";
        String tooLateMessage = "Activation step for Timed Exit contingency has to be\nless than or equal with the number of the steps in the grid (" + (cols - 1) + ").\nPlease modify activation step's value.";

        // The too-early check comes first, so its message wins when both limits are broken.
        if (idx < x)
        {
            result.add(tooEarlyMessage);
        }
        else if (idx >= cols)
        {
            result.add(tooLateMessage);
        }
        else
        {
            result.add(noMessage);
        }

        // return the display message to the caller
        return result;
    }

    /**
     * When the delta leaves the grid, this rewrites the gap and moves the contingency as a side
     * effect. Returns one message, empty when in range.
     */
    @Override
    public ObjectList createLabel()
    {
        ObjectList result = new ObjectList();

        String noMessage = "";
        String outOfRangeMessage = "The Timed Exit contingency you are going to place will be out of grid's range.\nGap will be corrected automatically.";

        int rows = getContext().getRowCount();

        // Example: 21 rows give a delta range of -10..10.
        int min  = -(rows >> 1);
        int max  = (rows >> 1);
        int x    = getPoint().getSecond();

        // my side
        Side side = getSide();

        // parent's position
        int src = getSource().getPoint().getSecond();

        boolean outOfRange = false;

        int corr = 0;

        // With the reference delta equal to src, the corrected gap lands the delta on the edge.
        // Example: BUY, max 10, src 4 gives gap -6, and delta 10.
        if (x > max)
        {
            outOfRange = true;

            if (side.equals(Side.BUY))
            {
                corr = -max + src;
            }

            if (side.equals(Side.SELL))
            {
                corr = max - src;
            }
        }

        // Example: SELL, min -10, src 4 gives gap -14, and delta 4 + (-14) = -10.
        if (x < min)
        {
            outOfRange = true;

            if (side.equals(Side.BUY))
            {
                corr = -min + src;
            }

            if (side.equals(Side.SELL))
            {
                corr = min - src;
            }
        }

        // The stored reference is reused, so only the gap changes, not the anchor.
        if (outOfRange)
        {
            result.add(outOfRangeMessage);
            // correct the gap
            setGap(corr);
            // reposition with the corrected gap
            moveTo(getAnchor());
        }
        else
        {
            result.add(noMessage);
        }

        // return the display message to the caller
        return result;
    }
}
