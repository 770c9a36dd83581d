/*
 * Task that, when executed, runs onTypeChanged on the ContractPickerDialog given at construction,
 * which must not be null.
 */
package CVS.contract.lookup;

import CVS.util.RunnableTask;

import java.util.Objects;

class ContractTypeChangeTask extends RunnableTask {
     final ContractPickerDialog owner;

     ContractTypeChangeTask(ContractPickerDialog owner) {
         Objects.requireNonNull(owner);
         this.owner = owner;
     }

     @Override
     public void execute() {
         owner.onTypeChanged();
     }
}
