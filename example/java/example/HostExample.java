/*
 * Runs LorroNo through what a host does, in four steps. First the mod entry class is built
 * reflectively. Next a small bone tree with one authored locator is captured by the catalog, and
 * each anchor request runs through the engine. The locators, the catalog and the diagnostics are
 * then printed. Particle effects go to players at two distances, and finally a camera arbiter is
 * registered before a lock-on and a roll are submitted and released.
 */
package example;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.lorrono.LorroNo;
import com.lorrono.boneanchor.BoneAnchorDiagnostics;
import com.lorrono.boneanchor.BoneAnchorEngine;
import com.lorrono.boneanchor.BoneAnchorProvider;
import com.lorrono.boneanchor.BoneAnchorRequest;
import com.lorrono.boneanchor.BoneCatalog;
import com.lorrono.boneanchor.BoneCatalogAccess;
import com.lorrono.camera.request.Arbiter;
import com.lorrono.camera.request.CameraRequest;
import com.lorrono.camera.request.CameraRequests;
import com.lorrono.camera.request.Handle;
import com.lorrono.cobblemon.SnowstormFx;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Plays the host around LorroNo with the stand-ins in stubs/: the loader, Cobblemon's render step,
 * the game server and a camera mod. Run in example/game, whose mods/cobblemon/ holds the particles.
 */
public final class HostExample {

    public static void main(String[] args) throws Exception {
        // 1. The loader reads the @Mod id and constructs the entry class.
        System.out.println("loaded mod: " + LorroNo.class.getAnnotation(Mod.class).value());
        // Calls the no-argument constructor reflectively, as the loader does, so this throws if
        // the entry class loses it.
        LorroNo.class.getDeclaredConstructor().newInstance();

        // 2. Cobblemon's render step for one entity on a client-side level.
        Entity pokemon = new Entity(new Level(), new Vec3(0, 64, 0));
        Bone root = new Bone(0, 0, 0);
        // No bone is named head, so the cf_neck chain below skips its first entry and settles on
        // neck at chain index 1. That puts it at 1.5 + 4 + 3 = 8.5 up and 1 forward.
        root.addChild("body", new Bone(0, 4, 0))
                .addChild("neck", new Bone(0, 3, 1))
                .addChild("head_upper", new Bone(0, 2, 2));
        root.addChild("tail_base", new Bone(0, 2, -3))
                .addChild("tail_mid", new Bone(0, 0, -3))
                .addChild("fin", new Bone(0, 1, -2));
        Map<String, MatrixWrapper> state = new LinkedHashMap<>();
        state.put("mouth", new MatrixWrapper()); // a locator the model authored itself
        // cf_mouth lists the authored mouth locator first and asks to bail, so it publishes
        // nothing. cf_tail has no chain, so the fuzzy search takes the deepest bone containing
        // tail, which is tail_mid. It then extends to fin at (0, 1.5 + 2 + 1, -3 - 3 - 2) = (0,
        // 4.5, -8).
        BoneAnchorProvider description = entity -> List.of(
                new BoneAnchorRequest("cf_neck", "cf_neck_rot", List.of("head", "neck"), null, false, true),
                new BoneAnchorRequest("cf_tail", null, null, List.<String[]>of(new String[]{"tail"}), true, false),
                new BoneAnchorRequest("cf_mouth", null, List.of("mouth", "head_upper"), null, false, true));

        // Both calls must come before the render step: the catalog captures only entities
        // requested beforehand, and diagnostics record only watched entities.
        BoneCatalog.request(pokemon);
        BoneAnchorDiagnostics.watch(pokemon);
        PoseStack poses = new PoseStack();
        poses.pushPose();
        poses.translate(0, 1.5f, 0); // model-root transform
        // Capture runs before any anchor is published, so state holds only mouth here and the
        // catalog's native locators print as [mouth].
        BoneCatalogAccess.captureIfRequested(pokemon, root, state);
        List<BoneAnchorRequest> requests = description.anchorsFor(pokemon);
        // The engine restores the stack after each call, so every anchor sees the same 1.5 lift.
        // cf_neck_rot is kept relative to the model root and prints at (0, 7, 1), not (0, 8.5, 1).
        for (BoneAnchorRequest request : requests) {
            BoneAnchorEngine.process(poses, root, state, request, pokemon);
        }
        poses.popPose();

        state.forEach((name, m) -> {
            // Only the translation column is read, so the (-1, -1, 1) flip the engine puts on
            // anchor locators does not show here.
            Vector3f t = m.getMatrix().getTranslation(new Vector3f());
            System.out.println("locator " + name + " at (" + t.x + ", " + t.y + ", " + t.z + ")");
        });
        BoneCatalog.Snapshot catalog = BoneCatalog.get(pokemon);
        System.out.println("catalog bones: " + catalog.bones());
        System.out.println("catalog native locators: " + catalog.nativeLocators());
        for (BoneAnchorRequest request : requests) {
            System.out.println("diagnostics " + request.locatorName() + ": "
                    + BoneAnchorDiagnostics.get(pokemon, request.locatorName()));
        }

        // 3. The game server: one player near, one far.
        ServerLevel server = new ServerLevel();
        // At 5 blocks the near player is inside both the default entity range and the 48 passed
        // below. At 100 the far player is outside both, so its list should stay empty.
        ServerPlayer near = new ServerPlayer(server, new Vec3(5, 64, 0));
        ServerPlayer far = new ServerPlayer(server, new Vec3(100, 64, 0));
        Entity wild = new Entity(server, new Vec3(0, 64, 0));
        System.out.println("on entity: " + SnowstormFx.on(wild, "cobblemon:example_sparkle"));
        // atIfSafe reads the particle's definition from the game folder and sends only if it reads
        // no entity query, so these two calls can differ at the same spot.
        System.out.println("at, safe particle: "
                + SnowstormFx.atIfSafe(server, new Vec3(2, 64, 0), "cobblemon:example_sparkle", 48));
        System.out.println("at, entity-query particle: "
                + SnowstormFx.atIfSafe(server, new Vec3(2, 64, 0), "cobblemon:example_aura", 48));
        System.out.println("near player received: " + near.received());
        System.out.println("far player received: " + far.received());

        // 4. A camera mod registers its arbiter; another mod asks for the camera.
        record Claim(String source, String channel) implements Handle {
            public void release() {
                System.out.println("released " + this);
            }
        }
        CameraRequests.registerArbiter(new Arbiter() {
            public boolean healthy() {
                return true;
            }

            public Handle submit(CameraRequest r) {
                System.out.println("arbiter got " + r.channel() + " from " + r.source() + ", priority "
                        + r.priority() + ", flags " + r.flags() + ", heartbeat " + r.heartbeat());
                return new Claim(r.source(), r.channel().name());
            }

            public void shake(String source, float trauma, Vec3 origin, float radius) {}

            public void fovKick(String source, float multiplier, int ticks) {}
        });
        // lockOn submits on LOOK at priority 400 with the detached flag and 10 blend-in ticks;
        // roll submits on ROLL at priority 200 as a heartbeat request.
        Handle lock = CameraRequests.lockOn("example", wild, 10);
        Handle roll = CameraRequests.roll("example", () -> 15f);
        System.out.println("handles: " + lock + ", " + roll);
        lock.release();
        roll.release();
    }
}
