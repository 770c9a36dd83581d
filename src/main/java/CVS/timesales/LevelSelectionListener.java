package CVS.timesales;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Shows as many level color rows as the level selector's chosen entry names.
 */
class LevelSelectionListener implements ValueListener {
   final LevelsPanel owner;

   LevelSelectionListener(LevelsPanel owner) {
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
