/*
 * Builds a filter expression step by step. Each setter edits the term being entered in the current
 * TermChain, then sends listeners a preview of the whole open group. flush moves a complete term
 * into the chain. Once the chain's last term has the EOF modifier, flush saves the chain's
 * bracketed text into parts and empties the chain. toString joins the saved texts, while render
 * and describe show the unsaved work.
 */
package app.expr.model;

import CVS.app.filter.value.FilterValue;
import CVS.G.f.c.expression.Operator;
import CVS.G.filter.manager.FilterManager2;

import java.util.Vector;

public class Expression implements FilterValue
{
	/**
	 * Group strings saved by flush, each from TermChain.toString, joined in order by toString.
	 */
	protected Vector parts = new Vector();
	
	protected TermChain current = null;
	protected Vector listeners = null;
	protected FilterManager2 context = null;

	public Expression(FilterManager2 c)
	{
		this.current = new TermChain(c);
		this.listeners = new Vector();
		this.context = c;
	}
	
	public void setGroupOperator(Operator op)
	{
		current.setGroupOperator(op);
		notifyListeners(describe());
	}

	public void setName(String name) throws ExpressionException
	{
		// If the name is rejected, the exception leaves before listeners are notified.
		current.setName(name);
		notifyListeners(describe());
	}

	public void setValue(String value)
	{
		current.setValue(value);
		notifyListeners(describe());
	}

	public void setOperator(Operator op)
	{
		current.setOperator(op);
		notifyListeners(describe());
	}

	public void setModifier(Operator op)
	{
		current.setModifier(op);
		notifyListeners(describe());
	}

	public Operator getGroupOperator()
	{
		return current.getGroupOperator();
	}

	public String getName()
	{
		return current.getName();
	}

	public TermChain getCurrent()
	{
		return current;
	}

	public Operator getOperator()
	{
		return current.getOperator();
	}

	public String getValue()
	{
		return current.getValue();
	}

	public Operator getModifier()
	{
		return current.getModifier();
	}

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	protected void notifyListeners(String term)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			Listener l = (Listener) listeners.get(i);
			l.onChange(term);
		}
	}

	// Commits a changed term and, once the last term is closed, stores the group text.
	public void flush()
	{
		// pushCurrentTerm moves the term only when all four parts are set, so an incomplete term
		// stays current.
		if (current.isCurrentChanged())
		{
			commitTerm();
		}

		// True when the last committed term has modifier EOF, which also makes TermList refuse
		// more terms until cleared.
		if (current.isModifierOpen())
		{
			String term = current.toString();

			parts.add(term);

			// Only the committed terms are dropped; the group operator and the current term stay.
			current.clearTerms();
		}
	}

	public void commitTerm()
	{
		current.pushCurrentTerm();
	}
	
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer("");
		
		for ( int i =0; i < parts.size(); i++ )
		{
			buf.append( parts.get( i ).toString() );
		}
		
		return buf.toString();
	}

	public String render()
	{
		return getCurrent().getText() + getCurrent().getCurrentTerm().toString();
	}

	public String describe()
	{
		Operator groupOperator = getGroupOperator();
		String description = render();

		description = groupOperator + "(" + description + ")";

		return description;
	}
	
	@Override
	public Object clone()
	{
		// The constructor gives the copy a new, empty listener list, so listeners are not carried
		// over.
		Expression cloned = new Expression( this.context );
		
		cloned.current = (TermChain)this.current.clone();
		
		for ( int i = 0; i < this.parts.size(); i++ )
		{
			cloned.parts.add( (String)this.parts.get(i) );
		}
		
		return cloned;
	}

}
