/*
 * Runs a first-start configuration wizard and records its outcome in an XML settings file under
 * the working folder. run checks provisioning and builds the steps and dialog on the Swing thread
 * through WizardStepBuilder, which fills this object's steps and dialog fields. It then shows the
 * dialog, saves which step names were visited and which optional ones were not, and disposes
 * everything. The static helpers read and edit the same file, so other code can ask whether a step
 * was completed or move a step between the completed and skipped lists. A static flag reports
 * whether a run is in progress.
 */
package CVS.wizard;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.util.SwingUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Vector;

public class ConfigWizard
  extends LifecycleObject
{
  /**
   * The working folder plus settings/config_wizard.xml, joined with the platform separator. The
   * instance run and the static helpers share this one file.
   */
  private static final String settingsPath = CVSApplication.getWorkingFolder() + "settings" + File.separatorChar + "config_wizard.xml";

  /**
   * Passed on to every step the builder creates.
   */
  boolean forced;
  WizardContainer dialog;
  /**
   * Both this field and dialog are filled by WizardStepBuilder during run and disposed at the end
   * of run.
   */
  ObjectList steps;

  /**
   * Volatile so that other threads calling isRunning see the value written by run.
   */
  private static volatile boolean running;

  public ConfigWizard(boolean forced)
  {
    this.forced = forced;
  }

  @Override
  public void release()
  {
    // Once released, later calls return here and do not reach super.release again.
    if (isReleased2())
    {
      return;
    }
    super.release();
  }

  //-------------------------------------------------------------------------------------------------
  //	run
  //-------------------------------------------------------------------------------------------------

  public void runIfNeeded()
  {
    // Runs only until the settings file records runOnce=true, which saveConfig writes after each
    // run that reaches the dialog.
    if (!isRunOnce())
    {
      this.run(false);
    }
  }

  public void run(boolean bringOnTop)
  {
    // The three flags become the builder's compact, order entry and infoline switches, in that
    // order. For example, a PTS tool together with a non-PTS provider gives the compact Order
    // Entry plus Finish sequence.
    boolean hasPtsTool = Provisioning.getInstance().hasFeature(3458764513820549120L);
    boolean hasAudio   = Provisioning.getInstance().hasFeature(1152921504606847104L);
    boolean hasMasterServer = Provisioning.getInstance().hasNonPtsProvider();
    // With neither audio nor a non-PTS provider the method returns before building anything, so
    // running stays false and no settings are written.
    if (!hasAudio && !hasMasterServer)
    {
      return;
    }

    // invokeAndWait ensures that dialog and steps are set before the lines below use them.
    running = true;

    //-----construct the wizard
    SwingUtils.invokeAndWait(new WizardStepBuilder(this,hasPtsTool,hasMasterServer,hasAudio));

    //-----show the wizard
    if (bringOnTop)
    {
      this.dialog.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(),true);
    }
    else
    {
      this.dialog.show();
    }

    // Only Infoline and Order Entry are checked. For example, visited [Welcome, Infoline, Finish]
    // gives skipped [Order Entry], whether or not that step was built.
    Vector names = this.dialog.getVisitedNames();
    Vector skipped = new Vector();
    if (!names.contains("Infoline"))
    {
      skipped.add("Infoline");
    }
    if (!names.contains("Order Entry"))
    {
      skipped.add("Order Entry");
    }
    this.saveConfig(names,skipped);

    //-----clean up
    this.dialog.dispose();
    // Each step is disposed through its WizardScreen type before the list itself is released.
    for (int i = 0; i < this.steps.size(); i++)
    {
      ((WizardScreen)this.steps.get(i)).dispose();
    }
    this.steps.release();
    running = false;
  }

  public static boolean isRunning()
  {
    return running;
  }

  //---------------------------------------------------------------------------
  //	settings
  //---------------------------------------------------------------------------

  private boolean isRunOnce()
  {
    // A null result from load or a missing attribute counts as not yet run. Boolean.valueOf
    // accepts "true" in any letter case and treats anything else as false.
    XmlNode dom = new XmlFile(settingsPath).load();
    if (dom != null)
    {
      String value = dom.getAttribute("runOnce");
      if (value != null)
      {
        return Boolean.valueOf(value).booleanValue();
      }
    }
    return false;
  }

  private void saveConfig(Vector names,Vector skipped)
  {
    // Rebuilds the whole document, so steps marked earlier through markStep are replaced by this
    // run's two lists.
    XmlNode dom = new XmlNode("config");
    dom.setAttribute("runOnce",String.valueOf(true));

    XmlNode completedNode = new XmlNode("completed");
    XmlNode skippedNode = new XmlNode("skipped");
    dom.addChild(completedNode);
    dom.addChild(skippedNode);

    // Every visited name, including Welcome and Finish, is listed under completed.
    for (int i = 0; i < names.size(); i++)
    {
      String completed = names.get(i).toString();

      XmlNode node = new XmlNode("step");
      node.setAttribute("name",completed);
      completedNode.addChild(node);
    }

    for (int i = 0; i < skipped.size(); i++)
    {
      String completed = skipped.get(i).toString();

      XmlNode node = new XmlNode("step");
      node.setAttribute("name",completed);
      skippedNode.addChild(node);
    }

    new XmlFile(settingsPath).save(dom);
  }

  public static boolean isCompleted(String name)
  {
    // Looks only under completed. No file, no completed node or no matching step all give false.
    XmlNode dom = new XmlFile(settingsPath).load();
    if (dom != null)
    {
      XmlNode completed = dom.getChild("completed");
      XmlNode node = findStep(completed,name);
      return (node != null);
    }
    return false;
  }

  private static XmlNode findStep(XmlNode parent, String stepName)
  {
    // A linear scan that returns the first child whose name attribute equals stepName. Children
    // without a name are skipped, and a null parent yields null.
    if (parent == null)
    {
      return null;
    }

    for (int i = 0; i < parent.getChildren().size(); i++)
    {
      XmlNode child = (XmlNode)parent.getChildren().get(i);
      String name = child.getAttribute("name");
      if (name == null)
      {
        continue;
      }
      if (name.equals(stepName))
      {
        return child;
      }
    }
    return null;
  }

  public static void markStep(String stepName,boolean isSkipped)
  {
    //---create the config xml node if not present
    XmlFile file = new XmlFile(settingsPath);
    // If there is no file yet, a fresh config root is used, so marking works before any wizard
    // run.
    XmlNode dom = file.load();
    if (dom == null)
    {
      dom = new XmlNode("config");
    }

    //---create the completed steps & skipped steps nodes if not present already
    XmlNode completed = dom.getChild("completed");
    XmlNode skipped = dom.getChild("skipped");
    if (completed == null)
    {
      completed = new XmlNode("completed");
      dom.addChild(completed);
    }
    if (skipped == null)
    {
      skipped = new XmlNode("skipped");
      dom.addChild(skipped);
    }

    //---node to remove the step from, and node to add the "step" element to
    XmlNode node = null;
    XmlNode addNode = null;
    // With isSkipped true the step leaves skipped and joins completed. With false it leaves
    // completed and joins skipped.
    if (isSkipped)
    {
      node = skipped;
      addNode = completed;
    }
    else
    {
      node = completed;
      addNode = skipped;
    }
    XmlNode step = findStep(node,stepName);
    if (step != null)
    {
      node.removeChild(step);
    }
    // Adds the step only when it is absent, so repeated calls with the same arguments leave a
    // single entry.
    if (findStep(addNode,stepName) == null)
    {
      //---add a "step" to the node
      step = new XmlNode("step");
      step.setAttribute("name",stepName);
      addNode.addChild(step);
    }

    //---update the file
    file.save(dom);
  }

}
