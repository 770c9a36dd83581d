/*
 * Builds the price tooltip grid for a chart, with label text in column 0 and formatted values in
 * column 1, one row per field. The constructor picks the fields from the chart's descriptor kind.
 * It then places labels and values with two row counters that advance in the same order, so each
 * value lands beside its label. setData fills the values from a price bar, or blanks them for a
 * null bar, and lays out again. All fourteen widgets are always created, styled and released,
 * whether shown or not.
 */
package CVS.chart;

import CVS.i18n.Messages;
import CVS.chart.currency.CurrencyProvider;
import CVS.chart.currency.ValueFormatter;
import CVS.q.c.timezone.ZoneConverter;
import CVS.q.c.timezone.ZoneProvider;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

class QuoteInfoPanel2 extends TooltipContainer {
  private TooltipText openLabel;
  private TooltipText highLabel;
  private TooltipText lowLabel;
  private TooltipText closeLabel;
  private TooltipText netChangeLabel;
  private TooltipText dateLabel;
  private TooltipText timeLabel;
  private TooltipNumberText openValue;
  private TooltipNumberText highValue;
  private TooltipNumberText lowValue;
  private TooltipNumberText closeValue;
  private TooltipNumberText netChangeValue;
  private ChartDateValue dateValue;
  private TooltipTimeText timeValue;

  public QuoteInfoPanel2(
    ChartTooltip context,
    AbstractChart chart,
    ZoneProvider timeProvider,
    CurrencyProvider currencyProvider)
  {
    super(Objects.requireNonNull(context));
    String code;
    boolean addOpen = false;
    boolean addClose = false;
    boolean addHigh = false;
    boolean addLow = false;
    boolean addNetChange = false;
    boolean addTime = false;
    boolean addDate = false;

    // With no chart every flag stays false and the grid gets no rows, though the widgets are still
    // built.
    if (chart != null) {
      SeriesDescriptor desc = chart.getSymbolInfo();
      ChartDescriptor cd = desc.getChartDescriptor();
      SpreadDescriptor sd = desc.getSpreadDescriptor();
      PFChartSpec pd = desc.getPfDescriptor();

      // Descriptors are tried in the order cd, sd, pd, and the first non-null one decides the
      // fields; if all are null no rows are added.
      if(cd != null) {
        addOpen = true;
        addClose = true;
        addHigh = true;
        addLow = true;
        addNetChange = true;
        addDate = true;

        // Time row only for these resolution types
        code = cd.getCode();
        if(
          code.equals("intraday") ||
          code.equals("tick") ||
          code.equals("volume") ||
          code.equals("pchange") ||
          code.equals("prange")
        ) {
          addTime = true;
        } else {
          addTime = false;
        }
      }
      else if(sd != null) {
        addOpen = false;
        addClose = true;
        addHigh = false;
        addLow = false;
        addNetChange = false;
        addDate = true;

        code = sd.getResType();
        if(
          code.equals("intraday") ||
          code.equals("tick") ||
          code.equals("volume") ||
          code.equals("pchange") ||
          code.equals("prange")
        ) {
          addTime = true;
        } else {
          addTime = false;
        }
      }
      else if(pd != null) {
        addOpen = true;
        addClose = true;
        addHigh = true;
        addLow = true;
        addNetChange = false;
        addDate = false;
        addTime = false;
      }
    }

    openLabel =
      new TooltipText(
        context,
        Messages.getMessage("Charts", "id_sh_open") + ":");
    closeLabel =
      new TooltipText(
        context,
        Messages.getMessage("Charts", "id_sh_close") + ":");
    highLabel =
      new TooltipText(
        context,
        Messages.getMessage("Charts", "id_sh_high") + ":");
    lowLabel =
      new TooltipText(
        context,
        Messages.getMessage("Charts", "id_sh_low") + ":");
    netChangeLabel =
      new TooltipText(
        context,
        Messages.getMessage("Charts", "id_sh_netchange") + ":");
    dateLabel =
      new TooltipText(
        context,
        Messages.getMessage("Charts", "id_sh_date") + ":");
    timeLabel =
      new TooltipText(
        context,
        Messages.getMessage("Charts", "id_sh_time") + ":");

    // Each provider is optional; a null provider leaves the formatter or converter null, and the
    // widgets receive it as is.
    ValueFormatter formatter = currencyProvider == null ? null : currencyProvider.formatterFor(chart);
    ZoneConverter dateProvider = timeProvider == null ? null : timeProvider.createDisplay(chart);
    // With no chart the symbol falls back to a space character.
    char point = chart != null ? chart.getSymbol() : 0x0020;
    openValue = new TooltipNumberText(context, point, formatter);
    closeValue = new TooltipNumberText(context, point, formatter);
    highValue = new TooltipNumberText(context, point, formatter);
    lowValue = new TooltipNumberText(context, point, formatter);
    netChangeValue =
      new TooltipNumberText(context, point, true, formatter);
    dateValue = new ChartDateValue(context, dateProvider);
    timeValue = new TooltipTimeText(context, dateProvider);

    // Example: a chart descriptor with code "intraday" fills rows 0 to 6 with open, high, low,
    // close, net change, date and time; a spread descriptor puts close in row 0 and date in row 1.
    int row = 0;
    if(addOpen) {
      setChild(openLabel, row++, 0);
    }
    if(addHigh) {
      setChild(highLabel, row++, 0);
    }
    if(addLow) {
      setChild(lowLabel, row++, 0);
    }
    if(addClose) {
      setChild(closeLabel, row++, 0);
    }
    if(addNetChange) {
      setChild(netChangeLabel, row++, 0);
    }
    if(addDate) {
      setChild(dateLabel, row++, 0);
    }
    if(addTime) {
      setChild(timeLabel, row++, 0);
    }

    // The counter restarts so values follow the same conditions and order as the labels; changing
    // one block without the other misaligns the grid.
    row = 0;
    if(addOpen) {
      setChild(openValue, row++, 1);
    }
    if(addHigh) {
      setChild(highValue, row++, 1);
    }
    if(addLow) {
      setChild(lowValue, row++, 1);
    }
    if(addClose) {
      setChild(closeValue, row++, 1);
    }
    if(addNetChange) {
      setChild(netChangeValue, row++, 1);
    }
    if(addDate) {
      setChild(dateValue, row++, 1);
    }
    if(addTime) {
      setChild(timeValue, row++, 1);
    }
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    openValue.release();
    highValue.release();
    lowValue.release();
    closeValue.release();
    netChangeValue.release();
    dateValue.release();
    timeValue.release();
    netChangeLabel.release();
    openLabel.release();
    highLabel.release();
    lowLabel.release();
    closeLabel.release();
    dateLabel.release();
    timeLabel.release();
    super.release();
  }

