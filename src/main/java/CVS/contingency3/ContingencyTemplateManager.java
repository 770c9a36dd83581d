package CVS.contingency3;

import CVS.ProductConfig;
import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.ContingencyPanel;
import CVS.orderentry.OrderEntryBase;
import CVS.orderentry.OrderEntrySettings;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;

import java.util.Vector;

/**
 * ContingencyTemplateManager stores the templates that have been saved by a user for later reuse,
 * plus a reference to at most one active template.
 */
public class ContingencyTemplateManager extends OrderEntryBase {
	/**
	 * Singleton instance of the manager
	 */
	private static ContingencyTemplateManager instance = null;
	private ContingencyTemplate2 activeTemplate;
	private ObjectList templates;
	/**
	 * Reference to the Panel for UI-templates; null when templates are not supported
	 * @see #getEngine()
	 */
	private ContingencyPanel engine;
	private ObjectList listeners;

	private ContingencyTemplateManager() {
		super(60000L);
		listeners = new ObjectList();
		templates = new ObjectList();
		activeTemplate = null;
		// Without an engine, template support is off: the mutators, loading and saving all return
		// early.
		if (!ProductConfig.isConsoleOrServlet() 
				&& !(ProductConfig.getProductType() == 18)){
			engine = new ContingencyPanel(this);
		}
	}//ContingencyTemplateManager

	/**
	 * @return Singleton instance of the manager; creates it the first time. 
	 */
	public synchronized static ContingencyTemplateManager getInstance()
	{
		// A released instance is replaced by a new, empty one; its listeners and templates are not
		// carried over.
		if (instance == null || instance.isReleased2())
			instance = new ContingencyTemplateManager();
		return instance;
	}

	@Override
	public void release()
	{
		if (isReleased2())
			return;
		super.release();
	}

	public void addListener(TemplateStoreListener listener) {
		listeners.add(listener);
	}
	public void removeListener(TemplateStoreListener listener) {
		listeners.removeIdentity(listener);
	}
	private void fireTemplateAdded(ContingencyTemplate2 template) {
		for (TemplateStoreListener listener : (Iterable<TemplateStoreListener>) listeners) listener.onTemplateAdded(template);
	}
	private void fireTemplateRemoved(ContingencyTemplate2 template)
	{
		for (TemplateStoreListener listener : (Iterable<TemplateStoreListener>) listeners) listener.onTemplateRemoved(template);
	}
	private void fireActiveChanged()
	{
		for (TemplateStoreListener listener : (Iterable<TemplateStoreListener>) listeners) listener.onRefresh();
	}

	public void addTemplate(ContingencyTemplate2 template) {
		if (engine == null)
			return;
		
		templates.add(template);
		fireTemplateAdded(template);
		refreshView();
	}//addTemplate

	public void removeTemplate(ContingencyTemplate2 template) {
		if (engine == null)
			return;
		// The active reference is cleared first, so listeners refresh before the removal event.
		if (template == activeTemplate) {
			setActiveTemplate(null);
		}
		templates.removeIdentity(template);
		fireTemplateRemoved(template);
		refreshView();
	}//removeTemplate

	public void setActiveTemplate(ContingencyTemplate2 template) {
		if (engine == null)
			return;

		activeTemplate = template;
		fireActiveChanged();
		refreshView();
	}

	/**
	 * Change the active template to the indexed one, or to null if it was already active.
	 * @param index Index into the manager's collection
	 */
	public void toggleActiveAt(int index) {
		if (engine == null)
			return;

		// Checks whether "Enable contingent orders" and "Enable contingent orders templates" are enabled
		OrderEntrySettings settings = OrderEntrySettings.getInstance();
		// Both settings must hold Booleans; a null value throws on unboxing.
		boolean templates_enabled = (Boolean) settings.getValue("Enable contingent orders templates");
		boolean orders_enabled = (Boolean) settings.getValue("Enable contingent orders");

		if ((orders_enabled)&&(templates_enabled)) {
			ContingencyTemplate2 template = (ContingencyTemplate2) templates.get(index);
			if (template == null)
				return;
			// Selecting the active template again deactivates it.
			if (activeTemplate == template)
				setActiveTemplate(null);
			else
				setActiveTemplate(template);
		}
	}//toggle


	/**
	 * @return The currently-active template, or null;
	 */
	public ContingencyTemplate2 getActiveTemplate() {
		if (engine == null) return null;

		// Checks whether "Enable contingent orders" and "Enable contingent orders templates" are enabled
		OrderEntrySettings settings = OrderEntrySettings.getInstance();
		boolean templates_enabled = (Boolean) settings.getValue("Enable contingent orders templates");
		boolean orders_enabled = (Boolean) settings.getValue("Enable contingent orders");

		// The stored active template survives while the settings are off; it is only hidden.
		if ((orders_enabled)&&(templates_enabled)) {
			return activeTemplate;
		} else {
			return null;
		}
	}

	/**
	 * @return Model for accessing the Manager collection in e.g. a JTable
	 */
	public ObjectListView getTableModel() {
		return templates.getView();
	}

