// Stand-in for the Bukkit API: a plugin, which the server hands itself to.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
  private Server server;

  /**
   * Bukkit's init is package-private and takes more arguments.
   */
  public final void init(Server server) {
    this.server = server;
  }

  public Server getServer() {
    return server;
  }

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    return false;
  }
}
