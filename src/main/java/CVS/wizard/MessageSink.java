package CVS.wizard;

/**
 * Receiver of info, warning and error messages.
 */
interface MessageSink
{
  /**
   * Three severities, each receiving the full message text.
   */
  void showInfo(String message);

  void showWarning(String message);

  void showError(String message);
}
