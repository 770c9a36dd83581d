package CVS.order;

import CVS.util.ErrorReporter;
import CVS.orderentry.OrderEvent;
import CVS.contingency.OrderContingency;
import CVS.conditionalorders.ConditionalOrder;

/**
 * Enum for the order action initiator, whether the order is placed manually or by automated processes.
 *
 */
public enum ActionType
{
  MANUAL("CL", false),
  MANUAL_CLIENT_SIDE_CONTINGENCY("CC", false), //same as AUTOMATED_CLIENT_SIDE_CONTINGENCY (but generated via. manual actions)
  MANUAL_CONDITIONAL_ORDER("CO", false), //same as AUTOMATED_CONDITIONAL_ORDER (but generated via. manual actions)
  AUTOMATED_MARKET_MAKER("MM", true),
  AUTOMATED_CLIENT_SIDE_CONTINGENCY("CC", true),
  AUTOMATED_CONDITIONAL_ORDER("CO", true),
  AUTOMATED_WEB_API ("WS", true),
  AUTOMATED_ALGO("AL", true),
  AUTOMATED_OTHERS("", true);
  
  private String prefix;
  private boolean automated;
  private static ActionType[] cachedValues;



  static
  {
    // values() returns a new array on every call; caching it avoids that copy in the lookups
    // below.
    cachedValues = values();
  }

  ActionType(String prefix, boolean automated)
  {
    this.prefix = prefix;
    this.automated = automated;
  }
  
  public String getPrefix(){
    return prefix;
  }
  
  public boolean isAutomated(){
    return automated;
  }

  /**
   * Return the order action initiator by looking at the client order id prefix. If no prefix matches,
   * the default is MANUAL, or AUTOMATED_OTHERS for automated actions.
   *
   * @param clientOrderId The client order id from new order message.
   * @param isAuto whether the action is automated
   * @return MANUAL or some AUTOMATE - type
   */

	public static ActionType fromClientOrderId(String clientOrderId, boolean isAuto)
	{
    try
    {
      if(clientOrderId != null && clientOrderId.length() > 0){
        for (ActionType orderInitiatorType : cachedValues){
          // MANUAL and entries with empty prefixes are skipped, and only entries with the same
          // automated flag compete. The first match in declaration order wins, so "CC12" with
          // isAuto false gives MANUAL_CLIENT_SIDE_CONTINGENCY.
          if(orderInitiatorType != MANUAL && orderInitiatorType.automated == isAuto && orderInitiatorType.prefix != null && orderInitiatorType.prefix.length() > 0){
            if(clientOrderId.startsWith(orderInitiatorType.prefix)){
              return orderInitiatorType;
            }
          }
        }
      }
      if(!isAuto){
        return MANUAL;
      }
      else{
        return AUTOMATED_OTHERS;
      }
    }
		catch (Exception e)
		{
			ErrorReporter.report(e, ActionType.class, "ManualOrAutoActionType.fromClientOrderID() "+clientOrderId);
    }
	    // Reached only after an exception has been reported.
	    return MANUAL;
	}

  /**
   * Returns the order action initiator for an order entry event, MANUAL if none can be determined.
   *
   * @param orderEvent the order entry event
   * @return the action type
   */

  public static ActionType fromEventSource(OrderEvent orderEvent)
  {

    try
    {
      ActionType resultType = null;
      if(orderEvent != null){
        // The payload type is checked before the source, so contingencies and conditional orders
        // never reach the prefix scan.
        if(orderEvent.getPayload() instanceof OrderContingency){
          if(orderEvent.isAuto()){
            resultType = AUTOMATED_CLIENT_SIDE_CONTINGENCY;
          }
          else {
            resultType = MANUAL_CLIENT_SIDE_CONTINGENCY;
          }
        }
        else if(orderEvent.getPayload() instanceof ConditionalOrder){
          if(orderEvent.isAuto()){
            resultType = AUTOMATED_CONDITIONAL_ORDER;
          }
          else {
            resultType = MANUAL_CONDITIONAL_ORDER;
          }
        }
        else {

          // algo sources are matched by the first fitting prefix
          String messageSource = orderEvent.getSource();
          // "algo" is found in any case, but prefixes are compared case-sensitively in declaration
          // order. AUTOMATED_OTHERS has an empty prefix that matches any string, so "myalgo" gives
          // AUTOMATED_OTHERS while "AL1algo" gives AUTOMATED_ALGO.
          if(messageSource != null && messageSource.toLowerCase().contains("algo")){
            for (ActionType orderInitiatorType : cachedValues){
                if(messageSource.startsWith(orderInitiatorType.prefix)){
                  resultType = orderInitiatorType;
                  break;
                }
            }
          }
        }
      }
      if(resultType !=null){
        return resultType;
      }
    }

    catch (Exception e)
    {
      ErrorReporter.report(e, ActionType.class, "ManualOrAutoActionType.getFromOEEventSource() "+orderEvent);
    }
    // Reached when no type was found or after an exception has been reported.
    return MANUAL;
  }
}
