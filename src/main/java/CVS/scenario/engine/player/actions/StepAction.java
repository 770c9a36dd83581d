package CVS.scenario.engine.player.actions;

import CVS.scenario.test.Step;
import CVS.xml.XmlNode;

/**
 * A user action that a scenario step runs against another step (see scenario.test UserAction).
 */
public interface StepAction {

  /** Runs the action on the target step. */
  void execute(Step target) throws Exception;

  /** The action as the XML node it is loaded from (its code names its kind). */
  XmlNode describe();
}
