/*
 * An order event of type ORDER_ATTRIBUTE_UPDATED that also carries a CareAction detail, which
 * toString appends in parentheses after the base text.
 */
package CVS.order.event;

import CVS.order.CareAction;
import CVS.order.ServerEventType;

public class AttributeEvent
  extends OrderEvent
{
  private CareAction detail;
  
  public AttributeEvent(Object payload, CareAction detail)
  {
    super(ServerEventType.ORDER_ATTRIBUTE_UPDATED, payload);
    this.detail = detail;
  }
  
  public CareAction getDetail()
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
