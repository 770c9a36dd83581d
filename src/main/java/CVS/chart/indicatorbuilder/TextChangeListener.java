package CVS.chart.indicatorbuilder;

/**
 * Callbacks for typing, confirming and cancelling text entry.
 */
interface TextChangeListener {
    void onTextChanged(String text);

    void onTextEntered(String text);

    void onTextCancelled(String text);
}
