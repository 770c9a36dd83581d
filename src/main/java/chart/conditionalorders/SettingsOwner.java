package chart.conditionalorders;

/**
 * Settings owner interface. This tagging interface defines the panels
 * manager capable to receive values confirmed by user through settings panel.
 */
public interface SettingsOwner
{

    // This tagging interface has no members

}
