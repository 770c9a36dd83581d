/*
 * Lists four product types, each with its display name.
 */
package CVS.filter.header;

public enum ProductType {

	FUTURES("Futures"),
	OPTIONS("Options"),
	STRATEGIES("Strategies"),
	EQUITIES("Equities");
	
	private String label; 
	
	private ProductType(String label)
	{
		this.label = label;
	}	
}
