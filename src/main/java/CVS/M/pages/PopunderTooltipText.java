/*
 * Provides static helpers that turn a PositionWrapper into HTML text for tooltip lines and
 * previews, and merge a fill list into one wrapper. Each text joins up to three parts: a status
 * phrase from the event type and payload, the account description, and an order summary chosen by
 * payload type. Parts whose source is null are left out. On failure tooltipText returns null and
 * previewText returns an empty string; both report the throwable.
 */
package CVS.M.pages;

import CVS.r.order.MessageView;
import CVS.order.EventType;
import CVS.order.text.OrderTextFormatter;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class PopunderTooltipText
	{
	/**
	 * Returns null for a null or empty list. The message joins every non-null wrapper's text, each
	 * followed by a newline. Order, payload, label, owner and event type come only from index 0,
	 * so they stay unset if that element is null.
	 */
	public static PositionWrapper mergeFills(final OrderList fills)
		{
		if (fills!=null && fills.size()>0)
			{
			PositionWrapper res=new PositionWrapper();			
			StringBuilder sb = StringBuilderPool.borrow();
			for (int idx=0;idx<fills.size();++idx)
				{
				PositionWrapper pw=fills.get(idx);
				if (pw!=null)
					{
					sb.append(pw.getText()).append("\n");
					if (idx==0)
						{
						res.setOrder(pw.getOrder());
						res.setPayload(pw.getPayload());
						res.setLabel(pw.getLabel());
						res.setOwner(pw.getOwner());
						res.setEventType(pw.getEventType());						
						}
					}
				}
			res.setMessage(sb.toString());
			// The builder belongs to a shared pool, so its text is copied out with toString before
			// the builder is recycled.
			StringBuilderPool.recycle(sb);
			return res;
			}
		return null;
		}
		
	public static String tooltipText(final PositionWrapper pw)
		{			
		if (pw==null) return null;
		try
			{
			StringBuilder sb=new StringBuilder();
			sb.append("<html>");
			final EventType et=pw.getEventType();
	
			if (et!=null)
				{
				sb.append(statusText(pw.getPayload(),et));
				}
			MessageView mv=pw.getOrder();
			if (mv!=null)
				{
				// With both parts present, the result reads "<html>STATUS - Account: ACC
				// SUMMARY</html>"; with no event type the separator is omitted.
				if (et!=null) sb.append(" - ");
				sb.append("Account: ").append(mv.getDescription());
				sb.append(" ");
				}
			String ordSummary=detailText(pw);
			if (ordSummary!=null) sb.append(ordSummary);
			sb.append("</html>");
			return sb.toString();
			}
		catch (final Throwable t)
			{
			ErrorReporter.report(t,PopunderTooltipText.class,"exception creating popunder tooltip text");
			return null;
			}
		}
		
	public static String previewText(final PositionWrapper pw)
		{			
		if (pw==null) return "";
		try
			{
			EventType et=pw.getEventType();
			MessageView mv=pw.getOrder();
			StringBuilder sb=new StringBuilder();
			sb.append("<html>");
			if (et!=null)
				{
				sb.append(statusText(pw.getPayload(),et));
				}
			if (mv!=null)
				{
				if (et!=null) sb.append(" - ");
				// Shows the account as description@adapter type, with the summary on its own line
				// after <br/>.
				sb.append(mv.getDescription()).append("@").append(OrderTextFormatter.describeAdapterType(mv.getAccount()));
				}
			String ordSummary=detailText(pw);
			if (ordSummary!=null)
				{
				sb.append("<br/>");
				sb.append(ordSummary);
				}
			sb.append("</html>");
			return sb.toString();
			}
		catch (final Throwable t)
			{
			ErrorReporter.report(t,PopunderTooltipText.class,"exception creating popunder preview text");
			return "";
			}
		}

	/**
	 * Picks the summary by payload type. Placed and replaced info prefer the full description of
	 * the attached order; otherwise they fall back to "#id " plus the ticket, and the id prefix is
	 * dropped when the id string is null. Any other payload type yields null.
	 */
	private static String detailText(final PositionWrapper pw)
		{
		if (pw==null) return null;
		if (pw.getPayload()==null) return null;
		Object r=pw.getPayload();
		if (r instanceof FilledOrder)
			{									
			return OrderText.describeOrder((FilledOrder)r);
			}
		else if (r instanceof CVSOrder)
			{
			return OrderStatusHelper.describeOrderPrefixed((CVSOrder)r,true);
			}
		else if (r instanceof OrderPlacedInfo)
			{
			final OrderPlacedInfo opi=(OrderPlacedInfo)r;
			String orderIdStr=opi.getOrderIdStr();
			CVSOrder order=opi.getOrder(); 
			if (order!=null)
				{
				return OrderStatusHelper.describeOrderPrefixed(order, true);
				}
			return (orderIdStr!=null ? "#" + orderIdStr + " ":"") + OrderTextFormatter.describeTicket(opi.getTicket());
			}
		else if (r instanceof OrderReplacedInfo)
			{
			final OrderReplacedInfo ori=(OrderReplacedInfo)r;
			String orderIdStr=ori.getNewOrderIdStr();
			CVSOrder order=ori.getOrder();
			if (order!=null)
				{
				return OrderStatusHelper.describeOrderPrefixed(order, true);
				}
			else
				{
				return (orderIdStr!=null ? "#" + orderIdStr + " ":"") + OrderTextFormatter.describeTicket(ori.getNewOrderTicket());
				}
			}
		return null;
		}
	
	/**
	 * Takes the order from placed or replaced info. For ORDER_PLACED, a parked order that is not
	 * yet accepted reads "Order PARKED"; otherwise the order's accepted flag shapes the phrase.
	 */
	private static String statusText(Object rec, EventType et)
		{
		String res=null;
		final CVSOrder order;
		CVSOrder _order=null;
		FilledOrder fill=null;
		if (rec instanceof OrderPlacedInfo) _order=((OrderPlacedInfo)rec).getOrder();
		if (rec instanceof OrderReplacedInfo) _order=((OrderReplacedInfo)rec).getOrder();
		if (rec instanceof FilledOrder) fill=(FilledOrder)rec;
		order=_order;
		if (order!=null)
			{
			if (et==EventType.ORDER_PLACED)
				{
				if (OrderStatusHelper.isParked(order) 
							&& !order.isAccepted()) res="Order PARKED";
				else
					{
					res=OrderTextFormatter.describeMessageTypeWithCare(et, order.isAccepted());					
					}				
				}
			else
				{
				res=OrderTextFormatter.describeMessageTypeWithCare(et, order.isAccepted());
				}
			}
		// A booked fill overrides any earlier phrase and is described as accepted.
		if (fill!=null && fill.getBooked())
			{
			res=OrderTextFormatter.describeMessageTypeWithCare(et, true);
			}
		if (res==null)
			{
			// Used when no order or booked fill applied.
			res=OrderTextFormatter.describeMessageType(et);
			}
		return res;
		}
		
	}
