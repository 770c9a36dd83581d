package CVS.contra.orders;

/**
 * Called only when the set of order accounts has changed since the last refresh.
 */
public interface ModelCallback {

  /**
   * Calllback when the model has changed. There is either more, or less information now than
   * there was before.
   */
  void onModelChanged ( );
}
