/*
 * Swing panel that shows a strategy order's current leg as one line of text inside a titled
 * border, with each part on its own line in a tooltip. The text comes from DescriptionFormatter
 * without contract names, and the border title's color follows the leg's side. The label and
 * border are built by the constructor or by the first update that finds a showable contract, and
 * later updates only rewrite the text. The body of update runs only on the event thread, reposting
 * itself through UpdateTask when called from elsewhere, and it hides the panel whenever the
 * contract cannot be shown.
 */
package order.description;

import CVS.ComponentsV2.ComponentPanel;
import CVS.order.cxlr.PreviewColors;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CadencedSeries;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Contract description panel.
 */
public class DescriptionArea
    extends ComponentPanel
{
    /**
     * Titled border whose title color follows the side; null until initBorder runs.
     */
    private TitledBorder border;
    /**
     * Bold font for the border title, kept apart from the component font that the label receives.
     */
    private Font font;
    /**
     * Description label; null means nothing has been built yet, and update, setFont, setMaxWidth
     * and getLabelWidth all test for that.
     */
    private JLabel label;

    /**
     * creates a new <code>DescriptionArea</code> instance.
     *
     * @param ticket a <code>MultiLegOrder</code> value
     * @param componentFont a <code>Font</code> value
     * @param boldFont a <code>Font</code> value
     */
    public DescriptionArea(MultiLegOrder ticket, Font componentFont, Font boldFont)
    {
        // Stored before initBorder runs, because initBorder reads it for the title font.
        font = boldFont;
        Contract contract = ticket.getCurrentLegSecurity();
        // canShow is false for a null or non-strategy contract, so the panel starts hidden and a
        // later update may build it.
        if (canShow(contract))
        {
            Side side = ticket.getCurrentLegInstrument();
            int ratio = ticket.getCurrentLegQuantity();

            initBorder(side);
            build(contract, side, ratio);
        }
        else
        {
            hidePanel();
        }

        // Runs after build so that the label created there gets the component font through the
        // setFont override.
        setFont(componentFont);
    }

    /**
     * releases the resources held by this panel.
     */
    @Override
    public void dispose()
    {
        if (canClose())
        {
            return;
        }
        super.dispose();
        try
        {
            // With label cleared, setFont, setMaxWidth and getLabelWidth behave as if nothing had
            // been built.
            border = null;
            font = null;
            label = null;

            removeAll();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Release");
        }
    }

    private void hidePanel()
    {
        try
        {
            moveBy(0,0);
            setVisible(false);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass());
        }
    }

    /**
     * sets the <code>Font</code> of the panel and of its label.
     *
     * @param font a <code>Font</code> value
     */
    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        if (label != null)
        {
            label.setFont(font);
        }
    }

    public void update(MultiLegOrder ticket)
    {
        // Off the event thread the call is reposted as an UpdateTask, which calls this method
        // again on the event thread, so the Swing state below is touched only there.
        if (! ThreadSupport.isOnEventThread())
        {
            ThreadSupport.invokeLater(new UpdateTask(this, ticket));
            return;
        }
        try
        {
            Contract contract = null;
            if (ticket != null)
            {
                contract = ticket.getCurrentLegSecurity();
            }
            // canShow returns false for a null contract, so the ticket is known to be non-null
            // inside this branch.
            if (canShow(contract))
            {
                Side instrument = ticket.getCurrentLegInstrument();

                // On the first showable contract the border and label are created here, and
                // setFont copies the panel's current font onto the new label.
                if (label == null)
                {
                    initBorder(instrument);
                    build(contract, instrument, ticket.getCurrentLegQuantity());
                    setFont(getFont());
                }
                else
                {
                    // Once built, only the label text and tooltip change; the layout and border
                    // are kept.
                    updateText(contract, instrument, ticket.getCurrentLegQuantity());
                }
                // Runs on both paths, so a side change from BUY to SELL recolors an existing
                // title.
                updateBorderColor(instrument);
                // hidePanel fixed the size at 0 x 0: the layout's own size comes back.
                setSize2(null);
                setVisible(true);
                onAction();
                repaint();
            }
            else if (label != null)
            {
                // The label is kept for later updates; only its text is cleared before hiding.
                label.setText("");
                hidePanel();
            }
            else
            {
                hidePanel();
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Update ticket");
        }
    }

    private void initBorder(Side side)
    {
        try
        {
            // The title text is looked up through Messages under the OrderEntry/Description key.
            border = BorderFactory.createTitledBorder(Messages
                .getMessage("OrderEntry", "Description")
                );
            // border is already assigned at this point, so updateBorderColor colors it instead of
            // returning early.
            updateBorderColor(side);

            border.setTitleFont(font);

            // The label starts empty; updateText fills it.
            label = new JLabel("");
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Init");
        }
    }

    private void updateText(Contract contract, Side instrument, int ratio)
    {
        try
        {
            // Without the contract name, each entry is a leg line, a pack line or a covered-by
            // line from DescriptionFormatter.
            ObjectList descriptions = DescriptionFormatter.buildRepresentation(
                contract,
                instrument,
                ratio,
                ContractNameMode.WITHOUT_CONTRACT_NAME
                );

            // Entries A and B become the label text "A, B", while the tooltip gets one line per
            // entry.
            String desc = DescriptionFormatter.joinWithCommas(descriptions);
            label.setText(desc);

            label.setToolTipText(buildHtml(descriptions));
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Update text");
        }
    }

    private void build(Contract contract, Side instrument, int ratio)
    {
        try
        {
            // build expects what canShow accepts; any other contract throws here, and the catch
            // reports it along with the contract's text or a note that it is null.
            if (! (contract instanceof Strategy))
            {
                throw new Exception("Contract is not a strategy");
            }
            if (contract instanceof CadencedSeries)
            {
                throw new Exception ("Unsupported strategy");
            }
            // The text is filled before the label is added to the layout.
            updateText(contract, instrument, ratio);

            // Sets a BorderLayout with 5-pixel gaps and installs the border made by initBorder.
            initLayout();

            add(label);

            onAction();
        }
        catch(Throwable e)
        {
            String contractDesc = "The contract is null";
            if (contract != null)
            {
                contractDesc = contract.toString();
            }

            ErrorReporter.report(
                e,
                getClass(),
                "DescriptionAreaController - Build with contract:" + contractDesc
                );
        }
    }

    private void initLayout()
    {
        try
        {
            setLayout(new BorderLayout(5,5));
            setBorder(border);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Set layout");
        }
    }

    /**
     * Accepts only a Strategy that is not a CadencedSeries and has no CadencedSeries leg, and a
     * null leg list still counts as showable. Any other contract, including null, gives false, and
     * so does an exception.
     */
    private boolean canShow(Contract contract)
    {
        try
        {
            if (contract instanceof CadencedSeries)
            {
                return false;
            }
            else if (contract instanceof Strategy)
            {
                Strategy strategy = (Strategy)contract;
                ObjectListView legs = strategy.getLegs();
                if (legs != null)
                {
                    for (Iterator i = legs.iterator(); i.hasNext();)
                    {
                        Contract leg = (Contract)i.next();
                        if (leg instanceof CadencedSeries)
                        {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Can show description");
        }
        return false;
    }

    /**
     * Each entry is trimmed, which drops the leading space that fullRepresentation leaves when a
     * leg has no formula, and is followed by a br break inside an html wrapper, so the tooltip
     * shows one entry per line.
     */
    private String buildHtml(ObjectList list)
    {
        final StringBuilder sb = StringBuilderPool.borrow();

        sb.append("<html>");
        for (Iterator iterator = list.iterator(); iterator.hasNext(); )
        {
            String record = (String)iterator.next();
            sb.append(record.trim());
            sb.append("<br>");
        }
        sb.append("</html>");

        // The string is taken before the builder goes back to the pool, where it may be reused.
        final String s = sb.toString();
        StringBuilderPool.recycle(sb);
        return s;
    }

    /**
     * Only narrows the label: a preferred width of 300 with width 200 becomes 200 wide at the same
     * height, while a preferred width of 150 is left alone. Does nothing before the label exists.
     */
    public void setMaxWidth(int width)
    {
        if (label != null)
        {
            Dimension prefSize = label.getPreferredSize();
            if (prefSize.width > width)
            {
                label.setPreferredSize(new Dimension(width, prefSize.height));
            }
        }
    }

    /**
     * Returns the label's preferred width, or 0 before anything has been built.
     */
    public int getLabelWidth()
    {
        if (label == null)
        {
            return 0;
        }
        return label.getPreferredSize().width;
    }

    /**
     * Colors the title with PreviewColors for the side; with no border yet or a null side, the
     * title keeps its current color.
     */
    private void updateBorderColor(Side instrument)
    {
        if (border == null || instrument == null)
        {
            return;
        }

        Color color = PreviewColors.getPreviewColor(instrument);
        border.setTitleColor(color);
    }

}
