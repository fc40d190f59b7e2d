// Stand-in for the Bukkit API's Server and for a Minecraft server: its players, and its time in ticks.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;

public class Server {
  final PrintStream out;
  // online players by lower-case name
  final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
  // tasks by the tick they fall due
  final TreeMap<Long, List<Runnable>> tasks = new TreeMap<>();
  long tick;

  public Server(PrintStream out) {
    this.out = out;
  }

  public Collection<? extends Player> getOnlinePlayers() {
    return players.values();
  }

  public Player getPlayer(String name) {
    return players.get(name.toLowerCase());
  }

  public void runTaskLater(Runnable task, long delay) {
    tasks.computeIfAbsent(tick + delay, due -> new ArrayList<>()).add(task);
  }

  // lets that many ticks pass, running each task that falls due in order
  void pass(long ticks) {
    long end = tick + ticks;
    while (!tasks.isEmpty() && tasks.firstKey() <= end) {
      tick = tasks.firstKey();
      tasks.pollFirstEntry().getValue().forEach(Runnable::run);
    }
    tick = end;
  }

  class OnlinePlayer implements Player {
    final String name;
    Location location;
    boolean dead, online = true;

    OnlinePlayer(String name, Location location) {
      this.name = name;
      this.location = location;
    }

    public void sendMessage(String message) {
      out.println("[" + name + "] " + message);
    }

    public String getName() {
      return name;
    }

    public boolean isDead() {
      return dead;
    }

    public boolean isOnline() {
      return online;
    }

    public Location getLocation() {
      return location;
    }

    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
      this.location = location;
      out.println(name + " teleported to " + location);
      return true;
    }
  }
}
