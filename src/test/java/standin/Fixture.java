package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.item.ModernKineticGunItem;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.BulletData;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

import tacz.aos.block.ModContent;
import tacz.aos.block.RangefinderBlock;

/**
 * The mod loaded once per test JVM through the stand-in loader, its game directory under target/,
 * and a fresh server stand-in for each test.
 */
public final class Fixture {
    public static final Path GAME_DIR = Path.of("target", "game");
    public static final ResourceLocation GUN = ResourceLocation.fromNamespaceAndPath("tacz", "m700");
    public static final ResourceLocation SCOPE = ResourceLocation.fromNamespaceAndPath("tacz", "scope_98k");
    public static final ModernKineticGunItem GUN_ITEM = new ModernKineticGunItem();

    private Fixture() {
    }

    public static void load() {
        try {
            FMLPaths.setGameDir(GAME_DIR);
            // The mod asks once per JVM whether a special-loot mod is installed (a game's mod list
            // is fixed), so Lightman's Currency is installed here from the start (J28).
            ModList.get().loadedMods().add("lightmanscurrency");
            // Likewise ParCool and Crawl On Demand, whose crawl APIs are looked up once (J15).
            ModList.get().loadedMods().addAll(java.util.List.of("parcool", "crawlondemand"));
            // And Iris, which the client asks about once; with no shader pack in use it changes
            // nothing (J39, J42). Voxy stays out: its depth read-back is raw GL.
            ModList.get().loadedMods().add("iris");
            Host.load(System.getProperty("standin.side", "SERVER").equals("CLIENT") ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static MinecraftServer server() {
        load();
        return Console.startServer();
    }

    /** Writes the server config file (TOML) and reloads it, as the loader does on a change. */
    public static void config(String toml) {
        load();
        try {
            Path file = FMLPaths.CONFIGDIR.get().resolve("tacz_aos-server.toml");
            Files.createDirectories(file.getParent());
            Files.writeString(file, toml);
            Host.reloadConfigs();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ServerPlayer player(MinecraftServer server, String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), name));
        player.setPos(x, y, z);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /**
     * Makes the player eligible as the mod's defaults allow: an allowed gun with an allowed scope in
     * the main hand, its guns-mod data present, aiming, and a rangefinder placed beside them.
     */
    public static ItemStack eligible(Player player) {
        ItemStack stack = gun(GUN, SCOPE, 0);
        TimelessAPI.COMMON_GUNS.putIfAbsent(GUN, new CommonGunIndex(new BulletData(), null));
        TimelessAPI.COMMON_ATTACHMENTS.putIfAbsent(SCOPE, new CommonAttachmentIndex(AttachmentType.SCOPE));
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        IGunOperator.fromLivingEntity(player).getDataHolder().isAiming = true;
        rangefinder(player.level(), player.blockPosition().offset(2, 0, 0));
        return stack;
    }

    public static ItemStack gun(ResourceLocation gunId, ResourceLocation scopeId, int zoomNumber) {
        ItemStack stack = new ItemStack(GUN_ITEM);
        GUN_ITEM.setGunId(stack, gunId);
        if (scopeId != null) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("ZoomNumber", zoomNumber);
            GUN_ITEM.installAttachment(stack, AttachmentType.SCOPE, scopeId, tag);
        }
        return stack;
    }

    /** Both halves, as placing the block item does. */
    public static void rangefinder(Level level, BlockPos base) {
        BlockState lower = ModContent.RANGEFINDER.get().defaultBlockState();
        level.setBlock(base, lower, Block.UPDATE_ALL);
        level.setBlock(base.above(), lower.setValue(RangefinderBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }
}
