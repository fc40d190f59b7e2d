/*
 * Runs a Bukkit plugin in which a player asks with /tpa to be teleported to another player, who
 * answers with /tpaccept or /tpdeny, while the asker may withdraw with /tpcancel. Each pending
 * request is held in two maps, requester to target and target to requester, so that every command
 * can find it from either side. Each /tpa also schedules a delayed task that expires the request,
 * unless a newer /tpa from the same requester has replaced it.
 */
package me.lorravio.tpa;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class tpa
  extends JavaPlugin
{
  /**
   * Maps a requester's name to their target's name, so each requester has at most one pending
   * request.
   */
  Map<String, String> requestMap = new HashMap<String, String>();
  /**
   * Maps a target's name to a requester's name. A new /tpa to the same target overwrites the
   * earlier requester here, while that requester's requestMap entry stays until it expires or is
   * cancelled.
   */
  Map<String, String> targetMap = new HashMap<String, String>();
  // the expiry task of each requester's latest request
  Map<String, BukkitRunnable> expireMap = new HashMap<String, BukkitRunnable>();
  
  // seconds before a pending request expires
  Integer expireDelay = 20;

  /**
   * Scans the online players and matches names case-insensitively, so "steve" finds "Steve". It
   * returns null if no match is online.
   */
  public Player findPlayer(String Target) {
    for (Player pOnline : getServer().getOnlinePlayers()) {
      if (pOnline.getName().equalsIgnoreCase(Target))
      {
        return pOnline;
      }
    }
    return null;
  }
  
  public void requestExpired(String Requester)
  {
    // This catches requests already accepted, denied or cancelled, since those paths remove the
    // requestMap entry while their task still runs later.
    if (requestMap.containsKey(Requester) == false) {
      return;
    }
    
    String Target = requestMap.get(Requester);
    Player pRequester = findPlayer(Requester);
    if (pRequester != null) {
      pRequester.sendMessage("Your teleport request to " + Target + " has expired.");
    }
    Player pTarget = findPlayer(Target);
    if (pTarget != null) {
      pTarget.sendMessage("The teleport request from " + Requester + " has expired.");
    }
    requestMap.remove(Requester);
    // The two-argument remove drops the target's entry only while it still names this requester,
    // so a later requester who took over that target keeps their request.
    targetMap.remove(Target, Requester);
  }
  
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
  {
    if (!(sender instanceof Player)) {
      sender.sendMessage("Only players can use " + command.getName() + ".");
      return true;
    }
    
    Player pSender = (Player)sender;
    if (command.getName().equalsIgnoreCase("tpa")) {
      if (args.length != 1) {
        // Returning false makes Bukkit send the command's usage message.
        return false;
      }
      
      Player pTarget = findPlayer(args[0]);
      if (pTarget == null) {
        pSender.sendMessage("[Player not found] Unable to send a teleport request to " + args[0] + ".");
        return true;
      }
      if (pTarget.isDead()) {
        pSender.sendMessage("Unable to send teleport requests to dead people.");
        return true; }
      if (!pTarget.isOnline()) {
        pSender.sendMessage("Unable to send teleport requests to offline players.");
        return true; }
      if (pTarget == pSender) {
        pSender.sendMessage("Unable to teleport yourself, you could turn inside out!");
        return true;
      }
      
      final String Requester = pSender.getName();
      final String Target = pTarget.getName();
      
      // Clears the reverse entry of this requester's previous request before it is replaced, but
      // only if that target still points back at them.
      targetMap.remove(requestMap.get(Requester), Requester);
      requestMap.put(pSender.getName(), Target);
      targetMap.put(pTarget.getName(), Requester);
      (new BukkitRunnable()
      {
        { expireMap.put(Requester, this); }
        // Runs after 20 * expireDelay ticks, which is 400 ticks, or 20 seconds at the server's 20
        // ticks per second.
        public void run() {
        	// The remove succeeds only if this task is still the requester's latest. A task whose
        	// request was replaced by a newer /tpa finds another runnable stored and does nothing.
        	if (expireMap.remove(Requester, this)) {
        	  requestExpired(Requester);
        	}
        }
      }).runTaskLater(this, 20 * expireDelay);
      
      pSender.sendMessage("You have requested to teleport to " + Target + ".");
      pSender.sendMessage("You may cancel this request with the command: /tpcancel");
      pTarget.sendMessage(Requester + " has requested to teleport to you.");
      pTarget.sendMessage("You may accept the request with /tpaccept or deny it with /tpdeny");
      pTarget.sendMessage("you have " + expireDelay + " seconds to decide before the request expires.");
      return true;
    }
    // Here the command sender is the request's target. pTarget below is the requester, who is
    // moved to the sender's location.
    if (command.getName().equalsIgnoreCase("tpaccept")) {
      String Sender = pSender.getName();
      
      if (targetMap.containsKey(Sender) == false) {
        pSender.sendMessage("You do not have a pending teleport request.");
        return true;
      }
      
      Player pTarget = findPlayer(targetMap.get(Sender));
      if (pTarget == null) {
        pSender.sendMessage("[Player not found] Unable to teleport to " + targetMap.get(Sender) + ".");
      } else if (pTarget.isDead()) {
        pSender.sendMessage("Unable to teleport to dead players.");
      } else if (!pTarget.isOnline()) {
        pSender.sendMessage("Unable to teleport to offline players.");
      } else {
        String Target = pTarget.getName();
        
        Location pSenderLoc = pSender.getLocation();
        if (pSenderLoc == null) {
          pSender.sendMessage("[Invalid Location] Teleport failed!");
        } else {
          pSender.sendMessage("Teleporting " + Target + " to you.");
          pTarget.sendMessage("Teleporting to " + Sender + ".");
          
          pTarget.teleport(pSenderLoc, PlayerTeleportEvent.TeleportCause.COMMAND);
        }
        // Target holds the requester's name at this point, so these two lines clear the request
        // from both maps.
        requestMap.remove(Target);
        targetMap.remove(Sender);
      }
      return true;
    }
    if (command.getName().equalsIgnoreCase("tpdeny")) {
      String Sender = pSender.getName();
      
      if (targetMap.containsKey(Sender) == false) {
        pSender.sendMessage("You do not have a pending teleport request.");
        return true;
      }
      pSender.sendMessage("You have denied the teleport request from " + targetMap.get(Sender) + ".");
      
      Player pTarget = findPlayer(targetMap.get(Sender));
      if (pTarget != null) {
        pTarget.sendMessage(Sender + " had denied your teleport request.");
      }
      // Removes the requester's outgoing entry, keyed by the name stored for this sender in
      // targetMap.
      requestMap.remove(targetMap.get(Sender));
      targetMap.remove(Sender);
      return true;
    }
    if (command.getName().equalsIgnoreCase("tpcancel")) {
      String Requester = pSender.getName();
      
      if (requestMap.containsKey(Requester) == false) {
        pSender.sendMessage("You do not have a pending teleport request.");
        return true;
      }
      pSender.sendMessage("You have canceled your teleport request to " + requestMap.get(Requester) + ".");
      
      Player pTarget = findPlayer(requestMap.get(Requester));
      if (pTarget != null) {
        pTarget.sendMessage(Requester + " has canceled their teleport request.");
      }
      // Uses the same conditional reverse removal as a new /tpa does, so a target that a newer
      // requester took over is left alone.
      targetMap.remove(requestMap.get(Requester), Requester);
      requestMap.remove(Requester);
      return true;
    }
    return false;
  }
}
