/*
 * Shared trade ticket colors: a blue, a red and standard white.
 */
package CVS.trade.ticket;

import java.awt.Color;

class TradeTicketColors {

	static final Color BLUE = new Color(76, 113, 157); // 4C719D
	static final Color RED = new Color(224, 78, 78); // E04E4E
	static final Color WHITE = Color.WHITE;
}
