package CVS.ComponentsV2;

/**
 * Combo box entry; key is what getValue() returns, label is what is displayed.
 */
class SortOption
{
	String label,key;
	
	SortOption(String key,String label)
	{
		this.label = label;
		this.key = key;
	}
	/**
	 * Returns the label shown in the combo box.
	 */
	public String toString() 
	{
		return label;
	}
	/**
	 * Two options are equal when their keys are equal.
	 */
	public boolean equals(Object anObject) 
	{
		if(anObject instanceof SortOption)
		{
			return key.equals(((SortOption)anObject).key);
		}
		
		return super.equals(anObject);
	}
}
