package CVS.quotes;

/**
 * Told by an {@link EventSourceBase} of each step of its lifecycle: init, skip, reload, synch
 * and clear, before and after.
 */
public interface SourceListener {
  void onIniting();

  void onInited();

  void onSkipping();

  void onSkipped();

  void onReloading();

  void onReloaded();

  void onSynching();

  void onSynched();

  void onClearing();

  void onCleared();
}
