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
 * Exit contingency tied to a parent overlay and placed a gap in ticks from the reference delta.
 * For a BUY it sits gap below the reference and for a SELL gap above. A negative gap flips that.
 */
class SynthMitExitContingency extends LinkedOverlay
{
    private IntegerEditor gapField;

    private ComponentPanel panel;

    private boolean group;

    /**
     * super runs even for a null overlay. In that case nothing further is built, so the panel and
     * the gap editor stay null.
     */
    public SynthMitExitContingency(final Overlay overlay, final GridDescriptor context)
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
     * The panel is built before binding and updating, so the gap editor exists before any later
     * step reads or writes the gap.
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

        // The editor is destroyed before the panel that holds it, and the base release runs last.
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
     * The group flag is cached here and also passed to the base class by setGroup. isGroup reads
     * only the cached copy.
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
     * Side and quantity are not stored here. They are read live from the container's content,
     * which must be an OrderItem or the cast throws ClassCastException.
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
     * The gap is in ticks and may be negative, because adjustTo can produce negative values.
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
     * comp must be a SynthMitExitContingency or the cast throws. Binding and updating from the
     * other's parent run before the fields are set, so the copied gap and group replace anything
     * updateFrom wrote.
     */
    @Override
    public void copyFrom(final CompositeOverlay comp)
    {
        // copy of parent's properties
        super.copyFrom(comp);

        // cast the argument
        SynthMitExitContingency other = (SynthMitExitContingency)comp;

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
        // The earlier setGroup(isGroup()) only pushes this instance's own flag to the base again.
        // This line leaves the copy with the other's group state.
        setGroup(other.isGroup());
    }

    /**
     * Derives the delta from the reference delta and the gap, and is the inverse of adjustTo.
     * Example: BUY, reference 5, gap 3 gives delta 2. SELL gives 8.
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
     * Derives the gap that keeps the current delta where it is relative to p. Example: BUY, p
     * delta 5, current 2 gives gap 3. SELL, p 5, current 8 also gives gap 3.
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

    /**
     * Reads side and quantity through the container, so the OrderItem requirement of getSide
     * applies here too.
     */
    @Override
    public String toString()
    {
        // build the string buffer
        StringBuffer buffer = new StringBuffer();

        // start the description
        buffer.append("synthMitExitContingency[");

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
        buffer.append("SYNTH MIT EXIT CONTINGENCY ");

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
        return CVS.contingency.OrderType.SYNTHETIC_MIT_EXIT;
    }

    /**
     * Checks the delta against the grid's vertical range. When it is outside, the gap is rewritten
     * and the delta is moved as a side effect. Returns exactly one message, which is empty when in
     * range.
     */
    @Override
    public ObjectList createLabel()
    {
        ObjectList result = new ObjectList();

        String noMessage = "";
        String outOfRangeMessage = "The Synth MIT Exit contingency you are going to place will be out of grid's range.\nGap will be corrected automatically.";

        int rows = getContext().getRowCount();

        // Half the row count bounds the delta on each side. Example: 21 rows give -10..10.
        int min  = -(rows >> 1);
        int max  = (rows >> 1);
        int x    = getPoint().getSecond();

        // my side
        Side side = getSide();

        // parent's position
        int src = getSource().getPoint().getSecond();

        boolean outOfRange = false;

        int corr = 0;

        // The correction is chosen so that when the reference delta equals the parent's delta src,
        // moveTo lands exactly on the edge. Example: BUY, max 10, src 4 gives gap -6, and delta 4
        // - (-6) = 10.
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

        // The lower edge works the same way. Example: SELL, min -10, src 4 gives gap -14, and
        // delta 4 + (-14) = -10.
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

        // moveTo reuses the reference stored by the last moveTo or adjustTo, so the corrected gap
        // is applied at the same anchor.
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