  /**
   * Only the five numeric values get the mapper; date and time text are unaffected.
   */
  public void setFormat(CharMapper formatter) {
    openValue.setSymbolMapper(formatter);
    highValue.setSymbolMapper(formatter);
    lowValue.setSymbolMapper(formatter);
    closeValue.setSymbolMapper(formatter);
    netChangeValue.setSymbolMapper(formatter);
  }

  public void setData(Object data) {
    PriceBar bar = (PriceBar)data;
    // A null bar blanks the numbers with NaN and passes zero to date and time; ChartDateValue
    // treats a zero date as "N/A".
    if (bar == null)
    {
      openValue.setValue(Double.NaN);
      highValue.setValue(Double.NaN);
      lowValue.setValue(Double.NaN);
      closeValue.setValue(Double.NaN);
      netChangeValue.setValue(Double.NaN);
      dateValue.setDate(0, 0);
      timeValue.setTime(0);
    }
    else
    {
      openValue.setValue(bar.first);
      highValue.setValue(bar.high);
      lowValue.setValue(bar.low);
      closeValue.setValue(bar.last);
      // Net change is last minus prevSettlement; last 101.5 with prevSettlement 100 shows 1.5.
      netChangeValue.setValue(bar.last - bar.prevSettlement);
      // The date row takes the bar's status as the day of month and openInterest as the timestamp;
      // the time row uses the same openInterest.
      dateValue.setDate(bar.status, bar.openInterest);
      timeValue.setTime(bar.openInterest);
    }
    layout();
  }

  public void setColor(Color color)
  {
    openLabel.setColor(color);
    openValue.setColor(color);
    highLabel.setColor(color);
    highValue.setColor(color);
    lowLabel.setColor(color);
    lowValue.setColor(color);
    closeLabel.setColor(color);
    closeValue.setColor(color);
    netChangeLabel.setColor(color);
    netChangeValue.setColor(color);
    dateLabel.setColor(color);
    dateValue.setColor(color);
    timeLabel.setColor(color);
    timeValue.setColor(color);
  }

  public void setFont(Font font)
  {
    openLabel.setFont(font);
    openValue.setFont(font);
    highLabel.setFont(font);
    highValue.setFont(font);
    lowLabel.setFont(font);
    lowValue.setFont(font);
    closeLabel.setFont(font);
    closeValue.setFont(font);
    netChangeLabel.setFont(font);
    netChangeValue.setFont(font);
    dateLabel.setFont(font);
    dateValue.setFont(font);
    timeLabel.setFont(font);
    timeValue.setFont(font);
  }
}
