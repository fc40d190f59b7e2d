// Stand-in for the Bukkit API: a player, which the server implements.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

public interface Player extends CommandSender {
  String getName();

  boolean isDead();

  boolean isOnline();

  Location getLocation();

  // moves the player
  boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);
}
