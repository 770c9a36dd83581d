package CVS.whatif.plotter;

import CVS.ComponentsV2.PopupContent;
import CVS.contract.ContractDetails;
import CVS.order.Side;
import CVS.orderentry2.NetPosition;
import CVS.G.greeks.PricingModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * <b> What if plotter </b>
 */
public class WhatIfPlotter extends PopupContent {

  private PlotterSettings settings;
  private ChartPanel view;
  private SeriesFactory plotter;

  /**
   * Constructor
   *
   * @param    contract            contract to evaluate
   * @param    position            position, might be null
   * @param    min                 minimal base underlying price
   * @param    max                 maximal base underlying price
   * @param    step                step
   * @param    now                 priced at now
   * @param    interestRate        interest rate 
   * @param    pricingModel        pricing model
   * @param    valueFunction       value function to calculate values
   */
  public WhatIfPlotter(ContractDetails contract, NetPosition position, double min, double max, double step, int now, double interestRate, PricingModel pricingModel, ValueFunction valueFunction) {
    super();
    setTitle("What If Plotter for "+contract);
    settings=new PlotterSettings();
    // Settings must be loaded before the saved width and height are read below.
    settings.load();
    plotter=new SeriesFactory(settings, contract, createOutcome(position, step), min, max, step, now, interestRate, pricingModel);
    view=new ChartPanel(settings, plotter, valueFunction);
    setLayout(new BorderLayout());
    add(view, BorderLayout.CENTER);
    setResizable(true);
    setWindowType(2);
    int width=settings.getSize(SettingKey.WIDTH);
    int height=settings.getSize(SettingKey.HEIGHT);
    // Minimum and preferred size both come from the saved size, so the window cannot be shrunk
    // below the size it had when last closed.
    setMinimumSize(new Dimension(width, height));
    setPreferredSize(new Dimension(width, height));
    view.reload();
  }
  
  /** Close plotter */
  @Override
  public void destroy() {
    if(canClose()) return;
    // Pending work is cancelled before the settings are released and the view is closed.
    view.cancelPending();
    // The current size is saved so the next plotter opens at this size.
    settings.setSize(SettingKey.WIDTH, getWidth());
    settings.setSize(SettingKey.HEIGHT, getHeight());
    settings.save();
    settings.release();
    view.close();
    plotter.release();
    super.close();
  }

  /**
   * Create outcome
   *
   * @param    position            position
   * @param    now                 price to use without a position
   * @return    leg specification
   */
  private LegSpec createOutcome(NetPosition position, double now) {
    LegSpec result;
    // With no position, a BUY leg of zero quantity priced at the given value is used.
    if(position==null) result=new LegSpec(Side.BUY, 0, now);
    else result=new LegSpec(position.getSide(), position.getOrderQuantity(), position.getAveragePrice());
    return result;
  }

}
