/*
 * Lighter row used by ContractViewPanel: an overview header over a price chart, then a depth view,
 * with no strategy table and no listeners. Setting a contract feeds the header, the depth view and
 * the chart, and dispose tears down all three children before the base panel.
 */
package CVS.contractview;

import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.Contract;
import CVS.quotes.BookMode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;

class ContractRowPanel
extends ComponentPanel
{

  private Contract contract;

  private OverviewPanel2  header;

  private DomPanel detailPanel;

  private PriceChartPanel chartPanel;


  final ContractViewPanel owner;


  public ContractRowPanel(ContractViewPanel owner, ViewContext context, ColorRole colorRole)
  {
    super();
    this.owner = Objects.requireNonNull(owner);
    header = new OverviewPanel2(context, owner.getSource());
    detailPanel = new DomPanel(context, colorRole);
    chartPanel= new PriceChartPanel(context);

    detailPanel.setAlignmentY(Component.TOP_ALIGNMENT);

    var headerPanel = new ComponentPanel();
    headerPanel.setLayout(new BorderLayout());
    headerPanel.add(header, BorderLayout.NORTH);
    headerPanel.add(chartPanel, BorderLayout.CENTER);
    // Gets the header's preferred width and the taller of the header and depth-view preferred
    // heights; for example, a 200x80 header with a 300-high depth view gives (200, 300).
    headerPanel.moveBy(header.getPreferredSize().width,Math.max(header.getPreferredSize().height, detailPanel.getPreferredSize().height));
    headerPanel.setAlignmentY(Component.TOP_ALIGNMENT);

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(headerPanel);
    add(Box.createHorizontalStrut(10));
    add(detailPanel);
    add(Box.createHorizontalGlue());
    setOpaque(false);
  }

  @Override
  public void dispose()
  {

    if(canClose())
      return;

    chartPanel.dispose();
    header.dispose();
    detailPanel.dispose();

    super.dispose();
  }

  /**
   * May receive null, which ContractViewPanel passes to every row when the chosen contract is not
   * found in the strip.
   */
  public void setContract(Contract item)
  {
    contract = item;

    header.setInstrument(item);
    detailPanel.setQuote(item);
    chartPanel.setInstrument(contract);
  }

  public void setSelection(BookMode selection)
  {
    detailPanel.setMode(selection);
  }

  public void setSettings(ColorRole settings)
  {
    detailPanel.setPriceSource(settings);
  }

  public void refresh()
  {
    chartPanel.refresh();
    detailPanel.refresh();
    header.refresh();
  }

}
