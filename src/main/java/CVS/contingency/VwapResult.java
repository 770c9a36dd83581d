/*
 * Carries the outcome of a slice generation: a success flag, an error message, a list of market
 * child orders and a volume figure. fromXml and toXml convert it to and from a "vwap_result" node
 * whose "ticket" children hold each order's quantity and GMT valid-until time. fromXml rebuilds
 * full orders by copying side, account and contract from the routed parent order. Both conversions
 * report exceptions and return null instead of throwing.
 */
package CVS.contingency;

import CVS.order.algo.VolumeWeightedOrder;
import CVS.contract.Contract;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * this class represents a combination of success/error and output data (tickets) from a VWAP-generation process <br>
 * when success is true, a list of Order objects is ready to be used <br>
 * when success is false, the error field should contain an explanation that can be presented to users
 */
public class VwapResult {
	boolean success = false;
	String error;
	/**
	 * Null rather than empty when there are no tickets, so callers must check for null.
	 */
	ArrayList tickets = null;
	/**
	 * NaN means no volume was set or parsed.
	 */
	double volume = Double.NaN;

	VwapResult() {
		;
	}

	public static VwapResult fromXml(XmlNode xml, VolumeWeightedOrder routedOrder) {
		try {
			// A missing node, or one with another tag code, yields null rather than a failed
			// result.
			if ((xml == null) || (!"vwap_result".equals(xml.getCode()))) {
				return null;
			}
			VwapResult res = new VwapResult();
			// Any value other than "true" in any case, including a missing attribute, means
			// failure.
			if ("true".equalsIgnoreCase(xml.getAttribute("success"))) {
				res.success = true;
			} else {
				res.success = false;
			}
			res.error = xml.getAttribute("error");
			String temp = xml.getAttribute("volume");
			if (temp != null) {
				// An unparsable volume is ignored and leaves NaN.
				try {
					res.volume = Double.parseDouble(temp);
				} catch (Throwable ex) {
					;
				}
			}
			res.tickets = null;
			Vector ticketSet = xml.getChildren();
			if ((ticketSet != null) && (ticketSet.size() > 0)) {
				Contract fullContract = routedOrder.getContract();
				Side side = routedOrder.getBuySell();
				Security security = (Security) routedOrder.getAccount();
				ArrayList tickets = new ArrayList(ticketSet.size());
				for (Iterator it = ticketSet.iterator(); it.hasNext();) {
					XmlNode ticket = (XmlNode) it.next();
					// Children with other codes are skipped. The index attribute is read only for
					// the error report.
					if ("ticket".equals(ticket.getCode())) {
						String indexStr = ticket.getAttribute("index");
						try {
							int qty = Integer.parseInt(ticket.getAttribute("qty"));
							long time = Long.parseLong(ticket.getAttribute("gmtTime"));
							MultiLegOrder newTicket = new MultiLegOrder(1);
							newTicket.setCurrentLegInstrument(side);
							newTicket.setPricing(security);
							newTicket.setCurrentLegQuantity(qty);
							newTicket.setCurrentLegSecurity(fullContract);
							newTicket.setRouting(OrderType.MKT);
							newTicket.setValidUntil(time);
							tickets.add(newTicket);
						} catch (Throwable ex) {
							ErrorReporter.report(ex, VwapResult.class, "VWAPTicketsGenerator.Result.fromXML for index "
									+ indexStr);
							// Rethrown so the outer handler discards the whole result: one bad
							// ticket yields null, not a partial list.
							throw ex;
						}
					}
				}
				// Only a non-empty list is kept, so children with no "ticket" nodes leave tickets
				// null.
				if ((tickets != null) && (tickets.size() > 0)) {
					res.tickets = tickets;
				}
			}
			return res;
		} catch (Throwable ex) {
			ErrorReporter.report(ex, VwapResult.class, "VWAPTicketsGenerator.Result.fromXML");
			return null;
		}
	}

	/**
	 * Writes volume only on success, and writes count whenever the list exists, even when it is
	 * empty. Ticket indexes start at 0 because index is incremented before first use.
	 */
	public XmlNode toXml() {
		try {
			XmlNode xml = new XmlNode("vwap_result");
			xml.setAttribute("success", "" + success);
			// A null error is written as an empty string.
			xml.setAttribute("error", error == null ? "" : error);
			if (success) {
				xml.setAttribute("volume", "" + volume);
			}
			if (tickets != null) {
				xml.setAttribute("count", "" + tickets.size());
			}
			if ((tickets != null) && (tickets.size() > 0)) {
				int index = -1;
				for (Iterator it = tickets.iterator(); it.hasNext();) {
					index += 1;
					MultiLegOrder ticket = (MultiLegOrder) it.next();
					XmlNode node = new XmlNode("ticket");
					node.setAttribute("index", "" + index);
					node.setAttribute("qty", "" + ticket.getCurrentLegQuantity());
					node.setAttribute("gmtTime", "" + ticket.getValidUntil());
					xml.addChild(node);
				}
			}
			return xml;
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "VWAPTicketsGenerator.Result.toXML");
			return null;
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public ArrayList getTickets() {
		return tickets;
	}

	public double getVolume() {
		return volume;
	}
}
