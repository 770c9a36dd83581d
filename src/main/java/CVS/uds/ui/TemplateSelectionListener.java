package CVS.uds.ui;

/** A listener of template selection events. */
public interface TemplateSelectionListener {
  /**
   * Invoked when a strategy template is selected.
   *
   * @param template the selected strategy template
   */
  void onTemplateSelected(TemplateItem template);
}
