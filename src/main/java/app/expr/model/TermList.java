/*
 * Ordered committed terms of one group under a group operator that defaults to PLUS. The list is
 * closed once its last term has the EOF modifier, set by closeLastTerm. After that, addTerm
 * ignores new terms until clear empties the list. toString wraps the terms as operator(terms), and
 * getText gives them bare.
 */
package app.expr.model;

import CVS.app.filter.value.FilterValue;
import CVS.G.f.c.expression.Operator;

import java.util.Vector;

public class TermList implements FilterValue
{
	protected Operator operator = Operator.PLUS;
	protected Vector terms = new Vector();

	public TermList()
	{
	}

	public void addTerm(Term term)
	{
		if (term == null)
		{
			return;
		}

		// Adding after the closing term is skipped, so nothing follows EOF in a group.
		if (isModifierOpen())
		{
			return;
		}

		terms.add(term);
	}

	public void clear()
	{
		terms.clear();
	}

	public void closeLastTerm()
	{
		if (terms == null || terms.isEmpty())
		{
			return;
		}

		Term term = (Term) terms.lastElement();

		if (term == null)
		{
			return;
		}

		term.setModifier(Operator.EOF);
	}

	public Operator getOperator()
	{
		return operator;
	}

	public boolean isModifierOpen()
	{
		// True only when the last term's modifier is EOF; an empty list gives false.
		if (terms == null || terms.isEmpty())
		{
			return false;
		}

		Term term = (Term) terms.lastElement();

		if (term == null)
		{
			return false;
		}
		
		if ( term.getModifier() == Operator.EOF )
		{
			return true;
		}

		return false;
	}

	public void setOperator(Operator op)
	{
		this.operator = op;
	}

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer("");

		if (terms.isEmpty())
		{
			return "";
		}

		if (operator == null)
		{
			return buf.toString();
		}

		buf.append(operator.toString());
		buf.append('(');

		for (int i = 0; i < terms.size(); i++)
		{
			buf.append(terms.get(i));
		}

		buf.append(')');

		return buf.toString();
	}

	public String getText()
	{
		StringBuffer buf = new StringBuffer("");

		if (terms.isEmpty())
		{
			return "";
		}

		// A null group operator yields empty text here too, even with terms present.
		if (operator == null)
		{
			return buf.toString();
		}

		for (int i = 0; i < terms.size(); i++)
		{
			buf.append(terms.get(i));
		}

		return buf.toString();
	}
	
	@Override
	public Object clone()
	{
		TermList cloned = new TermList();
		cloned.operator = this.operator;
		
		for ( int i = 0; i < this.terms.size(); i++)
		{
			// Each term is deep-copied and re-added through addTerm, so its null and closed-list
			// checks apply to the copy.
			cloned.addTerm( (Term)((Term)this.terms.get(i)).clone() );
		}
		
		return cloned;
	}
}
