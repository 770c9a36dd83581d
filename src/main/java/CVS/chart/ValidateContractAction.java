/*
 * Runs chart validation as a LargeOperation: doWork stores the dialog's built chart descriptor in
 * the shared ValueHolder, and complete reads it back. If the descriptor is null, or its name
 * matches no known contract, complete shows an error and returns focus to the contract field.
 * Otherwise it adds the custom resolution, marks the dialog confirmed and asks it to close.
 */
package CVS.chart;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.util.LargeOperation;

import java.util.Objects;

class ValidateContractAction extends LargeOperation {
    final ValueHolder result;
    final NewChartDialog owner;

    ValidateContractAction(NewChartDialog owner,
        ValueHolder result) {
        super();
        this.result = result;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void prepare() {
    }

    @Override
    public void doWork() {
        result.value = owner.buildChart();
    }

    @Override
    public void complete() {
        ChartDescriptor des = (ChartDescriptor) result.value;
        if (des == null) {
            MessageWindow err = new MessageWindow(Messages.getMessage("RANAdapter",
                        "Error16"), MessageWindow.errorLevel);
            err.show(owner, Messages.getMessage("General", "Error"), true);

            owner.contractField.requestFocus();
            return;
        }
        if (ContractFactory.getInstance()
                           .findContract(des.getName()) == null) {
            String m = owner.contractField.getText();
            boolean empty = false;
            // An empty contract field produces the "No contract selected" message alone; otherwise
            // the error text is followed by a space and the entered contract text.
            if (m.equals("")) {
                m = Messages.getMessage("General", "No contract selected");
                empty = true;
            }

            m = empty ? m : (Messages.getMessage("RANAdapter", "Error16") + " " +
                m);
            MessageWindow err = new MessageWindow(m, MessageWindow.errorLevel);
            err.show(owner, Messages.getMessage("General", "Error"), true);

            owner.contractField.requestFocus();
            return;
        }

        owner.addCustomResolution();

        owner.confirmed = true;
        owner.requestClose();
    }
}
