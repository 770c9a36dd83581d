package CVS.scenario.engine.player.actions;

/**
 * Makes the step action of each action kind.
 */
public final class ActionFactory {

  private static final ActionFactory INSTANCE = new ActionFactory();

  private ActionFactory() {
  }

  public static ActionFactory getInstance() {
    return INSTANCE;
  }

  /**
   * The action of this kind, or null for no kind. No kind of action is known in this build (see
   * ActionKind).
   */
  public StepAction createAction(ActionKind kind) {
    if (kind == null) {
      return null;
    }
    throw new IllegalArgumentException("No step action of kind " + kind);
  }
}
