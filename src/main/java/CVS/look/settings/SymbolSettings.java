/*
 * Stores a single "symbol" string property and resolves it to a product through ExchangesData.
 * copy and clone build a fresh instance with its own container and copy the values into it. XML
 * persistence writes the container inside a "data" node and reads it back from that node's first
 * child. release nulls the container, so the object must not be used after release.
 */
package CVS.look.settings;

import CVS.LifecycleObject;
import CVS.contract.ExchangesData;
import CVS.contract.Security;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;

import java.util.Optional;
import java.util.Vector;

public class SymbolSettings extends LifecycleObject implements Cloneable
{
	private PropertyContainer symbolProps = createProps();
	
	@Override
	protected void release() 
	{
		if (isReleased2()) return;
		
		symbolProps = null;
		
		super.release();
	}
	
	private PropertyContainer createProps()
	{
		PropertyGroup g = new PropertyGroup();
		PropertyVisitor visitor = g.getChangeListener();
		PropertyFactory propF = PropertyFactory.getInstance();
		
		// The symbol defaults to an empty string until setSymbol or loadFromXML supplies one.
		visitor.visit(propF.stringProperty("symbol", ""));
		
		return g.getModel();
	}

	public void copyFrom(SymbolSettings s)
	{
		symbolProps.copyFrom(s.symbolProps);
	}

	public SymbolSettings copy()
	{
		SymbolSettings copy = new SymbolSettings();
		copy.copyFrom(this);
		return copy;
	}
	
	public void saveToXML(XmlNode node)
	{
		XmlNode n = new XmlNode("data");
		n.addChild(symbolProps.getPropertyKind());
		node.addChild(n);
	}
	
	public void loadFromXML(XmlNode node)
	{
		XmlNode dataNode = node.getChild("data");
		
		if (dataNode != null)
		{
			Vector children = dataNode.getChildren();
			
			if (children != null)
			{
				// Only the first child is read; an empty child list makes firstElement throw
				// instead of returning null.
				XmlNode containerElement = (XmlNode)children.firstElement();
				 
				if (containerElement != null)
				{
					symbolProps.setPropertyKind(containerElement);
				}
			}
		}
	}
	
	public Optional getSymbolInstrument()
	{
		Object symbol = symbolProps.getProperty("symbol").getValue();
		// A null value is looked up as an empty string, and a product that is not found yields an
		// empty Optional.
		String symbolStr = symbol != null ? symbol.toString() : "";
		
		return Optional.ofNullable(ExchangesData.getInstance().getProductById(symbolStr));
	}

	public void setSymbol(Security security)
	{
		// Only the security's symbol text is stored, not the security itself.
		String symbol = security.getSymbol();
		symbolProps.getProperty("symbol").setValue(symbol);
	}
	
	@Override
	public Object clone()
	{
		return this.copy();
	}
}
