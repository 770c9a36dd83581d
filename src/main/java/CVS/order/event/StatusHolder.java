/*
 * Pairs a request's current stage with an untyped payload; both are fixed at construction.
 */
package CVS.order.event;

public class StatusHolder
{
  private RequestState state;
  private Object payload;
  
  public StatusHolder(RequestState state, Object payload)
  {
    this.state = state;
    this.payload = payload;
  }
  
  public RequestState getState()
  {
    return state;
  }
  
  public Object getPayload()
  {
    return payload;
  }
}
