/*
 * Static helpers for trade ticket panels: a recursive opacity setter and a substring remover.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Container;

class TradeTicketUtils {
	private TradeTicketUtils() {
	}

	/**
	 * Walks the whole component tree depth first; only ComponentPanel nodes change opacity, but
	 * every Container is descended.
	 */
	public static void setOpaqueRecursive(Component comp, boolean opaque) {
		if (comp instanceof ComponentPanel) {
			ComponentPanel cp = (ComponentPanel) comp;
			cp.setOpaque(opaque);
		}

		if (comp instanceof Container) {
			for (int i = 0; i < ((Container) comp).getComponentCount(); i++)
				setOpaqueRecursive(((Container) comp).getComponent(i), opaque);
		}
	}

	/**
	 * Removes a string (auxiliary) from a given string (contract)
	 *
	 * @param contract Contract名称
	 * @param auxiliary Contract中需要删除的属性字符串
	 */
	public static String removeText(String contract, String auxiliary) {
		String ret = contract;

		try {
			// An empty auxiliary is skipped because indexOf of an empty string always returns 0
			// and the loop would never end. Removal repeats until no match remains, so removing
			// "ab" from "aabb" gives "". Null input is reported, and contract is returned
			// unchanged.
			if (auxiliary.length() > 0) {
				int index = -1;
				while ((index = ret.indexOf(auxiliary)) >= 0) {
					ret = ret.substring(0, index) + ret.substring(index + auxiliary.length());
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, TradeTicketUtils.class, "Trade Ticket - remove text");
		}

		return ret;
	}
}
