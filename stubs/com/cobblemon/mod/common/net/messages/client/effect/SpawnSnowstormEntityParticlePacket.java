// Stand-in for Cobblemon's entity particle packet, not the mod's class: delivered straight to the player.
package com.cobblemon.mod.common.net.messages.client.effect;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class SpawnSnowstormEntityParticlePacket {
    public final ResourceLocation effectId;
    public final int entityId;
    public final List<String> locators;
    public final Integer targetEntityId;
    public final List<String> targetLocators;

    public SpawnSnowstormEntityParticlePacket(ResourceLocation effectId, int entityId, List<String> locators,
                                              Integer targetEntityId, List<String> targetLocators) {
        this.effectId = effectId;
        this.entityId = entityId;
        this.locators = locators;
        this.targetEntityId = targetEntityId;
        this.targetLocators = targetLocators;
    }

    /**
     * This stub only appends the packet to the player's list, where Cobblemon sends it to that
     * player's client.
     */
    public void sendToPlayer(ServerPlayer player) {
        player.received().add(this);
    }

    @Override
    public String toString() {
        return effectId + " on entity " + entityId + " at " + locators;
    }
}
