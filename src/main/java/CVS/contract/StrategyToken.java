package CVS.contract;

/**
 * simple token 
 * consisting of
 * <ol><li>text
 * <li>options
 * </ol>
 */
public class StrategyToken {

	/** text base */
	public String text;
	
	/**
	 * options part or null if no option combination was found 
	 */
	public String options;
}
