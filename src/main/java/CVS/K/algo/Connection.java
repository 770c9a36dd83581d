/*
 * Abstract base for a link between two blocks that holds an id, a port kind, and the block and
 * port ids of its source and target. Only loadConnection fills the endpoint ids, reading them from
 * XML attributes. Subclasses supply port binding and the validity and runnable checks, and release
 * clears the endpoint ids before the base release runs.
 */
package CVS.K.algo;

import port.InputPort;
import port.OutputPort;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public abstract class Connection extends CVS.LifecycleObject
{
	private String id;
	private PortKind type;
	
	private String fromBlockId;
	private String fromPortId;
	
	private String toBlockId;
	private String toPortId;
	
	public Connection(String id, PortKind type)
	{
		this.id = id;
		this.type = type;
	}
	
	@Override
	public void release()
	{
		if(isReleased2())
			return;
		
		fromBlockId = null;
		fromPortId = null;
		toBlockId = null;
		toPortId = null;
		
		super.release();
	}
	
	public String getId() {
		return id;
	}
	
	public String getFromBlockId() {
		return fromBlockId;
	}
	
	public String getFromPortId() {
		return fromPortId;
	}
	
	public String getToBlockId() {
		return toBlockId;
	}
	
	public String getToPortId() {
		return toPortId;
	}
	
	//==================
	// load from xml
	//==================
	
	void loadConnection(XmlNode node)
	{
		try {
			// load the source
			String fromBlockId = node.getAttribute("fromBlockId");
			String fromPortId = node.getAttribute("fromPortId");
			// Both attributes of an end must be present for that end to be stored; a
			// half-specified end leaves the earlier values, null on a fresh object, unchanged.
			if(fromBlockId != null && fromPortId != null) {
				
			    // store the names
				this.fromBlockId = fromBlockId;
				this.fromPortId = fromPortId;
			}

	        // load the target
			String toBlockId = node.getAttribute("toBlockId");
			String toPortId = node.getAttribute("toPortId");
			if(toBlockId != null && toPortId != null) {
				
			    // store the names
			    this.toBlockId = toBlockId;
			    this.toPortId = toPortId;
			}	
		} 
		catch (Throwable ex) {
			// Errors are reported, not thrown, so a failed load shows up to callers only as null
			// endpoint getters.
			ErrorReporter.report(ex, getClass(), "ALGO - load connection from XML");
		}
	}
	
	//==================
	// abstract
	//==================
	
	public abstract void bindSource(InputPort port);
	
	public abstract void bindTarget(OutputPort port);
	
	public abstract boolean isValid();
	
	public abstract boolean isRunnable();
}
