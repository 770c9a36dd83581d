/*
 * Abstract named port with a direction, an optional data type and a link constraint. It owns a
 * LinkHolder that is created with the port and released with it. Subclasses read their own XML
 * content in loadXml.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import link.LinkHolder;
import CVS.xml.XmlNode;

public abstract class Port extends LifecycleObject
{
	private String name;
	private PortKind direction;
	private InputType dataType;
	
	// limit on links
	private PortMode constraint;
	
	private LinkHolder links;
	
	public Port(String name, PortKind direction) {
		this.name = name;
		this.direction = direction;
		this.links = new LinkHolder();
	}
	
	@Override
	public void release()
	{
		if(isReleased2())
			return;
		
		links.release();
		
		super.release();
	}
	
	public String getName() {
		return name;
	}
	
	public PortKind getDirection() {
		return direction;
	}
	
	public InputType getDataType() {
		return dataType;
	}
	
	public void setDataType(InputType dataType) {
		this.dataType = dataType;
	}
	
	public PortMode getConstraint() {
		return constraint;
	}
	
	public void setConstraint(PortMode constraint) {
		this.constraint = constraint;
		// The constraint is copied into the LinkHolder so that the holder's type stays in step
		// with getConstraint.
		links.setType(constraint);
	}
	
	public LinkHolder getLinks() {
		return links;
	}
	
	public boolean hasLinks()
	{
		// True when the holder contains at least one link.
		return links.size() > 0;
	}
	
	public void clearLinks()
	{
		links.clear();
	}
	
	//==================
	// load from xml
	//==================
	
	public abstract void loadXml(XmlNode node);
	
}
