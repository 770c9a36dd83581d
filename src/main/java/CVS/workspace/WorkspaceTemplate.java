/*
 * A saved workspace layout: a name, a creator tag, a workspace type, frame templates, and
 * horizontal and vertical divider lines. loadFrom reads it from an XmlNode tree and toElement
 * writes it back. clone makes the same round trip. The getters return copies of the lists, so
 * callers cannot change the stored frames or lines through them.
 */
package CVS.workspace;

import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Vector;

public class WorkspaceTemplate
{
	private static String USER_CREATOR ="user";
	private static String DEFAULT_CREATOR ="default";
	
	private WorkspaceType type = WorkspaceType.REGULAR;
	private String name;
	private String createdBy;
	/**
	 * Raw lists: frames holds FrameTemplate objects, and the two line lists hold Line2D values.
	 */
	private ArrayList frames = new ArrayList();
	private ArrayList horizontalLines = new ArrayList();
	private ArrayList verticalLines = new ArrayList();

	
	private WorkspaceTemplate(String name)
	{
		this.name = name;
	}
	
	public WorkspaceTemplate(XmlNode parentNode)
	{
		this("");
		loadFrom(parentNode);
	}
	
	public WorkspaceTemplate(WorkspaceType type, String name, ArrayList frames, ArrayList horizontalLines, ArrayList verticalLines)
	{
		this(name);
		this.type = type;
		// Copied into fresh lists, so later changes to the caller's lists do not reach the
		// template.
		this.frames.addAll(frames);
		this.horizontalLines.addAll(horizontalLines);
		this.verticalLines.addAll(verticalLines);
	}
	
	public void clearFrames()
	{
		frames.clear();
	}

	@Override
	public Object clone()
	{
		// Copies by writing to XML and reading it back, so only state that toElement writes
		// survives.
		return new WorkspaceTemplate(this.toElement());
	}

	public void loadFrom(XmlNode parentNode)
	{
		// Emptied first, so reloading an existing template replaces its contents instead of
		// appending.
		frames.clear();
		horizontalLines.clear();
		verticalLines.clear();
		
		try
		{
			name = parentNode.getAttribute("name");
			// These three stored names are rewritten to the titles that TemplateKind and getType
			// compare against.
			if (name.equals("Two Frame - North, South"))
			{
				name = "Two Frames - North, South";
			}
			if (name.equals("Chart-Linked Frames"))
			{
				name = "Chart-Link Workspace";
			}
			if (name.equals("Trading Frames"))
			{
				name = "Trading Workspace";
			}
			
			createdBy = parentNode.getAttribute("created_by");
			// With no created_by attribute, the creator is inferred: a name equal to a built-in
			// title is default, and any other name is user. Example: 'One Frame' gives default,
			// 'My Layout' gives user.
			if (createdBy == null)
			{
				boolean found = false;
				for (TemplateKind kind : TemplateKind.values())
				{
					if (kind.getTitle().equals(name))
					{
						createdBy = DEFAULT_CREATOR;
						found = true;
						break;
					}
				}
				if (!found) {
					createdBy = USER_CREATOR;
				}
			}
			
			type = typeFromString(parentNode.getAttribute("type"));
			
			// Unlike the line sections, frame_settings is not null-checked. A NullPointerException
			// from any missing piece is reported below, and the template keeps whatever was read
			// so far.
			XmlNode frameSettingsNode = parentNode.getChild("frame_settings");
			
			Vector children = frameSettingsNode.getChildren();
			for(int i = 0;i < children.size();i++)
			{
				XmlNode childNode = (XmlNode)children.elementAt(i);
				frames.add(new FrameTemplate(childNode));
			}
			
			XmlNode horizontalLinesNode = parentNode.getChild("horizontal_lines");
			if (horizontalLinesNode != null)
			{
				children = horizontalLinesNode.getChildren();
				for(int i = 0;i < children.size();i++)
				{
					XmlNode node = (XmlNode)children.elementAt(i);
					horizontalLines.add(parseLine(node));
				}
			}
			
			XmlNode verticalLinesNode = parentNode.getChild("vertical_lines");
			if (verticalLinesNode != null)
			{
				children = verticalLinesNode.getChildren();
				for(int i = 0;i < children.size();i++)
				{
					XmlNode node = (XmlNode)children.elementAt(i);
					verticalLines.add(parseLine(node));
				}
			}
		}
		catch(NullPointerException ex)
		{
			ErrorReporter.report(ex, getClass());
		}
	}
	
