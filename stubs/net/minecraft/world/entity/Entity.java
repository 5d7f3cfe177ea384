// Stand-in for Minecraft's Entity, not the game's class: an id, a level and a position.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    private final Level level;
    private final Vec3 position;
    private boolean removed;

    public Entity(Level level, Vec3 position) {
        this.level = level;
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Only sets the flag here, whereas the game's discard also runs the level's removal callback.
     */
    public void discard() {
        removed = true;
    }
}
