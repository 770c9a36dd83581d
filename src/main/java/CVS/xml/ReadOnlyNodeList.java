/*
 * Vector that XmlNode hands out, as one shared instance, for every node without children. Each
 * add, addAll, addElement and insertElementAt call here is turned into an error report and leaves
 * the list unchanged.
 */
package CVS.xml;

import CVS.util.ErrorReporter;

import java.util.Collection;
import java.util.Vector;

/**
 * Empty list returned for nodes without children.
 * All adding methods are blocked and every call of one of them
 * is reported as an error.
 */
class ReadOnlyNodeList extends Vector
{
	public ReadOnlyNodeList ()
	{
		super (0);
	}

	public boolean rejectAdd(XmlNode obj)
	{
		rejectModification("add");
		return false;
	}

	public void rejectInsert(int index, XmlNode obj)
	{
		rejectModification("add");
	}

	@Override
	public boolean addAll(Collection c)
	{
		rejectModification("addAll");
		return false;
	}

	@Override
	public boolean addAll(int index, Collection c)
	{
		rejectModification("addAll");
		return false;
	}

	public void rejectAddElement(XmlNode obj)
	{
		rejectModification("addElement");
	}

	public void rejectInsertElementAt(XmlNode obj, int index)
	{
		rejectModification("insertElementAt");
	}

	/**
	 * Throws and at once catches an IllegalAccessException only to pass a Throwable to
	 * ErrorReporter. The caller therefore never sees an exception.
	 */
	private void rejectModification(String methodName)
	{
		try {
			throw new IllegalAccessException(
				"The access to " + methodName +
				"() method is prohibited!");
		} catch (Throwable localError) {
			ErrorReporter.report(localError, getClass(),
				methodName + "() method called");
		}
	}

	/**
	 * The argument is cast to XmlNode before the rejection, so a non-XmlNode argument raises
	 * ClassCastException instead of being reported.
	 */
	@Override
	public void add(int index, Object obj)
	{
		rejectInsert(index, (XmlNode)obj);
	}

	@Override
	public boolean add(Object obj)
	{
		return rejectAdd((XmlNode)obj);
	}

	@Override
	public void addElement(Object obj)
	{
		rejectAddElement((XmlNode)obj);
	}

	@Override
	public void insertElementAt(Object obj, int index)
	{
		rejectInsertElementAt((XmlNode)obj, index);
	}

}
