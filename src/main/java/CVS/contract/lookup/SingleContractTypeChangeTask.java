/*
 * Task that, when executed, runs onTypeChanged on the SingleContractPickerDialog given at
 * construction; a null owner is rejected at once.
 */
package CVS.contract.lookup;

import CVS.util.RunnableTask;

import java.util.Objects;

class SingleContractTypeChangeTask extends RunnableTask {
     final SingleContractPickerDialog owner;

     SingleContractTypeChangeTask(SingleContractPickerDialog owner) {
         Objects.requireNonNull(owner);
         this.owner = owner;
     }

     @Override
     public void execute() {
         owner.onTypeChanged();
     }
}
