package CVS.chart.overlay;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.chart.ui.FormRowFactory;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.IntPair;
import CVS.collections.ObjectList;
import CVS.order.Side;

import javax.swing.BoxLayout;

/**
 * Exit contingency tied to a parent overlay, offset from the reference delta by a gap in ticks. A
 * BUY sits gap above the reference and a SELL gap below, the reverse of the MIT variant. A
 * negative gap flips the direction.
 */
class SynthStopExitContingency extends LinkedOverlay
{
    private IntegerEditor gapField;

    private ComponentPanel panel;

    private boolean group;

    /**
     * super runs even for a null overlay. Then setUp is skipped, and the panel and gap editor
     * remain null.
     */
    public SynthStopExitContingency(final Overlay overlay, final GridDescriptor context)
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
     * buildPanel comes first so the gap editor is in place before binding or updating can touch
     * the gap.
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

        // The editor goes before its panel, and the base release is last.
        gapField.destroy();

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

        // create the gap field
        gapField = new IntegerEditor("", 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
        ComponentPanel gapRow = factory.createTicksRow("Gap", gapField);

        // add the rows to the panel
        panel.add(gapRow);

        // return the panel to the caller
        return panel;
    }

    /**
     * group is held locally and mirrored to the base class by setGroup. isGroup never asks the
     * base.
     */
    @Override
    public boolean isGroup()
    {
        return group;
    }

    @Override
    public void setGroup(final boolean enabled)
    {
        group = enabled;

        setEnabled3(enabled);
    }

    /**
     * Side and quantity come live from the container's content. A content that is not an OrderItem
     * makes the cast throw.
     */
    public Side getSide()
    {
        return ((OrderItem)getChildren().first()).getSide();
    }

    public int getQty()
    {
        return ((OrderItem)getChildren().first()).getQuantity();
    }

    /**
     * The gap is in ticks and can be negative, since adjustTo yields negative values when the
     * point crosses the reference.
     */
    public void setGap(final int i)
    {
        gapField.setValue(i);
    }

    public int getGap()
    {
        return gapField.getValue();
    }

    /**
     * comp must be a SynthStopExitContingency or the cast throws. The fields are set after
     * updateFrom, so the copied values win.
     */
    @Override
    public void copyFrom(final CompositeOverlay comp)
    {
        // copy of parent's properties
        super.copyFrom(comp);

        // cast the argument
        SynthStopExitContingency other = (SynthStopExitContingency)comp;

        // get the overlay parent
        Overlay overlay = other.getSource();

        // connect my contextual accessors and mutators
        bindTo(overlay);

        // update the co & and any custom fields
        updateFrom(overlay);

        // configure the state of this overlay with its parent's state
        setGroup(isGroup());

        // set the fields
        setGap(other.getGap());
        // The earlier setGroup(isGroup()) re-applies this instance's flag. This final call adopts
        // the other's group state.
        setGroup(other.isGroup());
    }

    /**
     * Inverse of adjustTo. Example: BUY, reference 5, gap 3 gives delta 8. SELL gives 2.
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
            d = delta + getGap();
        }
        else
        {
            // offset the sell contingency by the gap
            d = delta - getGap();
        }

        // update the contingency's delta
        setY(d);
    }

    /**
     * Example: BUY, p delta 5, current 8 gives gap 3. SELL, p 5, current 2 also gives gap 3.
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
            gap = current - value;
        }
        else
        {
            gap = value - current;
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
        buffer.append("synthStopExitContingency[");

        // append the side of the contingency
        buffer.append("side=" + getSide() + ", ");

        // append the qty of the contingency
        buffer.append("qty=" + getQty() + ", ");

        // append the gap of the contingency
        buffer.append("gap=" + getGap() + ", ");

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
        buffer.append("SYNTH STOP EXIT CONTINGENCY ");

        // position of the contingency
        buffer.append("(" + getPoint().getFirst() + ", " + getPoint().getSecond() + ")");

        // new line
        buffer.append("\n");

        // side and quantity
        buffer.append(getSide() + " " + getQty());

        // new line
        buffer.append("\n");

        // amount of ticks
        buffer.append("Gap " + getGap());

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
        return CVS.contingency.OrderType.SYNTHETIC_STOP_EXIT;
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
        String outOfRangeMessage = "The Synth Stop Exit contingency you are going to place will be out of grid's range.\nGap will be corrected automatically.";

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

        // With the reference delta equal to src, the corrected gap puts the delta on the edge.
        // Example: BUY, max 10, src 4 gives gap 6, and delta 4 + 6 = 10.
        if (x > max)
        {
            outOfRange = true;

            if (side.equals(Side.BUY))
            {
                corr = max - src;
            }

            if (side.equals(Side.SELL))
            {
                corr = -max + src;
            }
        }

        // Example: SELL, min -10, src 4 gives gap 14, and delta 4 - 14 = -10.
        if (x < min)
        {
            outOfRange = true;

            if (side.equals(Side.BUY))
            {
                corr = min - src;
            }

            if (side.equals(Side.SELL))
            {
                corr = -min + src;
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