	public XmlNode toElement()
	{
		XmlNode root = new XmlNode("template");
		root.setAttribute("name", this.name);
		
		// Written from getType, so a type derived from the name is stored as well.
		root.setAttribute("created_by", getCreatedBy());
		root.setAttribute("type", typeToString(getType()));
		
		
		XmlNode frameSettingsNode = new XmlNode("frame_settings");
		for(int i = 0;i < frames.size();i++)
		{
			XmlNode childNode = ((FrameTemplate)frames.get(i)).toXml();
			frameSettingsNode.addChild(childNode);
		}
		root.addChild(frameSettingsNode);
		
		// Vertical lines are written before horizontal ones; loadFrom finds each section by
		// element name, so the order does not matter when reading.
		XmlNode verticalLinesNode = new XmlNode("vertical_lines");
		for(int i = 0;i < verticalLines.size();i++)
		{
			XmlNode node = lineToElement((Line2D)verticalLines.get(i));
			verticalLinesNode.addChild(node);
		}
		root.addChild(verticalLinesNode);
		
		XmlNode horizontalLinesNode = new XmlNode("horizontal_lines");
		for(int i = 0;i < horizontalLines.size();i++)
		{
			XmlNode node = lineToElement((Line2D)horizontalLines.get(i));
			horizontalLinesNode.addChild(node);
		}
		root.addChild(horizontalLinesNode);
		
		return root;
	}

	public ArrayList getFrames()
	{
		return new ArrayList(frames);
	}
	
	public ArrayList getHorizontalLines()
	{
		return new ArrayList(horizontalLines);
	}
	
	public ArrayList getVerticalLines()
	{
		return new ArrayList(verticalLines);
	}
	
	public int getFrameCount()
	{
		return frames.size();
	}

	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return Messages.getMessage("General",name);
	}

	/**
	 * A malformed value throws NumberFormatException, which loadFrom does not catch; a missing one
	 * throws NullPointerException, which it does.
	 */
	private Line2D parseLine(XmlNode node)
	{
		double x1 = Double.parseDouble(node.getAttribute("x1"));
		double y1 = Double.parseDouble(node.getAttribute("y1"));
		double x2 = Double.parseDouble(node.getAttribute("x2"));
		double y2 = Double.parseDouble(node.getAttribute("y2"));
		
		return new Line2D.Double(x1,y1,x2,y2);
	}
	
	private static XmlNode lineToElement(Line2D line)
	{
		XmlNode node = new XmlNode("line");
		node.setAttribute("x1", String.valueOf(line.getX1()));
		node.setAttribute("y1", String.valueOf(line.getY1()));
		node.setAttribute("x2", String.valueOf(line.getX2()));
		node.setAttribute("y2", String.valueOf(line.getY2()));
		
		return node;
	}
	
	public boolean isTrading()
	{
		WorkspaceType workspaceType = getType();
		return workspaceType == WorkspaceType.TRADING;
	}

	public boolean isChartLink() 
	{
		WorkspaceType workspaceType = getType();
		return workspaceType == WorkspaceType.CHART_LINK;
	}
	
	public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}

	public String getCreatedBy()
	{
		return createdBy;
	}

	public boolean isUserCreated()
	{
		return createdBy.equals(USER_CREATOR);
	}
	
	/**
	 * The name overrides the stored type: a template named Trading Workspace is trading even when
	 * its type attribute says regular.
	 */
	public WorkspaceType getType()
	{
		// The trading and chart-link templates are recognised by their name
		if (this.name.equals("Trading Workspace")){
			return WorkspaceType.TRADING;
		}else if(this.name.equals("Chart-Link Workspace")){
			return WorkspaceType.CHART_LINK;
		}else{
			return this.type;
		}
	}
	
	private static String typeToString(WorkspaceType type)
	{
		if(type == WorkspaceType.TRADING)
		{
			return "trading";
		}else if( type == WorkspaceType.CHART_LINK){
			return "chartLink";
		}
		
		return "regular";
	}
	
	/**
	 * Null and unrecognised strings both give REGULAR.
	 */
	private static WorkspaceType typeFromString(String type)
	{
		if (type == null)
		{
			return WorkspaceType.REGULAR;
		}
		else if (type.equals("trading")){
			return WorkspaceType.TRADING;			
		}else if(type.equals("chartLink")){
			return WorkspaceType.CHART_LINK;
		}
		
		return WorkspaceType.REGULAR;
	}

	@Override
	public boolean equals(Object obj)
	{
		if( obj == null){
			return false;
		}
		
		// Equality and hashCode both rest on the name alone, so two templates with the same name
		// but different layouts compare equal.
		return ((WorkspaceTemplate)obj).getName().equals(this.name);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}
}
