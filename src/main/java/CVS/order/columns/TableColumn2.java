/*
 * Pairs an OrderColumn with a changeable position index. It copies the column's key and label and
 * reads its header from the TableHeaders messages once, at construction. Equality, hashing and
 * toString all go by that header alone, so two instances at different indexes can compare equal.
 */
package CVS.order.columns;

import CVS.i18n.Messages;

import java.util.Objects;

public class TableColumn2 
{
	private String key;
	private String label;
	private int index;
	private OrderColumn column;
	private String header;

	public TableColumn2(OrderColumn col,int index) 
	{
		this.key=col.getKey();
		this.label=col.getLabel();
		this.index=index;
		this.column=col;
		this.header=Messages.getMessage("TableHeaders",key);
	}
	public String getKey() {
		return key;
	}
	public OrderColumn getColumn() {
		return column;
	}
	public String getHeader() {
		return header;
	}
	public String getLabel() {
		return label;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof TableColumn2)
		{
			TableColumn2 col=(TableColumn2)obj;
			return toString().equals(col.toString());
		}
		return false;
	}

	@Override
	public int hashCode() 
	{
	    final int prime = 31;
	    int result = 1;
	    // With header h this gives 31 + h.hashCode(); Objects.hashCode maps a null header to 0,
	    // giving 31.
	    result = prime * result + Objects.hashCode(toString());
	    return result;
	}
	@Override
	public String toString() 
	{
		return header;
	}

}
