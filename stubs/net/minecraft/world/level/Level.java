// Stand-in for Minecraft's Level, not the game's class: a plain one is a client-side level.
package net.minecraft.world.level;

public class Level {}
