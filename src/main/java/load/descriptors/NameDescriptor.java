package load.descriptors;

/**
 * Holds the target string name/id.
 */
public class NameDescriptor
extends Descriptor
{
	/** String descriptor */
	private String name;
	
	/** Cached hash code */
	private int hash;
	/**
	 * The hash is computed once, since the name never changes after construction.
	 */
	private boolean hashed;
	
	
	/**
	 * Constructor.
	 * 
	 * @param name  name value
	 */
	public NameDescriptor(String name)
	{
		this.name = name;
	}
	

	@Override
	public boolean equals(Object o)
	{
		if(o instanceof NameDescriptor)
		{
			if(name != null)
			{
				NameDescriptor obj2 = (NameDescriptor)o;
				return name.equals(obj2.name);
			}
		}
		
		return super.equals(o);
	}
	
	
	@Override
    public int hashCode() 
    {
		// For example, a null name hashes to 31.
		if(!hashed)
		{
			final int prime = 31;
			int result = 1;
			
			hash = prime * result + ((name == null) ? 0 : name.hashCode());
			hashed = true;
		}
		
		return hash;
    }
    
}
