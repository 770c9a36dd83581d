/*
 * Loads, merges and saves the workspace templates offered when arranging a workspace. Loading
 * reads the user's templates from the server's cached setting or the local settings file, then
 * reads the shipped defaults. It builds one group per type, in the order regular, trading, chart
 * link. Within each type the user's templates come first, and defaults are added only when the
 * user's stored version is older than the current one. Saving writes every template back with the
 * current version attributes, so after a save the defaults are not merged again while those
 * versions stay the same.
 */
package CVS.workspace;

import CVS.CVSApplication;
import CVS.quotes.ServerAPI;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

class WorkspaceTemplateManager {

	private ArrayList workspaces;
	
    public WorkspaceTemplateManager() {
        workspaces = new ArrayList();
    }

    public void clear() {
        workspaces.clear();
    }
    
    /**
     * Builds a new template for every child node and keeps only those of the requested type.
     */
    private ArrayList collectTemplates(XmlNode source, WorkspaceType type) {
        ArrayList result = new ArrayList();
        if (source != null) {
            Vector children = source.getChildren();
            Iterator it = children.iterator();
            while (it.hasNext()) {
                XmlNode item = (XmlNode)it.next();
                WorkspaceTemplate template = new WorkspaceTemplate(item);
                if (template.getType() == type) {
                    result.add(template);
                }
            }
        }
        return result;
    }	
    
    private void collectTemplatesInto(XmlNode source, WorkspaceType type, ArrayList target) {
        if (source != null) {
            Vector children = source.getChildren();
            Iterator it = children.iterator();
            while (it.hasNext()) {
                XmlNode item = (XmlNode)it.next();
                WorkspaceTemplate template = new WorkspaceTemplate(item);
                // Defaults already in the target, as judged by WorkspaceTemplate equality, are
                // skipped, so a user's copy takes precedence over the shipped one.
                if (template.getType() == type && !target.contains(template)) {
                    target.add(template);
                }
            }
        }
    }	
    
    /**
     * Renames the two old chart-link names to window-link names in place, and only on templates of
     * the given type.
     */
    private void renameLegacyWorkspaces(ArrayList workspaces, WorkspaceType type) {
        if (workspaces != null) {
            Iterator it = workspaces.iterator();
            while (it.hasNext()) {
                WorkspaceTemplate template = (WorkspaceTemplate)it.next();
                if (template.getType() != type) continue;
                if (template.getName().equals("Chart-Link Workspace")) {
                    template.setName("Window-Link Workspace");
                    ConsoleLogger.println("rename chart");
                }
                if (template.getName().equals("Spread Chart-Link Workspace")) {
                    template.setName("Spread Window-Link Workspace");
                    ConsoleLogger.println("rename spread chart");
                }
            }
        }
    }	
    
    private ArrayList mergeTemplates(XmlNode userTemplates, XmlNode defaultTemplates, WorkspaceType type) {
        ArrayList result = new ArrayList();
        try {
            // Each type keeps its own version attribute on the templates root.
            String version = type == WorkspaceType.TRADING ? "tradingVersion" : (type == WorkspaceType.CHART_LINK ? "chartLinkVersion" : "regularVersion");
            ArrayList userWorkspaces = collectTemplates(userTemplates, type);
            String userVersion = userTemplates.getAttribute(version);
            String defaultVersion = defaultTemplates.getAttribute(version);
            if (userWorkspaces.size() > 0) {
                if (needsUpdate(defaultVersion, userVersion, type)) {
                    renameLegacyWorkspaces(userWorkspaces, type);
                }
                result.addAll(userWorkspaces);
            }
            // Defaults are merged only when an update is needed, even when the user has no
            // templates of this type. With a null user version and defaults at "1.1", the renames
            // apply and defaults are added; once both read "1.1", nothing from the defaults is
            // added.
            if (needsUpdate(defaultVersion, userVersion, type)) {
                collectTemplatesInto(defaultTemplates, type, result);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
        }
        return result;
    }	
    
    private boolean needsUpdate(String defaultVersion, String userVersion, WorkspaceType type) {
        // True only when the default file carries the current version and the user's version sorts
        // before it. A null version sorts before any string, and strings compare character by
        // character, so "1.0" is older than "1.1".
        return compareVersions(defaultVersion, versionFor(type)) == 0 && compareVersions(userVersion, defaultVersion) < 0;
    }	
    
    public void load() {
        try {
            XmlNode userTemplates = ServerAPI.getInstance().getCachedSetting("arrange_workspace_templates.xml");
            // The server's cached copy is tried first, then the local file, then an empty root.
            if (userTemplates == null) {
                userTemplates = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + File.separatorChar + "arrange_workspace_templates.xml").load();
                if (userTemplates == null) {
                    userTemplates = new XmlNode("templates");
                }
            }
            XmlNode defaultTemplates = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + File.separatorChar + "default_arrange_workspace_templates.xml").load();
            if (defaultTemplates == null) {
            	defaultTemplates = new XmlNode("templates");
            }
            // The list is cleared only after both sources have been read, so a failure while
            // reading leaves the previous templates in place.
            workspaces.clear();
            workspaces.addAll(mergeTemplates(userTemplates, defaultTemplates, WorkspaceType.REGULAR));
            workspaces.addAll(mergeTemplates(userTemplates, defaultTemplates, WorkspaceType.TRADING));
            workspaces.addAll(mergeTemplates(userTemplates, defaultTemplates, WorkspaceType.CHART_LINK));
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "load templates");
        }
    }	
    
	public void save() {
		XmlNode templateList = new XmlNode("templates");
        // Stamping the current versions means the next load sees the user's version equal to the
        // default's and merges no defaults.
        templateList.setAttribute("regularVersion", versionFor(WorkspaceType.REGULAR));
        templateList.setAttribute("tradingVersion", versionFor(WorkspaceType.TRADING));
        templateList.setAttribute("chartLinkVersion", versionFor(WorkspaceType.CHART_LINK));
		Iterator it = workspaces.iterator();
		while (it.hasNext()) {
			WorkspaceTemplate wt = (WorkspaceTemplate)it.next();
			templateList.addChild(wt.toElement());
		}

		ServerAPI.getInstance().writeSettings("arrange_workspace_templates.xml", true, templateList);
	}
	
	/**
	 * The panel receives the live template list, not a copy.
	 */
	public NewWorkspacePanel createModel(int status) {
		return new NewWorkspacePanel(this.workspaces, this, status);
	}	
	
	/**
	 * The loaded templates of every type, user templates first.
	 */
	public ArrayList getTemplates() {
		return this.workspaces;
	}

	public void add(WorkspaceTemplate wt) {
		this.workspaces.add(wt);
	}
	
	/**
	 * A null sorts first and two nulls compare as 0; otherwise plain String ordering applies.
	 */
	private int compareVersions(String version1, String version2) {
        if (version1 == null && version2 == null) {
            return 0;
        }
        if (version1 == null) {
            return -1;
        }
        if (version2 == null) {
            return 1;
        }
        return version1.compareTo(version2);
    }    
    
    /**
     * Every type currently maps to "1.1".
     */
    private String versionFor(WorkspaceType type) {
        if (type == WorkspaceType.TRADING) {
            return "1.1";
        }
        if (type == WorkspaceType.CHART_LINK) {
            return "1.1";
        }
        return "1.1";
    }	
}
