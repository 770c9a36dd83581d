/*
 * Holds a block's parameters in insertion order, with a parallel list of their names, and answers
 * lookups by name through a linear scan under a lock on the params list. Loading from XML only
 * updates parameters already added through addParam. Each child's id selects an existing
 * parameter, whose label, source link and subclass-specific fields are then read.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

class ParamList extends LifecycleObject implements BlockInputs {

	private ObjectList paramNames;
	private ObjectList params;
	
	public ParamList() {
		params = new ObjectList(2);
		paramNames = new ObjectList(2);
	}

	@Override
	public void release()
	{
		if(isReleased2())
			return;
		
		paramNames.release();
		
		// Each parameter is released before the list itself, under the same lock that lookups use.
		synchronized(params) {
			for(int i = 0; i < params.size(); i++)
				((Param2) params.get(i)).release();
			
			params.release();
		}
		
		super.release();
	}
	
	void addParam(Param2 param)
	{
		if(param == null)
			return;
		
		// Null is ignored and duplicate names are accepted; getParameter then returns the first
		// match.
		params.add(param);
		paramNames.add(param.getName());
	}
	
	@Override
	public int size() {
		return params.size();
	}
	
	@Override
	public ObjectListView getPeriod() {
		return params.getView();
	}

	@Override
	public Param2 getParameter(String name) {
		Param2 param = null;
		try {
			synchronized(params) {
				for(int i = 0; i < params.size(); i++) {
					Param2 cp = (Param2) params.get(i);
					// cp.getName() is the receiver, so a null name argument matches nothing, while
					// a parameter with a null name throws; that exception is reported and the
					// lookup returns null.
					if(cp.getName().equals(name)) {
						param = cp;
						break;
					}
				}
			}
		}
		catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO - get param for: " + name);
		}
		
		return param;
	}
	
	//==================
	// persist
	//==================
	
	void loadParams(XmlNode node)
	{
		try {
			Vector<XmlNode> children = node.getChildren();
			for(XmlNode child : children) {
				String id = child.getAttribute("id");
				if(id == null)
					continue;
				
				Param2 param = getParameter(id);
				if(param == null)
					continue;
				
				String value = child.getValue();
				if(value != null)
					param.setLabel(value);

				String source = child.getAttribute("source");
				if(source != null)
					param.setSource(AlgoEnumCodes.classReferenceFromName(source)); 
				
				param.loadXml(child);
			}
		}
		catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO - load params from XML");
		}
	}

}
