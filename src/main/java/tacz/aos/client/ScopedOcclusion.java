/*
 * Holds server-sent occlusion data on the client: the revision required for each region, the
 * received section meshes and the targets the server lists. receive replaces regions and targets
 * from each payload and keeps meshes only for regions still listed. beginFrame runs ahead of
 * render, dropping everything on a level change and just the targets after 40 game ticks without a
 * payload. render finds, for each visible admitted target, the section keys that cover it and
 * records the target only when all of them are up to date; ready() then reads that record.
 */
package tacz.aos.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

import tacz.aos.config.ServerConfig;
import tacz.aos.network.ScopeNetworking;
import tacz.aos.network.ScopeOcclusionPayload;
import tacz.aos.occlusion.OcclusionCoverage;

@EventBusSubscriber(modid = "tacz_aos", value = Dist.CLIENT)
public final class ScopedOcclusion {

    private static ClientLevel level;

    /**
     * Game time of the last accepted payload.
     */
    private static long received;

    private static final Map<Integer, ScopeOcclusionPayload.Target> targets = new HashMap<>();

    /**
     * Section key to the revision the server currently requires.
     */
    private static final Map<Long, Long> required = new HashMap<>();

    /**
     * Received meshes by key; pruned only when a payload arrives.
     */
    private static final Map<Long, OcclusionMesh.Section> sections = new HashMap<>();

    /**
     * Entity id to the keys that fully covered it in the latest render; rebuilt on every render
     * call.
     */
    private static final Map<Integer, List<Long>> frameCoverage = new HashMap<>();

    private ScopedOcclusion() {
    }

    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> ScopeNetworking.setOcclusionReceiver(ScopedOcclusion::receive));
    }

    private static void reset() {
        targets.clear();
        required.clear();
        sections.clear();
        frameCoverage.clear();
    }

    private static void receive(ScopeOcclusionPayload payload) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !minecraft.level.dimension().location().equals(payload.dimension())) {
            return;
        }
        // Clearing on a level change keeps meshes from different levels from mixing.
        if (level != minecraft.level) {
            reset();
        }
        level = minecraft.level;
        received = level.getGameTime();
        required.clear();
        for (var region : payload.regions()) {
            required.put(region.key(), region.revision());
        }
        // Meshes for regions no longer listed are dropped before updates are applied; an update
        // for an unlisted key is stored but complete() rejects it.
        sections.keySet().retainAll(required.keySet());
        for (var update : payload.updates()) {
            sections.put(update.key(), new OcclusionMesh.Section(update));
        }
        targets.clear();
        for (var target : payload.targets()) {
            targets.put(target.id(), target);
        }
    }

    public static void beginFrame() {
        var minecraft = Minecraft.getInstance();
        if (level != minecraft.level || level == null) {
            reset();
            level = minecraft.level;
        } else if (level.getGameTime() - received > 40) {
            targets.clear();
        }
    }

    /**
     * A key passes only if its mesh exists and its revision is positive and equals the required
     * one; an unlisted key maps to 0 and fails. An empty list passes.
     */
    private static boolean complete(List<Long> keys) {
        return keys.stream().allMatch(key -> {
            var section = sections.get(key);
            return section != null && section.revision() == required.getOrDefault(key, 0L) && section.revision() > 0;
        });
    }

    /**
     * With occlusion off every entity counts as ready; otherwise it needs a matching admitted
     * target and full coverage in the latest render.
     */
    public static boolean ready(Entity entity) {
        if (!ServerConfig.occlusion().enabled()) {
            return true;
        }
        var target = targets.get(entity.getId());
        return level == entity.level() && target != null && target.admitted() &&
                target.uuid().equals(entity.getUUID()) && frameCoverage.containsKey(entity.getId());
    }

    public static OcclusionMesh.Mask render(PoseStack pose, Vec3 view, Frustum frustum, float partial) {
        frameCoverage.clear();
        var keys = new HashSet<Long>();
        if (ServerConfig.occlusion().enabled() && level != null) {
            for (var target : targets.values()) {
                var entity = level.getEntity(target.id());
                if (entity == null || !target.admitted() || !entity.getUUID().equals(target.uuid()) ||
                        !frustum.isVisible(entity.getBoundingBox())) {
                    continue;
                }
                // Coverage is worked out at the interpolated position, so the box is moved by the
                // offset from the entity's current position.
                var rendered = new Vec3(Mth.lerp(partial, entity.xOld, entity.getX()),
                        Mth.lerp(partial, entity.yOld, entity.getY()),
                        Mth.lerp(partial, entity.zOld, entity.getZ()));
                var box = entity.getBoundingBox().move(rendered.subtract(entity.position()));
                var required = OcclusionCoverage.required(view, box, ServerConfig.occlusion().radius(),
                        level.getMinSection(), level.getMaxSection());
                // A target with any missing or stale section is left out, so ready() is false for
                // it this frame.
                if (complete(required)) {
                    frameCoverage.put(entity.getId(), required);
                    keys.addAll(required);
                }
            }
        }
        // Once any target is covered, every up-to-date mesh is drawn, not only the covering ones;
        // with none covered, nothing is drawn.
        if (!frameCoverage.isEmpty()) {
            for (var entry : sections.entrySet()) {
                if (entry.getValue().revision() > 0 &&
                        entry.getValue().revision() == required.getOrDefault(entry.getKey(), 0L)) {
                    keys.add(entry.getKey());
                }
            }
        }
        var renderable = keys.stream()
                .map(sections::get)
                .toList();
        return OcclusionMesh.render(renderable, pose, view, !frameCoverage.isEmpty());
    }

    /**
     * Counts set bits across the solid mask longs of the target's required sections that have
     * arrived; missing sections and unknown ids add 0.
     */
    public static int solidCount(int id) {
        var target = targets.get(id);
        if (target == null) {
            return 0;
        }
        return target.required().stream().map(sections::get).filter(Objects::nonNull)
                .mapToInt(section -> section.mask().solid().stream().mapToInt(Long::bitCount).sum()).sum();
    }

    public static int texturedCount(int id) {
        var target = targets.get(id);
        if (target == null) {
            return 0;
        }
        // Counts plant entries the same way across the target's arrived sections.
        return target.required().stream().map(sections::get).filter(Objects::nonNull)
                .mapToInt(section -> section.mask().plants().size()).sum();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
        level = null;
        received = 0;
        // Also resets the terrain occlusion and mesh state held by those classes.
        VoxyTerrainOcclusion.beginFrame();
        OcclusionMesh.clear();
    }
}
