/*
 * Two public mutable flags; the recenterer argument is only null-checked and never kept.
 */
package CVS.ladder.view2;

class FlagHolder {

	public boolean dirty;
	public boolean locked;
	
	FlagHolder(PriceLadderRecenterer table) {
		java.util.Objects.requireNonNull(table);
		
	}

}
