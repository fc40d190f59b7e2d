/*
 * Tests the tpa plugin by driving the Server in process: each test gets a new server with alice
 * and bob joined, types input lines through Server.type, and compares the printed lines with what
 * players should see. Every message goes through the PrintStream into one byte buffer, so a test
 * checks both the text and the order across players. Time moves only on "wait" lines, at 20 ticks
 * a second, so request expiry can be checked to the second.
 */
package me.lorravio.tpa;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

// Starts the plugin from plugin.yml on the stand-in server and types what players would.
public class tpaTest {
  /**
   * Holds all output since the last reset; type() clears it so each call returns only what its own
   * lines printed.
   */
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  Server server;

  @Before
  public void start() throws Exception {
    // A new server per test means the plugin, its pending requests and the tick count start fresh
    // every time.
    server = new Server(new PrintStream(out, true));
    type("join alice 0 64 0", "join bob 100 70 -20");
  }

  // types the lines and returns the lines they print
  List<String> type(String... lines) {
    out.reset();
    for (String line : lines) {
      server.type(line);
    }
    // An empty buffer yields an empty list, which the assertions on quiet waits compare against
    // List.of().
    return out.toString().lines().collect(Collectors.toList());
  }

  void noRequest(String name, String command) {
    assertEquals(List.of("[" + name + "] You do not have a pending teleport request."), type(name + " " + command));
  }

  // target accepts name's request
  void teleports(String name, String target, String location) {
    // The target's message comes first, then the requester's, then the server's own teleport line,
    // whose location uses Location's "x y z" form of doubles.
    assertEquals(List.of("[" + target + "] Teleporting " + name + " to you.", "[" + name + "] Teleporting to " + target + ".",
        name + " teleported to " + location), type(target + " /tpaccept"));
  }

  @Test
  public void accept() {
    // a request to another player replaces the one to carol
    type("join carol 5 5 5", "alice /tpa carol");
    assertEquals(List.of(
        "[alice] You have requested to teleport to bob.",
        "[alice] You may cancel this request with the command: /tpcancel",
        "[bob] alice has requested to teleport to you.",
        "[bob] You may accept the request with /tpaccept or deny it with /tpdeny",
        "[bob] you have 20 seconds to decide before the request expires."), type("alice /tpa bob"));
    teleports("alice", "bob", "100.0 70.0 -20.0");
    assertEquals("100.0 70.0 -20.0", server.getPlayer("alice").getLocation().toString());
    noRequest("carol", "/tpaccept");
    // The accepted request's expiry task still falls due in these 20 seconds but must print
    // nothing.
    assertEquals(List.of(), type("wait 20"));
  }

  @Test
  public void deny() {
    type("alice /tpa bob");
    assertEquals(List.of(
        "[bob] You have denied the teleport request from alice.",
        "[alice] bob had denied your teleport request."), type("bob /tpdeny"));
    noRequest("bob", "/tpaccept");
  }

  @Test
  public void cancel() {
    type("alice /tpa bob");
    assertEquals(List.of(
        "[alice] You have canceled your teleport request to bob.",
        "[bob] alice has canceled their teleport request."), type("alice /tpcancel"));
    noRequest("bob", "/tpaccept");

    // bob's later request to carol stays
    type("join carol 5 5 5", "alice /tpa carol", "bob /tpa carol", "alice /tpcancel");
    teleports("bob", "carol", "5.0 5.0 5.0");
  }

  @Test
  public void expiry() {
    type("alice /tpa bob");
    // 19 seconds is 380 ticks, one second short of expiry, so the expiry messages must wait for
    // the next second.
    assertEquals(List.of(), type("wait 19"));
    assertEquals(List.of(
        "[alice] Your teleport request to bob has expired.",
        "[bob] The teleport request from alice has expired."), type("wait 1"));
    noRequest("bob", "/tpaccept");

    // a newer request gets its own 20 seconds, and carol's later request to bob stays
    type("join carol 5 5 5", "alice /tpa carol", "wait 10", "alice /tpa bob", "wait 5", "carol /tpa bob");
    assertEquals(List.of(), type("wait 14"));
    assertEquals(List.of(
        "[alice] Your teleport request to bob has expired.",
        "[bob] The teleport request from alice has expired."), type("wait 1"));
    teleports("carol", "bob", "100.0 70.0 -20.0");
  }

  @Test
  public void refusals() {
    assertEquals(List.of("[alice] /tpa <player>"), type("alice /tpa"));
    assertEquals(List.of("[alice] [Player not found] Unable to send a teleport request to carol."), type("alice /tpa carol"));
    assertEquals(List.of("[alice] Unable to teleport yourself, you could turn inside out!"), type("alice /tpa alice"));
    noRequest("bob", "/tpaccept");
    noRequest("bob", "/tpdeny");
    noRequest("alice", "/tpcancel");
    // The console's label has no slash, and Server strips a leading one anyway, so it still
    // reaches tpa.
    assertEquals(List.of("[console] Only players can use tpa."), type("console tpa bob"));

    type("bob /tpa alice", "die bob");
    assertEquals(List.of("[alice] Unable to teleport to dead players."), type("alice /tpaccept"));
    assertEquals(List.of("[alice] Unable to send teleport requests to dead people."), type("alice /tpa bob"));

    // Carol's request outlives her quit, so bob-style acceptance by alice has to report her as not
    // found.
    type("join carol 0 0 0", "carol /tpa alice", "quit carol");
    assertEquals(List.of("[alice] [Player not found] Unable to teleport to carol."), type("alice /tpaccept"));
  }
}
