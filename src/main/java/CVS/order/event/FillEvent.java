/*
 * An order event of type FILL_UPDATED that also carries a ReportAction detail, which toString
 * appends in parentheses.
 */
package CVS.order.event;

import CVS.order.ReportAction;
import CVS.order.ServerEventType;

public class FillEvent
  extends OrderEvent
{
  private ReportAction detail;
  
  public FillEvent(Object payload, ReportAction detail)
  {
    super(ServerEventType.FILL_UPDATED, payload);
    this.detail = detail;
  }
  
  public ReportAction getDetail()
  {
    return this.detail;
  }
  
  @Override
  public String toString()
  {
    String str = super.toString() + " (" + this.detail + ")";
    return str;
  }
}
