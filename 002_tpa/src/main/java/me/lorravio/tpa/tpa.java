/*
 * Handles player-to-player teleport requests through the tpa, tpaccept, tpdeny and tpcancel
 * commands, and expires each request after a delay. requestMap links each requester to its target,
 * and targetMap links each target to the one requester it can currently accept or deny. /tpa fills
 * both maps and schedules an expiry task tracked in expireMap. Accepting, denying, cancelling or
 * expiring removes the entries again, so each player has at most one outgoing request and each
 * target keeps only the latest incoming one.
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

public class tpa extends JavaPlugin{
	/**
	 * Requester name to target name.
	 */
	Map<String, String> requestMap = new HashMap();
	/**
	 * Target name to requester name; a newer request to the same target overwrites the earlier
	 * requester.
	 */
	Map<String, String> targetMap = new HashMap();
	//expire task of each player's latest request
	Map<String, BukkitRunnable> expireMap = new HashMap();
	/**
	 * In seconds; multiplied by 20 ticks per second when scheduling, so 20 becomes 400 ticks.
	 */
	Integer expireDelay = 20;
	
	/**
	 * Called by the expiry task; returns silently if accept, deny or cancel has already removed
	 * the request, and only notifies players who are online.
	 */
	public void requestExpired(final String name){
		if(!requestMap.containsKey(name)){
			return;
		}
		String tname = requestMap.get(name);
		Player player = getServer().getPlayer(name);
		if(player != null){
			player.sendMessage("Your teleport request to "+tname+" has expired."); 
		}
		Player target = getServer().getPlayer(tname);
		if(target != null){
			target.sendMessage("The teleport request from "+name+" has expired.");
		}
		requestMap.remove(name);
		// The two-argument remove leaves the target's entry alone if a newer requester has since
		// replaced this one.
		targetMap.remove(tname, name);
	}
	
	@Override
	public boolean onCommand(final CommandSender sender, Command command, String commandLabel, String[] args){
		if(!(sender instanceof Player)){
			sender.sendMessage("Only players can use " + command.getName() + ".");
			return true;
		}
		Player player = (Player) sender;
		//tpa command
		if(command.getName().equalsIgnoreCase("tpa")){	
			// Returning false lets Bukkit show the command's usage message.
			if(args.length != 1){
				return false;
			}
			Player target = getServer().getPlayer(args[0]);
			if(target == null){
				player.sendMessage("[Player not found] Unable to send a teleport request to " + args[0] + ".");
				return true;
			}else if(target.isDead()){
				player.sendMessage("Unable to send teleport requests to dead people.");
				return true;
			}else if(!target.isOnline()){
				player.sendMessage("Unable to send teleport requests to offline players.");
				return true;
			}else if(target == player){
				player.sendMessage("Unable to teleport yourself, you could turn inside out!");
				return true;
			}
			final String name = player.getName();
			final String tname = target.getName();
			// Unlinks the previous target only if it still points to this player; on a first
			// request get returns null and nothing is removed.
			targetMap.remove(requestMap.get(name), name);
			requestMap.put(player.getName(), tname);
			targetMap.put(target.getName(), name);

			//expire request when it gets old enough, unless a newer one replaced it
			new BukkitRunnable() {
		        { expireMap.put(name, this); }
		        @Override
		        public void run() {
		            // A superseded task fails this conditional remove and does nothing, so only
		            // the latest request expires.
		            if(expireMap.remove(name, this)){
		                requestExpired(name);
		            }
		        }
		    }.runTaskLater(this, 20*expireDelay);
			
			player.sendMessage("You have requested to teleport to " + tname + ".");
			player.sendMessage("You may cancel this request with the command: /tpcancel");
			
			target.sendMessage(name + " has requested to teleport to you.");
			target.sendMessage("You may accept the request with /tpaccept or deny it with /tpdeny");
			target.sendMessage("you have "+ expireDelay +" seconds to decide before the request expires.");
				
			return true;
		
//tpaccept command			
		}else if(command.getName().equalsIgnoreCase("tpaccept")){
			String pname = player.getName();
			if(!targetMap.containsKey(pname)){
				player.sendMessage("You do not have a pending teleport request.");
				return true;
			}
			// The stored requester is the one teleported, to the accepting player's location.
			Player p = getServer().getPlayer(targetMap.get(pname));
			if(p == null){
				player.sendMessage("[Player not found] Unable to teleport to "+ targetMap.get(pname) +".");
			}else if(p.isDead()){
				player.sendMessage("Unable to teleport to dead players.");
			}else if(!p.isOnline()){
				player.sendMessage("Unable to teleport to offline players.");
			}else{
				String rtname = p.getName();
				Location loc = player.getLocation();
				if(loc == null){
					player.sendMessage("[Invalid Location] Teleport failed!");
				}else{
					player.sendMessage("Teleporting " + rtname + " to you.");
					p.sendMessage("Teleporting to " + pname + ".");
					p.teleport(loc, PlayerTeleportEvent.TeleportCause.COMMAND);
				}	
				// Both entries are cleared only when the requester was found alive and online,
				// even if the teleport itself failed.
				requestMap.remove(rtname);
				targetMap.remove(pname);
			}
			
			return true;
		
//tpdeny command			
		}else if(command.getName().equalsIgnoreCase("tpdeny")){
			String pname = player.getName();	
			if(!targetMap.containsKey(pname)){
				player.sendMessage("You do not have a pending teleport request.");
				return true;
			}
			player.sendMessage("You have denied the teleport request from " + targetMap.get(pname) + ".");
			Player p = getServer().getPlayer(targetMap.get(pname));
			if(p != null){
				p.sendMessage(pname + " had denied your teleport request.");
			}
			// The requester's entry must be removed before targetMap's, because the lookup reads
			// targetMap.
			requestMap.remove(targetMap.get(pname));
			targetMap.remove(pname);
			return true;
		
//tpcancel command		
		}else if(command.getName().equalsIgnoreCase("tpcancel")){
			final String pname = player.getName();
			if(!requestMap.containsKey(pname)){
				player.sendMessage("You do not have a pending teleport request.");
				return true;
			}
			player.sendMessage("You have canceled your teleport request to " + requestMap.get(pname) + ".");
			Player target = getServer().getPlayer(requestMap.get(pname));
			if(target != null){
				target.sendMessage(pname + " has canceled their teleport request.");
			}
			// Must run before requestMap.remove, since it needs the stored target name.
			targetMap.remove(requestMap.get(pname), pname);
			requestMap.remove(pname);
			return true;
			//return for unknown command
		}else{
			// False tells Bukkit the command was not handled.
			return false;
		}
	}
}
