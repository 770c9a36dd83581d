package CVS.trades.recap2;

/**
 * a source (context) from which the trades recap window can be opened
 */
public interface TradesRecapContext extends RecapListener{
	
	
	

}
