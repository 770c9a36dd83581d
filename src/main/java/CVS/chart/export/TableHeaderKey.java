/*
 * Keys for table column headers; toString returns the localized header text from the TableHeaders
 * messages.
 */
package CVS.chart.export;

import CVS.i18n.Messages;

enum TableHeaderKey {

    EMPTY(""),
    DATE("id_date");

    private final String key;

    TableHeaderKey(final String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return Messages.getMessage("TableHeaders", key);
    }
}
