package CVS.ComponentsV2.dialogs;

/**
 * Defines types for the MessageWindows
 */
public enum MessageType {
	/**
	 * Selects the icon; only Warning and Error also trigger a sound.
	 */
	Warning,Error,Info,Notification;
}
