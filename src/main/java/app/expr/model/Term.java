/*
 * Holds one condition of a group: a filter name, a comparison operator, a value, and a modifier
 * that links it to the next term or ends the group with EOF. isComplete requires all four parts.
 * toString renders the parts left to right, stops at the first missing one and quotes the value by
 * its filter type.
 */
package app.expr.model;

import CVS.app.filter.value.FilterValue;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;
import CVS.G.filter.manager.FilterManager2;

public class Term implements FilterValue
{
	protected String name = null;
	protected Operator operator = null;
	protected String value = null;
	protected Operator modifier = null;
	protected FilterManager2 context = null;
	/**
	 * Set by setters and never cleared here; a committed term is replaced by a new Term instead.
	 */
	protected boolean changed = false;
	
	public Term(FilterManager2 c)
	{
		context = c;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Operator getOperator()
	{
		return operator;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public Operator getModifier()
	{
		return modifier;
	}
	
	public void setName(String name) throws ExpressionException
	{
		// A null name is accepted; a non-null one must be known to the context, otherwise the old
		// name is kept.
		if (name != null && !context.hasFilter(name))
		{
			throw new ExpressionException("Variable its not defined!");
		}
		this.name = name;
		this.changed = true;
	}
	
	public void setOperator(Operator operator)
	{
		this.operator = operator;
		this.changed = true;
	}
	
	public void setValue(String value)
	{
		// Empty input is stored as null and leaves changed as it was.
		if (value == null || value.equals(""))
		{
			this.value = null;
			return;
		}
		
		this.value = value;
		this.changed = true;
	}
	
	public void setModifier(Operator modifier)
	{
		this.modifier = modifier;
		this.changed = true;
	}
	
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer("");
		
		if (name == null || name.equals(""))
		{
			return buf.toString();
		}
		
		buf.append('[');
		buf.append(name);
		buf.append(']');
		
		if (operator == null)
		{
			return buf.toString();
		}
		
		buf.append(' ');
		buf.append(operator.toString());
		buf.append(' ');
		
		if ( value != null )
		{
			String displayValue = value;
			ValueType type = context.getFilterType(name);
			
			// A value x shows as 'x' for a STRING filter, {x} for a date filter, and bare
			// otherwise.
			if ( type == ValueType.STRING )
			{
				displayValue = "'" + value + "'";
			}
			else if ( ValueType.isDate(type))
			{
				displayValue = "{" + value + "}";
			}
				
			buf.append(' ');
			buf.append(displayValue);
			buf.append(' ');
		
			// EOF marks the group's end and is not printed.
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
	
	/**
	 * EOF counts as a set modifier, so a group-closing term is complete.
	 */
	public boolean isComplete()
	{
		if (name == null)
		{
			return false;
		}
		
		if (operator == null)
		{
			return false;
		}
		
		if (value == null)
		{
			return false;
		}
		
		if (modifier == null)
		{
			return false;
		}
		
		return true;
	}
	
	public boolean isChanged()
	{
		return this.changed;
	}
	
	@Override
	public Object clone()
	{
		Term cloned = new Term(this.context);
		cloned.name = this.name;
		cloned.modifier = this.modifier;
		cloned.changed = this.changed;
		cloned.operator = this.operator;
		cloned.value = this.value;
		
		return cloned;
	}
	
}
