/*
 * Pairs the untranslated command sent to OrderMenu with its shown label; owner must be non-null.
 */
package CVS.ladder.view;

import java.util.Objects;

class ContingencyOption
{
    String actionCommand;
    String label;

    ContingencyOption(ContingencyDialog owner, String command, String title)
    {
        Objects.requireNonNull(owner);
        this.actionCommand = command;
        label = title;
    }
}
