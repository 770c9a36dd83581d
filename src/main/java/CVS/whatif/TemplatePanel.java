/*
 * Save and Load button bar that keeps a map from template name to WhatIfConfig and stores it as
 * the what_if_templates.xml document. Templates are read once at construction, in a background
 * SimulationsLoadTask when the panel is built on the event thread. Save opens a TemplateDialog
 * and, when confirmed with a name, stores the WhatIfPanel's current state under that name and
 * re-sends the whole map. Load applies the stored config for the chosen name to the WhatIfPanel.
 * TemplateDialog reads and edits the same map through getTemplates and saveTemplates.
 */
package CVS.whatif;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.NullSafeHashtable;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class TemplatePanel extends ComponentPanel implements StringActionListener
{
  private BevelButton saveButton;
  private BevelButton loadButton;
  /**
   * Maps template name to WhatIfConfig; read by TemplateDialog, filled by loadTemplates and
   * changed by saves and deletions.
   */
  private NullSafeHashtable templates;
  private WhatIfPanel whatIfModel;
  /**
   * Set before the first load, so later calls to ensureTemplatesLoaded do nothing even if that
   * load failed.
   */
  private boolean templatesLoaded;

  public TemplatePanel(WhatIfPanel whatIfModel)
  {
    super();
    int h;

    this.whatIfModel = whatIfModel;

    templates = new NullSafeHashtable();

    ensureTemplatesLoaded();

    // Button height is the font height plus 6, with a minimum of 25: a 15-pixel font gives 25 and
    // a 22-pixel font gives 28.
    h = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(
      FontStyle.STYLE_PLAIN)).getHeight() + 6;
    h = Math.max(h, 25);

    saveButton = createButton("Save", "Save");
    loadButton = createButton("Load", "Load");

    saveButton.setFixedHeight(h);
    loadButton.setFixedHeight(h);
    setHeight2(h);
    ComponentPanel p = new ComponentPanel();
    p.setLayout(new GridLayout(1, 2, 0, 2));
    p.add(saveButton);
    p.add(loadButton);
    p.setOpaque(false);
    setLayout(new BorderLayout());
    add(p, BorderLayout.CENTER);
    setOpaque(false);
  }

  @Override
  public void destroy()
  {
    if(canClose()) {
      return;
    }

    releaseButton(saveButton);
    releaseButton(loadButton);
    if(templates != null) {
      templates.clear();
    }
    templatesLoaded = false;
    super.destroy();
  }

  @Override
  public void actionPerformed(String command)
  {
    if(command == "Save") {
      TemplateDialog dialog =
        new TemplateDialog(this, "Save");
      // The confirmation and name are read after showPopupOnTop returns; destroy still runs when
      // saving fails, because the catch handles the error first.
      try {
        dialog.showPopupOnTop(this, true);
        if(dialog.isConfirmed()) {
          String name = dialog.getTemplateName();
          if(name != null) {
            WhatIfConfig state = whatIfModel.getState();
            // An existing template with the same name is overwritten.
            templates.put(name, state);
            saveTemplates();
          }
        }
      }
      catch(Throwable t) {
        ErrorReporter.report(t, getClass(), "What if - save button was pressed");
      }
      dialog.destroy();
    }
    else if(command == "Load") {
      TemplateDialog dialog =
        new TemplateDialog(this, "Load");
      try {
        dialog.showPopupOnTop(this, true);
        if(dialog.isConfirmed()) {
          String name = dialog.getTemplateName();
          if(name != null) {
            // The lookup uses the trimmed text from the name field, which a list selection fills
            // with a stored name.
            WhatIfConfig state = (WhatIfConfig)templates.get(name);
            whatIfModel.setState(state);
          }
        }
      }
      catch(Throwable t) {
        ErrorReporter.report(t, getClass(), "What if - load button was pressed");
      }
      dialog.destroy();
    }
  } /*actionPerformed*/

  // ------------------------------------------------------------------------

  private BevelButton createButton(String id, String label)
  {
    BevelButton b = new BevelButton(id);

    b.setText(label);
    b.addFireListener(this);

    return b;
  } /*createButton*/

  // ------------------------------------------------------------------------

  private void releaseButton(BevelButton b)
  {
    b.removeFireListener(this);
    b.dispose();
  } /*releaseButton*/

  public void setButtonsEnabled(boolean enable)
  {
    saveButton.setEnabled(enable);
    loadButton.setEnabled(enable);
  }

  @Override
  public void setWidth2(int w)
  {
    super.setWidth2(w);
  }

  // ------------------------------------------------------------------------

  protected void saveTemplates()
  {
    // Rebuilds the full document on every call, with a templates root holding one template child
    // per map entry, then sends it asynchronously; errors are reported, not thrown.
    XmlNode simul;
    Iterator itr;
    Map.Entry e;

    try {
      simul = new XmlNode("templates");

      itr = templates.entrySet().iterator();
      while(itr.hasNext()) {
        e = (Map.Entry)itr.next();
        simul.addChild(templateToXml((String)e.getKey(), (WhatIfConfig)e.getValue()));
      }

      ServiceLocator.getInstance().sendRequestAsync("what_if_templates.xml", simul);
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "What if - save simulations on server");
    }
  } /*saveTemplates*/

  // ------------------------------------------------------------------------

  private XmlNode templateToXml(String name, WhatIfConfig conf)
  {
    XmlNode node, confNode;

    // Produces a template element with a name attribute and a descriptor child written by
    // WhatIfConfig.save; if a step fails, the element is returned without its later parts.
    node = new XmlNode("template");

    try {
      node.setAttribute("name", name);

      confNode = new XmlNode("descriptor");
      WhatIfConfig.save(conf, confNode);
      node.addChild(confNode);
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "What if - template simulation to xml");
    }
    return node;
  } /*templateToXml*/

  // ------------------------------------------------------------------------

  final void loadTemplates()
  {
    XmlNode agent, node;
    String name;
    WhatIfConfig conf;
    Vector children;
    int i;

    // On the event thread this only starts a SimulationsLoadTask, which calls back into this
    // method on its worker thread, where the else branch does the actual read.
    if(SwingUtils.isOnEventThread()) {
      new SimulationsLoadTask(this, "WhatIf-LoadSimulations").start();
    }
    else {
      try {
        agent = ServiceLocator.getInstance().loadDocument(
          "what_if_templates.xml", false);

        if(agent != null) {
          children = agent.getChildren();

          if(children != null) {
            // Each child is expected to carry a name attribute and a descriptor child, the layout
            // templateToXml writes; an exception stops the loop and keeps the templates already
            // added.
            for(i = 0; i < children.size(); i++) {
              name = ((XmlNode)children.get(i)).getAttribute("name");

              node = ((XmlNode)children.get(i)).
                getChild("descriptor");

              conf = WhatIfConfig.load(node);

              templates.put(name, conf);
            }
          }
        }
      }
      catch(Throwable t) {
        ErrorReporter.report(t, getClass(), "What If - load simulations from server");
      }
    }
  } /*loadTemplates*/

  // ------------------------------------------------------------------------

  private void ensureTemplatesLoaded()
  {
    if(!templatesLoaded) {
      templatesLoaded = true;
      loadTemplates();
    }
  } /*ensureTemplatesLoaded*/

  // ------------------------------------------------------------------------

  protected NullSafeHashtable getTemplates()
  {
    return templates;
  } /* getTemplates */

  // ------------------------------------------------------------------------

  public void applyFont(Font font)
  {
    int h;
    // Applies the constructor's height rule to the restyled plain font and to both buttons.
    font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
    h = FallbackFont.getMetrics(font).getHeight() + 6;
    h = Math.max(h, 25);
    setHeight2(h);
    if(saveButton != null) {
      saveButton.setFont(font);
      saveButton.setFixedHeight(h);
    }
    if(loadButton != null) {
      loadButton.setFont(font);
      loadButton.setFixedHeight(h);
    }
  } /*applyFont*/
}
