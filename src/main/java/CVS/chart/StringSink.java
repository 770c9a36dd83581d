package CVS.chart;

/**
 * A step of the import wizard: told, with the wizard's id, when the configuration is complete
 * and when the user goes back.
 */
interface StringSink {
    void onConfigurationComplete(String wizardId);
    void onGoBack(String wizardId);
}
