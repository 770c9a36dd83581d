/*
 * Holds one parsed condition. value is the filter name, subtype the comparison operator, label the
 * literal, type the group's + or - operator, and modifier the link to the next condition or EOF.
 * Segmenter adds a token only when isComplete finds all five set. toString follows Term's text
 * form and leaves out type.
 */
package app.expr.parse;

import CVS.app.filter.value.FilterValue;
import CVS.G.f.c.expression.Operator;

public class Token implements FilterValue
{
	protected String value = null;
	protected Operator subtype = null;
	protected Operator type = null;
	protected String label = null;
	protected Operator modifier = null;
	
	public Token()
	{
		this.type = null;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public Operator getSubtype()
	{
		return subtype;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public Operator getModifier()
	{
		return modifier;
	}
	
	public Operator getType()
	{
		return type;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}

	public void setSubtype(Operator subtype)
	{
		this.subtype = subtype;
	}

	public void setLabel(String label)
	{
		// An empty label is stored as null, so isComplete rejects it.
		if (label == null || label.equals(""))
		{
			this.label = null;
			return;
		}
		
		this.label = label;
	}

	public void setModifier(Operator modifier)
	{
		this.modifier = modifier;
	}

	public void setType(Operator type)
	{
		this.type = type;
	}
	
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer("");
		
		if (value == null || value.equals(""))
		{
			return buf.toString();
		}
		
		buf.append('[');
		buf.append(value);
		buf.append(']');
		
		if (subtype == null)
		{
			return buf.toString();
		}
		
		buf.append(' ');
		buf.append(subtype.toString());
		buf.append(' ');
	
		if ( label != null )
		{
			buf.append(' ');
			buf.append(label);
			buf.append(' ');
		
			// EOF and a missing modifier both end the text without printing a link.
			if (modifier == null || modifier == Operator.EOF)
			{
				return buf.toString();
			}
			
			buf.append(' ');
			buf.append(modifier.toString());
			buf.append(' ');
		}
		
		return buf.toString();
	}
	
	@Override
	public Object clone()
	{
		// A field-by-field copy sharing the same string and Operator references.
		Token cloned = new Token();
		cloned.value = this.value;
		cloned.modifier = this.modifier;
		cloned.subtype = this.subtype;
		cloned.label = this.label;
		cloned.type = this.type;
		
		return cloned;
	}
	
	public boolean isComplete()
	{
		if (value == null)
		{
			return false;
		}
		
		if (subtype == null)
		{
			return false;
		}
		
		if (label == null)
		{
			return false;
		}
		
		if (modifier == null)
		{
			return false;
		}
		
		if (type == null)
		{
			return false;
		}
		
		return true;
	}
}