	/**
	 * Load the User's Contingency Templates.
	 */
	public void loadTemplates() {
		if (engine == null)
			return;
		try {
			LoadKey key = new LoadKey("contingency_templates.xml", false, true);
			// Null means nothing has been saved yet.
			CVS.xml.XmlNode templates = ServiceLocator.getInstance().load(key);
			if(templates == null)
				return;
			String activeId = templates.getAttribute("activeTemplate");
			for(CVS.xml.XmlNode e : (Vector<CVS.xml.XmlNode>) templates.getChildren()) {
				ContingencyTemplate2 template = ContingencyTemplateFactory.fromElement(e);
				if (template == null) continue; //be tolerant of errors in files
				
				addTemplate(template);
				if (activeId != null && activeId.equals(template.getId())) {
					// Assigned directly, so no onRefresh is fired for the active template while
					// loading.
					activeTemplate = template;
				}
			} // for
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass());
		}
	}

	/**
	 * Save the User's Contingency Templates.
	 */
	@Override
	public void onUpdate() {
		if (engine == null)
			return;
		// Templates are saved in list order, and the active one is stored by id and matched on
		// load with equals.
		CVS.xml.XmlNode templates = new CVS.xml.XmlNode("templates");
		for (int i = 0; i < this.templates.size(); ++i) {
			ContingencyTemplate2 template = (ContingencyTemplate2)this.templates.get(i);
			templates.addChild(ContingencyXml.templateToElement(template));
		}
		if (activeTemplate != null)
			templates.setAttribute("activeTemplate", activeTemplate.getId());
		LoadKey key = new LoadKey("contingency_templates.xml", false, true);
		ServiceLocator.getInstance().save(key, templates);
	}

	/**
	 * @return Reference to the Panel for UI-templates
	 */
	public ContingencyPanel getEngine() {
		return engine;
	}

	/**
	 * @return Next available template id: one more than the highest numeric id in use
	 */
	public String nextTemplateId() {
		int maxId = 0;
		for (ContingencyTemplate2 template : (Iterable<ContingencyTemplate2>) templates)
			maxId = Math.max(maxId, Integer.parseInt(template.getId()));
		maxId += 1;
		return String.valueOf(maxId);
	}

	/**
	 * @return Always 0
	 */
	public int getSortOrder() { return 0; }

	/**
	 * @param id Label for desired template
	 * @return Template with matching label, or null
	 */
	public ContingencyTemplate2 findTemplate(String id) {
		if (id == null)
			return null;
		
		for (ContingencyTemplate2 template : (Iterable<ContingencyTemplate2>) templates) {
			if (id.equals(template.getId()))
				return template;
		}
		return null;
	}

	/**
	 * Display the UI dialog for creating and editing Contingency Templates,
	 * then notify the listeners.
	 */
	public void showEditor() {
		new TemplateListDialog().showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
				"Contingency Templates", true);
		// Listeners are refreshed after the dialog call returns, whatever was edited.
		fireActiveChanged();
	}

	/**
	 * Move a template to the first position in the list
	 * @param index Index into the collection
	 */
	public int moveToTop(int index) {
		ContingencyTemplate2 t = (ContingencyTemplate2) templates.get(index);
		int newIdx = 0;
		if (index != newIdx) {
			// Moves are a remove then an insert, with matching events, so listeners see a removal
			// followed by an addition.
			templates.removeRange(index, 1);
			fireTemplateRemoved(t);
			templates.insert(t, newIdx);
			fireTemplateAdded(t);
			refreshView();
			return newIdx;
		}
		return index;
	}
	
	/**
	 * Move a template up one position in the list
	 * @param index Index into the collection
	 */
	public int moveUp(int index) {
		ContingencyTemplate2 t = (ContingencyTemplate2) templates.get(index);
		int minIdx = 0;
		// Index 0 is returned unchanged; for example, index 3 becomes 2.
		int newIdx = index-1;
		if (index != minIdx) {
			templates.removeRange(index, 1);
			fireTemplateRemoved(t);
			templates.insert(t, newIdx);
			fireTemplateAdded(t);
			refreshView();
			return newIdx;
		}
		return index;
	}

	/**
	 * Move a template down one position in the list
	 * @param index Index into the collection
	 */
	public int moveDown(int index) {
		ContingencyTemplate2 t = (ContingencyTemplate2) templates.get(index);
		// The last index is returned unchanged.
		int maxIdx = templates.size()-1;
		int newIdx = index+1;
		if (index != maxIdx) {
			templates.removeRange(index, 1);
			fireTemplateRemoved(t);
			templates.insert(t, newIdx);
			fireTemplateAdded(t);
			refreshView();
			return newIdx;
		}
		return index;
	}
	
	/**
	 * Move a template to the last position in the list
	 * @param index Index into the collection
	 */
	public int moveToBottom(int index) {
		ContingencyTemplate2 t = (ContingencyTemplate2) templates.get(index);
		int maxIdx = templates.size()-1;
		int newIdx = maxIdx;
		// After the removal the list is one shorter, so inserting at the old last index appends.
		// For example, with 5 items, index 1 is removed and reinserted at 4, the end.
		if (index != maxIdx) {
			templates.removeRange(index, 1);
			fireTemplateRemoved(t);
			templates.insert(t, newIdx);
			fireTemplateAdded(t);
			refreshView();
			return newIdx;
		}
		return index;
	}
}//class ContingencyTemplateManager
