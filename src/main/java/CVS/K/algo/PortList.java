/*
 * Holds a block's ports in insertion order with a parallel list of their names, exposed as views
 * through getStart for the names and getEnd for the ports. A lookup by name is a first-match
 * linear scan under a lock on the ports list. loadPorts only configures ports already added
 * through addPort, matching each XML child by its id attribute.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

class PortList extends LifecycleObject implements BlockOutputs {

	private ObjectList ports;
	private ObjectList portNames;
	
	public PortList() {
		ports = new ObjectList(1);
		portNames = new ObjectList(1);
	}

	@Override
	public void release()
	{
		if(isReleased2())
			return;
		
		synchronized(ports) {
			for(int i = 0; i < ports.size(); i++)
				((Port) ports.get(i)).release();
			
			ports.release();
		}
		
		portNames.release();
		super.release();
	}
	
	void addPort(Port port)
	{
		if(port == null)
			return;
		
		// Ports and names are appended together, so index i refers to the same port in both lists;
		// null ports are skipped, which keeps that pairing.
		ports.add(port);
		portNames.add(port.getName());
	}
	
	@Override
	public int size() {
		return ports.size();
	}

	@Override
	public ObjectListView getStart() {
		return portNames.getView();
	}

	@Override
	public ObjectListView getEnd() {
		return ports.getView();
	}
	
	@Override
	public Port getOutput(String name) {
		Port port = null;
		synchronized(ports) {
			for(int i = 0; i < ports.size(); i++) {
				Port cp = (Port) ports.get(i);
				if(cp.getName().equals(name)) {
					port = cp;
					break;
				}
			}
		}
		
		return port;
	}
	
	//==================
	// persist
	//==================
	
	void loadPorts(XmlNode node)
	{
		try
		{
			Vector<XmlNode> children = node.getChildren();
			for(XmlNode child : children) {
				String id = child.getAttribute("id");
				if(id == null)
					continue;
				
				Port port = getOutput(id);
				if(port == null)
					continue;
				
				// Children with no id, or with an id that matches no port, are skipped silently.
				port.loadXml(child);
			}
		}
		catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO - load ports from XML");
		}
	}
	
}
