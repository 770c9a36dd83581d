package CVS.ComponentsV2;

import CVS.util.RunnableTask;

// Applies the font size settings for the given start and end indexes when run.
class RangeTask extends RunnableTask {
   final int startIndex;
   final int endIndex;

   RangeTask(final int start, final int end) {
      super();
      startIndex = start;
      endIndex = end;
   }

   @Override
   protected void execute() {
      // Both indexes are fixed at construction, so every run uses the values captured then.
      FontSizeSettings.applyFontSize(startIndex, endIndex);
   }
}
