/*
 * Builds typed parameter blocks, either directly from an id, an optional label and value data, or
 * from an XML node whose kind attribute selects the concrete type. The shorter overloads pass null
 * for the label and for the bounds or allowed values. The XML path returns null instead of
 * throwing when the node, its id or its kind is missing or the kind is not recognized.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.K.a.data.IntData;
import CVS.K.a.data.NumericData;
import CVS.K.a.data.StringData;
import parameter.ContractParameter;
import parameter.IntParameter;
import parameter.NumericParameter;
import parameter.StringParameter;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class BlockFactory extends LifecycleObject {

	/**
	 * Protected constructor: instances are created within this package or by subclasses, for
	 * example by ParamStore.
	 */
	protected BlockFactory() {
	}
	
	@Override
	protected void release() {
		if(isReleased2())
			return;
		
		super.release();
	}
	
	// ========================
	// basic model blocks
	//=========================
	
	public IntParameter createIntBlock(String id, IntData value) 
	{
		return createIntBlock(id, null, value, null, null); 
	}

	public IntParameter createIntBlock(String id, String label, IntData value, IntData min, IntData max) 
	{
		IntParameter param = new IntParameter(id);
		// The value and both bounds are set in one call; the two-argument overload passes null for
		// min, max and label.
		param.setRange(value, min, max);
		param.setLabel(label);
		
		return param;
	}
		
	public NumericParameter createNumericBlock(String id, NumericData value) 
	{
		return createNumericBlock(id, null, value, null, null); 
	}

	public NumericParameter createNumericBlock(String id, String label, NumericData value) 
	{
		return createNumericBlock(id, label, value, null, null); 
	}
	
	public NumericParameter createNumericBlock(String id, String label, NumericData value, NumericData min, NumericData max) 
	{
		NumericParameter param = new NumericParameter(id);
		param.setRange(value, min, max);
		param.setLabel(label);
		
		return param;
	}
	
	public ContractParameter createContractBlock(String id, String label)
	{
		ContractParameter param = new ContractParameter(id);
		param.setLabel(label);
		
		return param;
	}
	
	public StringParameter createStringBlock(String id, StringData value) 
	{
		return createStringBlock(id, null, value, null); 
	}
	
	public StringParameter createStringBlock(String id, String label, StringData value, StringData[] values)
	{
		StringParameter param = new StringParameter(id);
		// The current value and the permitted set are given together; the short overload passes
		// null for the set.
		param.setAllowedValues(value, values);
		param.setLabel(label);
		
		return param;
	}
	
	//===================
	// creating blocks
	//===================

	public Param2 createBlockFromXml(XmlNode node)
	{
		Param2 block = null;
		
		try
		{	
			if(node != null)
			{
				String id = node.getAttribute("id");
				String kind = node.getAttribute("kind");

				if(id != null && kind != null)
				{
					// Kinds other than INT, NUMERIC, CONTRACT and STRING leave block null, which
					// skips the reading below and makes the method return null.
					InputType type = AlgoEnumCodes.parameterTypeFromName(kind);
					if(type == InputType.INT)
						block = new IntParameter(id);
					else if(type == InputType.NUMERIC)
						block = new NumericParameter(id);
					else if(type == InputType.CONTRACT)
						block = new ContractParameter(id);
					else if(type == InputType.STRING)
						block = new StringParameter(id);
				}
				
				// start reading the block values
				if(block != null)
				{
					// The node's text content becomes the label, not the value; subclass-specific
					// fields are read afterwards by loadXml.
					String value = node.getValue();
					if(value != null)
						block.setLabel(value);

					String source = node.getAttribute("source");
					// A source attribute is turned into a ParamLink by
					// AlgoEnumCodes.classReferenceFromName.
					if(source != null)
						block.setSource(AlgoEnumCodes.classReferenceFromName(source));

					block.loadXml(node); 
				}
			}
		}
		catch(Throwable ex)
		{
			// block is assigned before the reading steps, so a failure during reading still
			// returns the partly loaded block.
			ErrorReporter.report(ex, getClass(), "ALGO - create block from xml");
		}
		
		return block;
	}
	
}
