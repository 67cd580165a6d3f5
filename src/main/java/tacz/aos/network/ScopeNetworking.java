/*
 * Registers the mod's custom payloads with NeoForge and routes each received payload to a handler.
 * Client-bound payloads go to replaceable static Consumer fields, which client code installs
 * through the setters. Server-bound payloads go straight to ScopeAim, ScopeSubscriptions.INSTANCE
 * and ScopeViews.INSTANCE. Every payload is registered on one registrar with a single version
 * string.
 */
package tacz.aos.network;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import tacz.aos.scoping.ScopeAim;
import tacz.aos.scoping.ScopeSubscriptions;
import tacz.aos.scoping.ScopeViews;

public final class ScopeNetworking {
    /**
     * Each receiver starts as a no-op, so a client-bound payload that arrives before its setter is
     * called is dropped without error.
     */
    private static Consumer<ScopeOcclusionPayload> occlusionReceiver = ignored -> {};
    private static Consumer<ScopeTargetsPayload> receiver = ignored -> {};
    private static Consumer<ScopeBlockTargetsPayload> blockTargetReceiver = ignored -> {};
    private static Consumer<ShotTrailsPayload> trailReceiver = ignored -> {};
    private static Consumer<RangePayload> rangeReceiver = ignored -> {};
    private static Consumer<NearMissPayload> nearMissReceiver = ignored -> {};
    private static Consumer<DistantGunshotPayload> distantGunshotReceiver = ignored -> {};

    /**
     * Each setter replaces the current handler rather than adding to it, so only the last handler
     * set for a payload type receives that payload.
     */
    public static void setOcclusionReceiver(Consumer<ScopeOcclusionPayload> handler) {
        occlusionReceiver = handler;
    }

    public static void setBlockTargetReceiver(Consumer<ScopeBlockTargetsPayload> handler) {
        blockTargetReceiver = handler;
    }

    public static void setRangeReceiver(Consumer<RangePayload> handler) {
        rangeReceiver = handler;
    }

    public static void setDistantGunshotReceiver(Consumer<DistantGunshotPayload> handler) {
        distantGunshotReceiver = handler;
    }

    public static void setNearMissReceiver(Consumer<NearMissPayload> handler) {
        nearMissReceiver = handler;
    }

    private ScopeNetworking() {}

    public static void setClientReceiver(Consumer<ScopeTargetsPayload> handler) {
        receiver = handler;
    }

    public static void setTrailReceiver(Consumer<ShotTrailsPayload> handler) {
        trailReceiver = handler;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload registered below shares the version string "14". The lambdas read the
        // static fields when a payload arrives, so a handler set after registration still takes
        // effect.
        PayloadRegistrar registrar = event.registrar("14");
        registrar.playToClient(ScopeOcclusionPayload.TYPE, ScopeOcclusionPayload.STREAM_CODEC, (payload, context) -> occlusionReceiver.accept(payload));
        registrar.playToClient(DistantGunshotPayload.TYPE, DistantGunshotPayload.STREAM_CODEC, (payload, context) -> distantGunshotReceiver.accept(payload));
        registrar.playToClient(ScopeBlockTargetsPayload.TYPE, ScopeBlockTargetsPayload.STREAM_CODEC,
                (payload, context) -> blockTargetReceiver.accept(payload));
        registrar.playToClient(NearMissPayload.TYPE, NearMissPayload.STREAM_CODEC, (payload, context) -> nearMissReceiver.accept(payload));
        registrar.playToClient(RangePayload.TYPE, RangePayload.STREAM_CODEC, (payload, context) -> rangeReceiver.accept(payload));
        registrar.playToClient(ScopeTargetsPayload.TYPE, ScopeTargetsPayload.STREAM_CODEC,
                (payload, context) -> receiver.accept(payload));
        registrar.playToClient(ShotTrailsPayload.TYPE, ShotTrailsPayload.STREAM_CODEC,
                (payload, context) -> trailReceiver.accept(payload));
        // Server-bound handlers act only when context.player() is a ServerPlayer, and the payload
        // is ignored for any other player.
        registrar.playToServer(ScopeAimPayload.TYPE, ScopeAimPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) ScopeAim.receive(player, payload);
                });
        registrar.playToServer(ScopeEntityRepairPayload.TYPE, ScopeEntityRepairPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) ScopeSubscriptions.INSTANCE.repair(player, payload);
                });
        registrar.playToServer(ScopeViewPayload.TYPE, ScopeViewPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) ScopeViews.INSTANCE.receive(player, payload);
                });
    }
}
