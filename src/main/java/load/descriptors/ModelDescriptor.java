package load.descriptors;

import CVS.workspace.PlaceOrderRequest;

/**
 * Hold the specific information to load order item types.
 */
public class ModelDescriptor
extends Descriptor
{
	/** Model descriptor. */
	private PlaceOrderRequest model;


	/**
	 * Constructor.
	 * 
	 * @param model  Model descriptor.
	 */
	public ModelDescriptor(PlaceOrderRequest model)
	{
		super();
		this.model = model;
	}
	
	
	/**
	 * Model descriptor.
	 * 
	 * @return Model descriptor.
	 */
	public PlaceOrderRequest getModel()
	{
		return this.model;
	}
	

	@Override
	public boolean equals(Object o)
	{
		if(o instanceof ModelDescriptor)
		{
			ModelDescriptor obj2 = (ModelDescriptor)o;
			// With a null model, equality falls back to identity.
			if(this.model != null)
			{
				return this.model.equals(obj2.model);
			}
		}
		
		return super.equals(o);
	}


	@Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        // The result is 31 plus the model's hash, so a null model gives 31.
        result = prime * result + ((model == null) ? 0 : model.hashCode());
        return result;
    }
}
