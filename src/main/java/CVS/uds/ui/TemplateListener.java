/*
 * Receives the template the user picks; TemplatesPane calls it from fireSelection.
 */
package CVS.uds.ui;

public interface TemplateListener {
    void onTemplateSelected(TemplateItem template);
}
