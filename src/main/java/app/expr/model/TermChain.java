/*
 * Pairs one group's committed terms with the term still being edited. Name, operator, value and
 * modifier calls go to that current term, while the group operator lives on the TermList.
 * pushCurrentTerm moves a complete term into the list and starts a blank one with the same
 * context.
 */
package app.expr.model;

import CVS.app.filter.value.FilterValue;
import CVS.G.f.c.expression.Operator;
import CVS.G.filter.manager.FilterManager2;

public class TermChain implements FilterValue
{
	protected TermList terms = new TermList();
	protected Term currentTerm = null;
	protected FilterManager2 context = null;

	public TermChain(FilterManager2 c)
	{
		this.currentTerm = new Term(c);
		this.context = c;
	}
	
	public void setGroupOperator(Operator op)
	{
		terms.setOperator(op);
	}

	public void setName(String name) throws ExpressionException
	{
		currentTerm.setName(name);
	}

	public void setOperator(Operator op)
	{
		currentTerm.setOperator(op);
	}

	public void setValue(String value)
	{
		currentTerm.setValue(value);
	}

	public void setModifier(Operator op)
	{
		currentTerm.setModifier(op);
	}

	public Operator getGroupOperator()
	{
		return terms.getOperator();
	}

	public boolean isModifierOpen()
	{
		return terms.isModifierOpen();
	}

	public String getName()
	{
		return currentTerm.getName();
	}

	public Term getCurrentTerm()
	{
		return currentTerm;
	}

	public void clearTerms()
	{
		terms.clear();
	}

	public Operator getOperator()
	{
		return currentTerm.getOperator();
	}

	public String getValue()
	{
		return currentTerm.getValue();
	}

	public void closeLastTerm()
	{
		terms.closeLastTerm();
	}

	public boolean isCurrentChanged()
	{
		return currentTerm.isChanged();
	}

	public Operator getModifier()
	{
		return currentTerm.getModifier();
	}

	public void pushCurrentTerm()
	{
		// An incomplete term stays current, so later setter calls can finish it.
		if (!currentTerm.isComplete())
		{
			return;
		}

		terms.addTerm(currentTerm);
		// The new term's changed flag stays false until a setter runs.
		currentTerm = new Term(this.context);
	}

	@Override
	public String toString()
	{
		return terms.toString();
	}

	public String getText()
	{
		return terms.getText();
	}
	
	@Override
	public Object clone()
	{
		// The constructor's fresh term and list are replaced by deep copies, so later edits to the
		// clone don't reach this chain's terms.
		TermChain cloned = new TermChain(this.context);
		
		cloned.terms = (TermList)this.terms.clone();
		cloned.currentTerm = (Term)this.currentTerm.clone();
		
		return cloned;
	}
}
