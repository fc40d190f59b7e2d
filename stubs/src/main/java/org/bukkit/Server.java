// Stand-in for the Bukkit API's Server and for a Minecraft server: loads the plugin that plugin.yml
// names, takes players' commands from standard input, and keeps time in ticks for the scheduler.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
  final PrintStream out;
  // online players by lower-case name
  final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
  // tasks by the tick they fall due
  final TreeMap<Long, List<Runnable>> tasks = new TreeMap<>();
  long tick;
  // usage of each command that plugin.yml lists
  final Map<String, String> usages = new HashMap<>();
  final JavaPlugin plugin;
  final CommandSender console;

  // loads the plugin from the plugin.yml on the class path
  public Server(PrintStream out) throws Exception {
    this.out = out;
    console = message -> out.println("[console] " + message);
    Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
    Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yml.get("commands");
    commands.forEach((name, command) -> usages.put(name, (String) command.get("usage")));
    plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
    // Bukkit also calls onLoad and onEnable; this stub calls neither.
    plugin.init(this);
  }

  public static void main(String[] args) throws Exception {
    Server server = new Server(System.out);
    Scanner in = new Scanner(System.in);
    while (in.hasNextLine()) {
      String line = in.nextLine();
      // a blank line types nothing, and a line the server can't take is reported
      if (!line.isBlank()) {
        try {
          server.type(line);
        } catch (RuntimeException e) {
          server.console.sendMessage("Cannot type \"" + line + "\": " + e);
        }
      }
    }
  }

  // one line of input: join, die, quit, wait, or a command that a player or the console types
  public void type(String line) {
    String[] words = line.trim().split("\\s+");
    switch (words[0]) {
      case "join":
        Location location = new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        players.put(words[1].toLowerCase(), new OnlinePlayer(words[1], location));
        break;
      case "die":
        players.get(words[1].toLowerCase()).dead = true;
        break;
      case "quit":
        players.remove(words[1].toLowerCase()).online = false;
        break;
      case "wait":
        pass(20 * Long.parseLong(words[1]));
        break;
      default:
        CommandSender sender = words[0].equals("console") ? console : getPlayer(words[0]);
        String label = words[1].replaceFirst("^/", "");
        String name = label.toLowerCase();
        String usage = usages.get(name);
        if (usage == null) {
          sender.sendMessage("Unknown command.");
        } else if (!plugin.onCommand(sender, new Command(name), label, Arrays.copyOfRange(words, 2, words.length))) {
          sender.sendMessage(usage.replace("<command>", label));
        }
    }
  }

  public Collection<? extends Player> getOnlinePlayers() {
    return players.values();
  }

  /**
   * Bukkit's getPlayer also accepts a unique name prefix; this matches only the whole name, in any
   * case.
   */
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

    /**
     * Bukkit fires a cancellable teleport event and may return false; this always moves and
     * returns true.
     */
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
      this.location = location;
      out.println(name + " teleported to " + location);
      return true;
    }
  }
}
