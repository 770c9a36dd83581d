/*
 * Supplies the filter manager with the value of one named attribute for one Rfq row. Contract,
 * Side, Type and Qty come straight from the row. Date and Time come from the row's timestamp,
 * shifted to the owner's time basis and formatted with the controller's shared formatter. The
 * price attributes come from the quote that the owner's price source finds for the row.
 */
package CVS.rfq;

import CVS.quotes.QuoteModel;
import CVS.quotes.Rfq;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.G.filter.manager.ValueExtractor;

import java.util.Objects;

class QuoteValueProvider implements ValueExtractor
{
  /**
   * The controller, used to reach the table model, the formatter and the lock.
   */
  final QuoteTableController owner;

  QuoteValueProvider(QuoteTableController owner)
  {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public Object extract(Object element, String attribute)
  {
    // Any exception during a lookup is swallowed and the method returns null, the same result as a
    // non-Rfq element or an unknown attribute name.
    try
    {
      if (!(element instanceof Rfq))
        return null;
  
      Rfq row = (Rfq)element;
      String field = attribute;
      if (field.equals("Contract"))
        return row.getContract().getName();
      if (field.equals("Side"))
        return row.getSide().toString();
      if (field.equals("Type"))
        return row.getType().toString();
      if (field.equals("Qty"))
        return row.getQuantity();
      if (field.equals("Date"))
      {
        long value = row.getTimestamp();
        // On the exchange basis the timestamp is used as is; any other basis shifts it by the
        // offset for the row's contract.
        TimeBasis timeZoneMode = this.owner.owner.getTimeZoneMode();
        if (timeZoneMode != TimeBasis.EXCHANGE)
          value = TimeOffsets.applyBasisOffset(value, timeZoneMode, row.getContract());
  
        String date = "";
        // The formatter is shared, so setting the time and reading the string happen under one
        // lock; without it another thread could change the time between the two calls.
        synchronized (this.owner.lock)
        {
          this.owner.dateFormatter.setMillis(value);
          return this.owner.dateFormatter.getDateString();
        }
      }
      if (field.equals("Time"))
      {
        long value = row.getTimestamp();
        TimeBasis timeZoneMode = this.owner.owner.getTimeZoneMode();
        if (timeZoneMode != TimeBasis.EXCHANGE)
          value = TimeOffsets.applyBasisOffset(value, timeZoneMode, row.getContract());
        String time = "";
        synchronized (this.owner.lock)
        {
          this.owner.dateFormatter.setMillis(value);
          return this.owner.dateFormatter.getTimeString();
        }
      }
      if (field.equals("Open"))
      {
        // With no matching quote the price attributes yield an empty string rather than null.
        QuoteModel refData = this.owner.owner.getPriceSource().findQuote(row);
        return refData == null ? "" : refData.getText("op");
      }
      if (field.equals("Close"))
      {
        QuoteModel refData = this.owner.owner.getPriceSource().findQuote(row);
        return refData == null ? "" : refData.getText("cl");
      }
      if (field.equals("High"))
      {
        QuoteModel refData = this.owner.owner.getPriceSource().findQuote(row);
        return refData == null ? "" : refData.getText("hg");
      }
      if (field.equals("Low"))
      {
        QuoteModel refData = this.owner.owner.getPriceSource().findQuote(row);
        return refData == null ? "" : refData.getText("lw");
      }
      if (field.equals("Bid"))
      {
        QuoteModel refData = this.owner.owner.getPriceSource().findQuote(row);
        return refData == null ? "" : refData.getText("bd");
      }
      if (field.equals("Ask"))
      {
        QuoteModel refData = this.owner.owner.getPriceSource().findQuote(row);
        return refData == null ? "" : refData.getText("ak");
      }
    } catch(Exception e)
    {
    }
    // Reached for unknown attribute names and after a swallowed exception.
    return null;
  }
}
