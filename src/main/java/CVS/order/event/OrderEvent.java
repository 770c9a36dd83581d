/*
 * Pairs a server event type with an untyped payload; toString prints them as type->payload, and
 * subclasses append their own detail.
 */
package CVS.order.event;

import CVS.order.ServerEventType;

public class OrderEvent
{
  private ServerEventType type;
  private Object payload;
  
  public OrderEvent(ServerEventType type, Object payload)
  {
    this.type = type;
    this.payload = payload;
  }
  
  public ServerEventType getType()
  {
    return this.type;
  }
  
  public Object getPayload()
  {
    return this.payload;
  }
  
  @Override
  public String toString()
  {
    return this.type + "->" + this.payload;
  }
}
