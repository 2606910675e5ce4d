/*
 * Holds one selectable device entry: a name, a level and the config it belongs to. The config-only
 * constructor defaults to "Bluetooth" at level 8, while the name-only one leaves level at 0 and
 * config null. toString returns the bare name.
 */
package app.handlers;

import com.cyratia.stracks.sTracksConfig;

public final class DeviceOption {
   public final String name;
   public int level;
   public sTracksConfig config;

   public DeviceOption(String name) {
      this.name = name;
   }

   public DeviceOption(sTracksConfig originalformUpdater) {
      this("Bluetooth");
      this.level = 8;
      this.config = originalformUpdater;
   }

   public DeviceOption(sTracksConfig originalformUpdater, String name, int level) {
      this(name);
      this.level = level;
      this.config = originalformUpdater;
   }

   @Override
   public final String toString() {
      return this.name;
   }
}
