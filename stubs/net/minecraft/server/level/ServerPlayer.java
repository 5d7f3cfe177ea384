// Stand-in for Minecraft's ServerPlayer, not the game's class: keeps every packet sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Entity {
    private final List<Object> received = new ArrayList<>();

    /** Joins {@code level} at {@code position}. */
    public ServerPlayer(ServerLevel level, Vec3 position) {
        super(level, position);
        level.addNewPlayer(this);
    }

    /** The packets this player got, oldest first. */
    public List<Object> received() {
        return received;
    }
}
