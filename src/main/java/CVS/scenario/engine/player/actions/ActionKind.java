package CVS.scenario.engine.player.actions;

/**
 * The kinds of user action a scenario step can run, by the XML code they are saved under.
 * No kind of action is known in this build: its actions were lost with the missing classes, so a
 * saved action loads as none.
 */
public enum ActionKind {
  ;

  /** The kind saved under this label, or null when none is. */
  public static ActionKind fromLabel(String label) {
    for (ActionKind kind : values()) {
      if (kind.name().equalsIgnoreCase(label)) {
        return kind;
      }
    }
    return null;
  }
}
