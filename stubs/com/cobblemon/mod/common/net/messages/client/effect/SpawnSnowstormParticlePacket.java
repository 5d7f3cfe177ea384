// Stand-in for Cobblemon's point particle packet, not the mod's class: delivered straight to the player.
package com.cobblemon.mod.common.net.messages.client.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class SpawnSnowstormParticlePacket {
    public final ResourceLocation effectId;
    public final Vec3 position;

    public SpawnSnowstormParticlePacket(ResourceLocation effectId, Vec3 position) {
        this.effectId = effectId;
        this.position = position;
    }

    public void sendToPlayer(ServerPlayer player) {
        player.received().add(this);
    }

    @Override
    public String toString() {
        return effectId + " at " + position;
    }
}
