/*
 * Position record whose fields the encoder writes into one position node.
 */
package trade.order;

public class Holding {

	public String symbol;
	public double cost;
	public String quantity;
	public double marketValue;
}
