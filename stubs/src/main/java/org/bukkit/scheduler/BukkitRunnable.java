// Stand-in for the Bukkit API: a task for the plugin's server to run later.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
  // runs once that many ticks (20 a second) have passed
  public void runTaskLater(JavaPlugin plugin, long delay) {
    plugin.getServer().runTaskLater(this, delay);
  }
}
