/*
 * Parameter collection that, unlike ParamList, builds its parameters from XML: each child node is
 * passed to its own BlockFactory and every non-null block is appended. A lookup by name scans the
 * list in order under its lock and returns the first match or null.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

class ParamStore extends LifecycleObject implements ExtendedBlockInputs {

	private ObjectList paramNames;
	private ObjectList params;
	private BlockFactory blockFactory;
	
	public ParamStore() {
		params = new ObjectList(2);
		paramNames = new ObjectList(2);
		blockFactory = new BlockFactory();
	}

	@Override
	public void release()
	{
		if(isReleased2())
			return;
		
		paramNames.release();
		
		synchronized(params) {
			for(int i = 0; i < params.size(); i++)
				((Param2) params.get(i)).release();
			
			params.release();
		}
		
		blockFactory.release();
		super.release();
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
		// There is no try block here, so an exception from a parameter with a null name propagates
		// to the caller.
		synchronized(params) {
			for(int i = 0; i < params.size(); i++) {
				Param2 cp = (Param2) params.get(i);
				if(cp.getName().equals(name)) {
					param = cp;
					break;
				}
			}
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
				
				// Blocks are appended without checking for existing names, so calling loadParams
				// twice adds every parameter a second time.
				Param2 param = blockFactory.createBlockFromXml(child);
				// unknown or broken blocks come back as null
				if(param != null)
					params.add(param);
			}
		}
		catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO - load params from XML");
		}
	}
}
