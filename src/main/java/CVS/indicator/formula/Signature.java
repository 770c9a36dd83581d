package CVS.indicator.formula;

import CVS.collections.ObjectListView;

/**
 * Defines a signature of a function: its name and its parameters.
 */
class Signature
{

	private String name;
	private ObjectListView params;
	
	/**
	 * Simple all-parameter constructor, function name plus the parameters required for building
	 * the function representation.
	 * @param name
	 * @param params
	 */
	public Signature(String name, ObjectListView params)
	{
		// Interning lets names be compared by identity. A null name throws a NullPointerException
		// here.
		this.name = name.intern();
		this.params = params;
	}
	
	/**
	 * Retrieves the name of the function used to resolve this signature
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Retrieves the parameters that are associated to the function
	 */
	public ObjectListView getParams()
	{
		return params;
	}
}
