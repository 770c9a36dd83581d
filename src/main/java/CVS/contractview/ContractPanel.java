/*
 * Shows one contract in three side-by-side columns: an overview header stacked over a price chart,
 * a depth view, and a strategy table. setContract pushes the contract into every child. The
 * header's selection callback and the table's row callback then switch the depth view between the
 * plain quote and a strategy overlay. The owning FuturesQuotePanel supplies the source shared by
 * header and table, and dispose removes both listeners before disposing the children.
 */
package CVS.contractview;

import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.quotes.BookMode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;

class ContractPanel
extends ComponentPanel
implements InstrumentListener,StrategyRowListener
{

  private Contract contract;

  private OverviewPanel2  header;

  private DomPanel detailPanel;

  private StrategyTablePanel pricePanel;

  private PriceChartPanel chartPanel;


  final FuturesQuotePanel owner;


  public ContractPanel(FuturesQuotePanel owner, ViewContext context, ColorRole colorRole)
  {
    super();
    this.owner = Objects.requireNonNull(owner);
    header = new OverviewPanel2(context, owner.getSource());
    detailPanel = new DomPanel(context, colorRole);
    pricePanel = new StrategyTablePanel(context, colorRole, owner.getSource());
    chartPanel= new PriceChartPanel(context);

    // Top alignment keeps the depth view and the table pinned to the top of the X_AXIS box when
    // their heights differ from the header column.
    detailPanel.setAlignmentY(Component.TOP_ALIGNMENT);
    pricePanel.setAlignmentY(Component.TOP_ALIGNMENT);

    var headerPanel = new ComponentPanel();
    headerPanel.setLayout(new BorderLayout());
    headerPanel.add(header, BorderLayout.NORTH);
    headerPanel.add(chartPanel, BorderLayout.CENTER);
    headerPanel.setAlignmentY(Component.TOP_ALIGNMENT);

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(headerPanel);
    add(Box.createHorizontalStrut(10));
    add(detailPanel);
    add(Box.createHorizontalStrut(10));
    add(pricePanel);
    add(Box.createHorizontalGlue());
    setOpaque(false);

    //Bindings
    header.addListener(this);
    pricePanel.addRowListener(this);
  }

  @Override
  public void dispose()
  {

    if(canClose())
      return;

    pricePanel.removeRowListener(this);
    header.removeListener(this);
    chartPanel.dispose();
    header.dispose();
    detailPanel.dispose();
    pricePanel.dispose();

    super.dispose();
  }

  public void setContract(Contract item)
  {
    contract = item;

    header.setInstrument(item);
    detailPanel.setQuote(item);
    pricePanel.showStrategy(item);
    chartPanel.setInstrument(contract);
    onSelect(item);
  }

  public void setUpdate(StrategyType update)
  {
    pricePanel.showStrategyItem(update);
    // Re-selecting the current contract resets the depth view to its quote, hides any strategy
    // overlay and reloads the table after the new item is shown.
    onSelect(contract);
  }

  public void setSelection(BookMode selection)
  {
    detailPanel.setMode(selection);
  }

  public void setSettings(ColorRole settings)
  {
    detailPanel.setPriceSource(settings);
    pricePanel.setSource(settings);
  }

  /**
   * Reached from the header and from setContract; the overlay is turned off so the depth view
   * shows the contract's own book until a table row is picked again.
   */
  @Override
  public void onSelect(Contract item)
  {
    detailPanel.setQuote(item);
    detailPanel.setOverlayVisible(false);
    pricePanel.reloadTable();
  }
  /**
   * A table row switches the depth view to that strategy and turns the overlay on; the next
   * onSelect turns it off.
   */
  @Override
  public void onRowUpdated(Strategy item)
  {
    detailPanel.setStrategy(item);
    detailPanel.setOverlayVisible(true);
  }

  public void refresh()
  {
    chartPanel.refresh();
    detailPanel.refresh();
    header.refresh();
    pricePanel.refresh();
  }

}
