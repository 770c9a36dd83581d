package CVS.template.dialog;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

/**
 * Keeps the what-if templates in memory and persists them to one XML file in the settings folder.
 */
class TemplateStore extends LifecycleObject
{
	private static final String TEMPLATES_PATH = CVSApplication.getSettingsFolder() + "config_whatif_templates.xml";
	
	
	private final ObjectList<Template> templates;	
	
	public TemplateStore()
	{		
		this.templates = this.loadTemplates();
	}
	
	@Override public void release()
	{
		if (this.isReleased())
			return;
	
		// Each template is released before the list that holds it.
		for (Template t : this.templates)
			t.release();
		
		this.templates.release();
		
		super.release();
	}
	
	/**
	 * Null is ignored. Names are compared exactly and case-sensitively, and only the first match
	 * is removed.
	 */
	public void saveTemplate(Template template)
	{
		if (template == null)
			return;
		
		try
		{
			String name = template.getName();
			
			// a template with the same name is replaced
			for (Template t : this.templates)
				if (t.getName().equals(name))
				{
					this.templates.removeIdentity(t);
					break;
				}
			
			// The replacement goes to the end of the list, not into the old position.
			this.templates.add(template);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "WI - save template");
		}
	}
	
	public void saveSettings()
	{
		try
		{
			XmlFile settings = new XmlFile(TEMPLATES_PATH);
		
			settings.saveWithRetry(this.toXml(), true);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "WI - save settings to file");
		}		
	}
	
	private XmlNode toXml()
	{
		XmlNode tnodes = new XmlNode("templates");
		
		for (Template t : this.templates)
			tnodes.addChild(t.toXml());
		
		return (tnodes);
	}
	
	/**
	 * A missing or unreadable file gives an empty list, so the constructor never fails on it.
	 */
	private ObjectList<Template> loadTemplates()
	{
		try
		{
			XmlFile file = new XmlFile(TEMPLATES_PATH);
		
			if (file.exists())
				return (this.parseTemplates(file.load()));
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "WI - load settings form file");
		}
		
		return (new ObjectList<Template>());
	}
	
	private ObjectList<Template> parseTemplates(XmlNode n)
	{
		// Parsing stops at the first bad child, and the templates read before it are kept.
		ObjectList<Template> templates = new ObjectList<Template>(n.getChildCount());
		
		try
		{
			for (Object t : n.getChildren())
				templates.add(new Template((XmlNode) t));
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "WI - load settings from XML");
		}
		
		return (templates);
	}
	
	public ObjectListView<Template> getTemplateList()
	{
		return (this.templates.getView());
	}
	
	public void removeTemplate(Template template)
	{
		this.templates.removeIdentity(template);
	}
}
