/*
 * Registers a /tacz_aos command with two subcommands. status evaluates the calling player through
 * TaczBridge and sends six translated lines: eligibility, ballistics, flight, scope rendering,
 * scope activity and prediction. Each line pairs configured limits with live counters, and the
 * result is 1 when the player is eligible, 0 otherwise. generation requires permission level 2 and
 * prints the text that GeneratedChunks reports.
 */
package tacz.aos.command;

import java.util.Locale;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import tacz.aos.ballistics.ScopedBallistics;
import tacz.aos.compat.tacz.TaczBridge;
import tacz.aos.config.ServerConfig;
import tacz.aos.eligibility.Eligibility;
import tacz.aos.scoping.ScopeActivity;
import tacz.aos.scoping.ScopeSubscriptions;
import tacz.aos.terrain.GeneratedChunks;

/**
 * register is an instance method, so an instance of this class has to be registered on the event
 * bus for the command to exist.
 */
public final class SnipingCommand {
    @SubscribeEvent
    public void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("tacz_aos")
                .then(Commands.literal("status").executes(context -> {
                    // Throws for a source that is not a player, such as the server console, so the
                    // command fails there.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    Eligibility.Decision decision = TaczBridge.evaluate(player);
                    // Empty gun and scope ids, a negative slot and a zero zoom print as -, and the
                    // slot is shown one-based (slot 0 prints 1). Locale.ROOT keeps the lowercased
                    // reason key independent of the system locale.
                    context.getSource().sendSuccess(() -> Component.translatable("tacz_aos.status",
                            Component.translatable("tacz_aos.reason."
                                    + decision.reason().name().toLowerCase(Locale.ROOT)),
                            decision.gunId().isEmpty() ? "-" : decision.gunId(),
                            decision.scopeId().isEmpty() ? "-" : decision.scopeId(),
                            decision.slot() < 0 ? "-" : decision.slot() + 1,
                            decision.zoom() == 0D ? "-" : decision.zoom()), false);
                    // The config and ballistics status are read once, so every line describes the
                    // same snapshot.
                    var config = ServerConfig.current();
                    // The ballistics counters are per level and are taken from the command
                    // source's level.
                    var status = ScopedBallistics.INSTANCE.status(context.getSource().getLevel());
                    context.getSource().sendSuccess(() -> Component.translatable("tacz_aos.prototype_status",
                            config.ballistics().enabled(), config.ballistics().maxDistance(),
                            status.active(), status.accepted(), status.rangeLimited()), false);
                    context.getSource().sendSuccess(() -> Component.translatable("tacz_aos.flight_status",
                            config.ballistics().extendLifetime(), config.ballistics().maxFlightTicks(),
                            status.lifetimeLimited(), status.blocked(), status.lastTermination(),
                            ScopedBallistics.INSTANCE.lastAdmission(context.getSource().getLevel())), false);
                    context.getSource().sendSuccess(() -> Component.translatable("tacz_aos.scope_status",
                            config.scopeRendering().enabled(),
                            ScopeSubscriptions.INSTANCE.count(player),
                            config.maxTrackedEntities(), config.maxDistance(),
                            config.scopeRendering().intervalTicks()), false);
                    var activity = ScopeActivity.INSTANCE.status();
                    context.getSource().sendSuccess(() -> Component.translatable(
                            "tacz_aos.activity_status", config.activity().enabled(),
                            activity.ready(), activity.regions(),
                            activity.fullChunks(), config.activity().maxFullChunks(),
                            activity.dependencyChunks(), activity.unknown(),
                            activity.budgetDenied(), activity.timedOut(),
                            activity.flightPins()), false);
                    context.getSource().sendSuccess(() -> Component.translatable(
                            "tacz_aos.prediction_status",
                            ScopeActivity.INSTANCE.predictionStatus(player.getUUID()),
                            config.prediction().intervalTicks(),
                            config.prediction().maxMillisPerTick()), false);
                    // The result lets execute store or a command block test eligibility.
                    return decision.eligible() ? 1 : 0;
                }))
                .then(Commands.literal("generation").requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            // Uses literal text, so the status string is shown untranslated.
                            context.getSource().sendSuccess(() -> Component.literal(
                                    GeneratedChunks.INSTANCE.status()), false);
                            return 1;
                        })));
    }
}
