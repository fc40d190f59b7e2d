// Stand-in for the Bukkit API: a place (x, y, z).
package org.bukkit;

public class Location {
  private final double x, y, z;

  public Location(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public String toString() {
    // Bukkit's Location prints its world and fields; this prints only x y z.
    return x + " " + y + " " + z;
  }
}
