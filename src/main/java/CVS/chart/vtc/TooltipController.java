/*
 * Draws the highlight and the info box for one hovered volume/trade bar on a chart. update()
 * copies the volume and trade settings and stores the color scheme. setChart() picks up the
 * contract's price symbol. setTarget() swaps the hovered bar and builds a new TooltipPainter from
 * the scheme and symbol current at that moment. paint() fills the bar's volume and trade parts,
 * then lets the painter draw the box inside this component's bounds at the host's font size.
 */
package CVS.chart.vtc;

import CVS.contract.Contract;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractChartController;
import CVS.chart.BaseChartBox;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.order.tooltip.TooltipSettings;
import CVS.util.ErrorReporter;

import java.awt.Graphics;
import java.awt.Rectangle;

class TooltipController
  extends BaseChartBox
{
  private TooltipHost host;
  private TooltipPainter tooltipPainter;
  private VolumeTradeSettings settings;
  private TooltipSettings colorScheme;
  private char symbol;
  private VtcBar target;
  
  public TooltipController(ChartSettings2 chartSettings, TooltipHost host)
  {
    super(chartSettings);
    this.host = host;
    
    // The controller owns this settings copy, so update() copies values into it instead of keeping
    // the caller's object.
    this.settings = new VolumeTradeSettings();
    this.symbol = ' ';
  }
  
  @Override
  public void release()
  {
    if (isReleased2()) {
      return;
    }
    // Clearing the target first also releases the current painter.
    setTarget(null);
    this.settings.release();
    
    this.host = null;
    
    super.release();
  }
  
  public void update(VolumeTradeSettings volumeSettings, TooltipSettings colorScheme)
  {
    this.colorScheme = colorScheme;
    this.settings.copySettingsFrom(volumeSettings);
    
    // The flag passed on is true only when volumes or trades are enabled and the host reports
    // active.
    boolean active = (volumeSettings.getVolumesEnabled()) || (volumeSettings.getTradesEnabled());
    setReleased((active) && (this.host.isActive()));
  }
  
  public void setTarget(VtcBar target)
  {
    // The identity check keeps the existing painter when the same bar is hovered again, so its
    // cached layout survives.
    if (this.target == target) {
      return;
    }
    if (this.tooltipPainter != null)
    {
      this.tooltipPainter.release();
      this.tooltipPainter = null;
    }
    this.target = target;
    if (target != null) {
      // The painter captures the scheme and symbol now, so later update() or setChart() calls only
      // show up after the target changes.
      this.tooltipPainter = new TooltipPainter(this, target, this.colorScheme, this.symbol);
    }
  }
  
  @Override
  public void setChart(AbstractChart sender)
  {
    // A sender of any other kind, or one with no contract, leaves the previous symbol in place;
    // that is initially a space.
    if ((sender == null) || (!(sender instanceof AbstractChartController))) {
      return;
    }
    Contract contract = ((AbstractChartController)sender).getContract();
    if (contract == null) {
      return;
    }
    this.symbol = contract.getPriceSymbol();
  }
  
  @Override
  public void paint(Graphics graphics, InteractionMode mode)
  {
    if (this.target == null) {
      return;
    }
    try
    {
      Rectangle rect;
      // Volumes fill the bar's left bounds and trades its right bounds; in SELECTION mode both use
      // the foreground color instead of their configured colors.
      if (this.settings.getVolumesEnabled())
      {
        if (mode == InteractionMode.SELECTION) {
          graphics.setColor(ChartColors.FOREGROUND);
        } else {
          graphics.setColor(this.settings.getVolumesColor());
        }
        rect = this.target.getLeftBounds();
        graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
      }
      if (this.settings.getTradesEnabled()) {
        if (mode == InteractionMode.SELECTION) {
          graphics.setColor(ChartColors.FOREGROUND);
        } else {
          graphics.setColor(this.settings.getTradesColor());
        }
        rect = this.target.getRightBounds();
        graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
      }
      if (this.tooltipPainter != null)
      {
        Rectangle bounds = getBounds();
        float fontSize = this.host.getFontSize();
        this.tooltipPainter.paint(graphics, mode, bounds, fontSize);
      }
    }
    catch (Throwable th)
    {
      // Any failure while painting, including one thrown inside the painter, is reported here and
      // not passed on to the chart.
      ErrorReporter.report(th, getClass(), "pain VTC tooltip");
    }
  }
}
