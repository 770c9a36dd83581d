/*
 * Keeps the named templates for a LegsSource in a Vector and loads and saves them as one XML file
 * named by the source. The constructor starts a TemplateNotifyTask that loads the templates and
 * then fires the SimpleListeners on that worker. Saving or deleting a template rewrites the whole
 * file, while applying or reverting only hands a template to the source. It also lazily creates
 * one OrderEntryPanel2 bound to itself.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.FontScaleManager;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.quotes.ServiceLocator;

import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Vector;

class TemplateManager extends LifecycleObject {

    public TemplateManager(LegsSource source, FontScaleManager panelConfig) {
        this.source = source;
        this.panelConfig = panelConfig;
        listeners = new ObjectList(1);
        templates = new Vector<>();
        // The load runs on a worker started here, so the template list may still be empty when the
        // constructor returns.
        new TemplateNotifyTask(this).start();
        ticket = null;
    }

    @Override
    public synchronized void release() {
        if (isReleased2())
            return;

        // The lazily created ticket is destroyed before templates and listeners are released.
        if (ticket != null) {
            ticket.destroy();
            ticket = null;
        }

        releaseTemplates();
        listeners.release();
        source = null;

        super.release();
    }

    public OrderEntryPanel2 getTicket() {
        // Created on the first request and only while not released; after release this returns
        // null.
        if (ticket == null && !isReleased2()) {
            ticket = new OrderEntryPanel2(this, panelConfig);
        }
        return ticket;
    }

    Enumeration elements() {
        return templates.elements();
    }

    /**
     * A null name passes null to addLeg, and so does an unknown name, because findTemplate returns
     * null.
     */
    void applyTemplate(String templateName) {
        if (templateName != null) {
            var template = findTemplate(templateName);
            source.addLeg(template);

        } else
            source.addLeg(null);
    }

    void revertTemplate(String templateName) {
        var template = findTemplate(templateName);
        if (template != null)
            source.removeLeg(template);

    }

    /**
     * The selected leg is renamed and appended after any template with the same name is removed,
     * so saving under an existing name replaces it. The file is then rewritten. Nothing changes
     * when no leg is selected.
     */
    synchronized void saveTemplate(String templateName) {
        var template = source.getSelectedLeg();
        if (template != null) {
            if (hasTemplate(templateName)) {
                deleteTemplate(templateName);
            }
            template.setText(templateName);
            templates.addElement(template);
            saveTemplates();
        }
    }

    synchronized void deleteTemplate(String templateName) {
        var template = findTemplate(templateName);
        if (template != null) {

            templates.removeElement(template);
            saveTemplates();
        }

    }

    boolean hasTemplate(String templateName) {
        return findTemplate(templateName) != null;
    }

    /**
     * Linear search on exact, case-sensitive text where the first match wins; an error is reported
     * and treated as no match.
     */
    private LabelledText findTemplate(String s) {
        try {
            for (int t = 0; t < templates.size(); t++) {
                var template = (LabelledText) templates.elementAt(t);
                if (template.getText().equals(s))
                    return template;
            }
            return null;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "get template for name");
            return null;
        }
    }

    /**
     * Every template is released before the list is cleared, because loadTemplates discards the
     * old entries.
     */
    private synchronized void releaseTemplates() {
        for (int t = 0; t < templates.size(); t++)
            ((LabelledText) templates.elementAt(t)).release();

        templates.clear();

    }

    /**
     * Replaces the list with whatever the source converts from the file. Children the source
     * cannot convert are skipped, and a missing file leaves the list empty.
     */
    final synchronized void loadTemplates() {
        releaseTemplates();

        try {
            var res = ServiceLocator.getInstance().loadXml(source.getTemplateFileName(), true);

            if (res != null) {
                var vector = res.getChildren();

                for (int xindex = 0; xindex < vector.size(); xindex++) {
                    var n = (XmlNode) vector.elementAt(xindex);
                    var template = source.toLeg(n);
                    if (template != null)
                        templates.addElement(template);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "load from file");
        }
    }

    /**
     * Writes every template, in list order, through source.toKey under a "templates" root that
     * replaces the file.
     */
    private void saveTemplates() {
        try {
            var xn = new XmlNode("templates");
            for (int t = 0; t < templates.size(); t++) {
                var template = (LabelledText) templates.elementAt(t);
                xn.addChild(source.toKey(template));
            }

            var locator = ServiceLocator.getInstance();
            locator.saveFile(source.getTemplateFileName(), true, xn);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "save to file");
        }
    }

    public void addListener(SimpleListener l) {
        listeners.add(l);
    }

    public void removeListener(SimpleListener l) {
        listeners.removeIdentity(l);
    }

    /**
     * An exception from one listener is reported and does not stop the remaining listeners.
     */
    final void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            var listener = (SimpleListener) listeners.get(i);

            try {
                listener.onEvent();
            } catch (Exception err) {
                ErrorReporter.report(err, getClass(), "OrderEntry/OrderTicket/TemplatesManager - updated");
            }
        }
    }

    private ObjectList listeners;

    private Vector templates;

    private LegsSource source;

    private OrderEntryPanel2 ticket;

    private FontScaleManager panelConfig;

}
