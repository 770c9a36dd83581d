/*
 * Wraps a Template so that its string form is the template's name, while getTemplate returns the
 * object itself.
 */
package CVS.template.dialog;

class TemplateHolder
{
	private final Template template;
	
	TemplateHolder(Template template)
	{
		this.template = template;
	}
	
	public Template getTemplate()
	{
		return (this.template);
	}
	
	@Override public String toString()
	{
		return (this.template.getName());
	}
}
