/*
 * Lays out one product: a name label above price cells with a price chart under them, and a
 * DomPanel to their right. setQuote sends the same contract, possibly null, to all three children.
 * The book mode and the color role go only to the DomPanel.
 */
package CVS.contractview;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.Contract;
import CVS.quotes.BookMode;

class ProductRowPanel extends ComponentPanel
{

    /* ================ SPECIFIC ================ */
    private OverviewPanel2 priceCells;
    private DomPanel quoteField;
    private PriceChartPanel depthPanel;
    private Contract quote;
    /**
     * The owner supplies the builder for the price cells through getSource, so its source must
     * already be set when this row is built.
     */
    final ContractPanel2 owner;

    public ProductRowPanel(ContractPanel2 owner, String name, ViewContext context, ColorRole colorRole)
    {
        super();
        this.owner = owner;
        this.priceCells = new OverviewPanel2(context, owner.getSource());
        this.quoteField = new DomPanel(context, colorRole);
        this.depthPanel = new PriceChartPanel(context);
        // Top alignment on both boxed children keeps them flush at the top of the horizontal row
        // instead of centered.
        quoteField.setAlignmentY(Component.TOP_ALIGNMENT);
        ComponentPanel priceWrap = new ComponentPanel();
        priceWrap.setLayout(new BorderLayout());
        priceWrap.add(priceCells, BorderLayout.NORTH);
        priceWrap.add(depthPanel, BorderLayout.CENTER);
        // Uses the price cells' preferred width and the taller of the price cells' and DomPanel's
        // preferred heights.
        priceWrap.moveBy(priceCells.getPreferredSize().width, Math.max(priceCells.getPreferredSize().height,
                quoteField.getPreferredSize().height));
        priceWrap.setAlignmentY(Component.TOP_ALIGNMENT);
        LookSettings look = context.getTheme();
        AutoSizeLabel nameLabel = new AutoSizeLabel(name);
        nameLabel.setFont(look.getFont(ThemeFont.TABLE_NAME));
        nameLabel.setForeground(look.getColor(ThemeColor.TABLE_NAME));
        // The name label's height is fixed at 20.
        nameLabel.setFixedHeight(20);
        ComponentPanel rowPanel = new ComponentPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        rowPanel.add(priceWrap);
        rowPanel.add(Box.createHorizontalStrut(10));
        rowPanel.add(quoteField);
        rowPanel.add(Box.createHorizontalGlue());
        rowPanel.setOpaque(false);
        setLayout(new BorderLayout());
        add(nameLabel, BorderLayout.NORTH);
        add(rowPanel, BorderLayout.CENTER);
        setOpaque(false);

    }

    @Override
    public void destroy()
    {
        // Returns without destroying children when canClose() is true.
        if (canClose())
            return;
        depthPanel.destroy();
        priceCells.destroy();
        quoteField.destroy();
        super.destroy();
    }

    /**
     * @param quote the quote to set
     */
    public void setQuote(Contract quote)
    {
        // The same contract goes to the price cells, the DomPanel and the chart in that order.
        // Null clears all three.
        this.quote = quote;
        priceCells.setInstrument(quote);
        quoteField.setQuote(quote);
        depthPanel.setInstrument(quote);
    }

    public void setOptions(BookMode aggregationSelection)
    {
        (quoteField).setMode(aggregationSelection);
    }

    public void setColorRole(ColorRole colorRole)
    {
        quoteField.setPriceSource(colorRole);
    }

    public void refresh()
    {
        depthPanel.refresh();
        quoteField.refresh();
        priceCells.refresh();
    }
    
    
}
