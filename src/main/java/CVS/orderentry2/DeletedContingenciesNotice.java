package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageType;
import CVS.ComponentsV2.dialogs.MessageWindow;

import java.util.Objects;

/**
 * Tells the user, on the Swing thread, which contingencies were deleted when their accounts were
 * checked.
 */
class DeletedContingenciesNotice implements Runnable
{
    final ContingenciesManager manager;
    private final int count;
    private final StringBuffer text;

    DeletedContingenciesNotice(ContingenciesManager manager, int count, StringBuffer text)
    {
        this.manager = Objects.requireNonNull(manager);
        this.count = count;
        this.text = text;
    }

    @Override
    public void run()
    {
        MessageWindow window = new MessageWindow(text.toString(), MessageType.Warning);
        window.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                "Deleted Contingencies (" + count + ")", false);
    }
}
