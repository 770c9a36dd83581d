package CVS.timesales;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Shows as many background level rows as the level combo's chosen entry names.
 */
class BackgroundLevelListener implements ValueListener {
   final BackgroundLevelsPanel owner;

   BackgroundLevelListener(BackgroundLevelsPanel owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void putObject(String name, Object value) {
      this.owner.selectLevel(value);
   }

   @Override
   public void putString(String name, String value) {
   }

   @Override
   public void putBoolean(String name, boolean value) {
   }
}
