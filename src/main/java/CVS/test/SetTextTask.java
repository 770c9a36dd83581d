/*
 * Runnable task that writes a fixed text into the owning MemoryAllocationDialog's memory label;
 * the text may be null, and only the dialog is required to be non-null.
 */
package CVS.test;

import CVS.util.RunnableTask;

import java.util.Objects;

class SetTextTask extends RunnableTask {
    final String text;
    final MemoryAllocationDialog window;

    SetTextTask(MemoryAllocationDialog window, String text) {
         super();
         this.text = text;
         this.window = Objects.requireNonNull(window);
    }

    @Override
    public void execute(){
        window.memoryLabel.setText(text);
    }
}
