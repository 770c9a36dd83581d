/*
 * Test scenario step that runs a user action on one step of a scenario. The step index and the
 * action kind come from an XML message. load reads the index from the "target" attribute and the
 * kind from the code of the first child element. The factory then creates the matching action.
 * save writes the same two pieces back out. execute runs the action against that step and then
 * appends a fixed line to the output.
 */
package CVS.scenario.test;

import CVS.sequence.player.PlayerSettings;
import CVS.sequence.player.PlayerState;
import CVS.sequence.player.MessageSink;
import CVS.sequence.player.StepHandler;
import CVS.scenario.engine.player.actions.ActionFactory;
import CVS.scenario.engine.player.actions.ActionKind;
import CVS.scenario.engine.player.actions.StepAction;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

final class UserAction implements TestContract, StepHandler {
  //~ Instance fields ........................................................................................................................

  private StepAction action;
  /**
   * The index of the scenario step to act on. It stays -1 until load sets it, and dispose sets it
   * back to -1.
   */
  private int targetIndex;
  private ActionFactory factory;
  private MessageSink output;
  private boolean disposed;

  //~ Constructors ...........................................................................................................................

  UserAction() {
    super();

    disposed = false;
    // The factory is fetched once, when the object is built, and kept through dispose.
    factory = ActionFactory.getInstance();
    targetIndex = -1;
  }

  //~ Methods ................................................................................................................................

  @Override
  public boolean canClose() {
    return disposed;
  }

  @Override
  public void dispose() {
    if (disposed) {
      return;
    }

    action = null;
    targetIndex = -1;
    output = null;

    disposed = true;
  }

  /**
   * Runs the configured action on the target step of the scenario.
   *
   * @param settings player settings
   * @param step     scenario holding the target step
   * @param state    player state
   */
  public void execute(
    final PlayerSettings settings,
    final Object         step,
    final PlayerState    state
  ) {
    // For this action the step argument is the whole scenario, and the cast depends on that.
    Scenario scenario = (Scenario) step;

    // The index saved by load selects the step to act on.
    Step target = scenario.getStep(targetIndex);

    // Failures inside the action are reported rather than thrown, so the output line below is
    // still written.
    try {
      action.execute(target);
    }
    catch (Exception e) {
      ErrorReporter.report(e, getClass());
    }

    // The same line is appended whether or not the action succeeded.
    getOutput().append("User action\n");
  }

  public void load(
    final XmlNode message
  ) {
    // A missing or non-numeric "target" attribute makes parseInt throw; no fallback is taken here.
    targetIndex = Integer.parseInt(message.getAttribute("target"));
    // Only the first child element is read; its code is mapped to a kind through
    // ActionKind.fromLabel.
    ActionKind kind = ActionKind.fromLabel(((XmlNode) message.getChildren().get(0)).getCode());
    action = factory.createAction(kind);
  }

  public XmlNode save() {
    XmlNode message = new XmlNode("action");
    message.setAttribute("target", Integer.toString(targetIndex));
    // The action describes itself as the single child, in the same shape that load reads back.
    message.addChild(action.describe());

    return message;
  }

  public boolean isEmpty() {
    return (action == null);
  }

  /**
   * Nothing is cleared: the loaded action and target stay in place for the next run.
   */
  @Override
  public void reset() {
  }

  @Override
  public void addMessageSink(
    final MessageSink output
  ) {
    this.output = output;
  }

  public MessageSink getOutput() {
    return output;
  }
}
