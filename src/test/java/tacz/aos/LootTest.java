/*
 * Checks that a player wearing the tactical collection belt gets the loot of what they shoot. Item
 * drops, experience orbs, loot from the currency mod and power points from the maid mod must end
 * at the wearer with no motion. The kill helper places a mob three blocks ahead, holding a
 * rangefinder, and either shoots it with a 100-damage bullet or punches it. The loot helper then
 * collects every drop in the level. Other mods are made to look loaded by adding their ids to
 * ModList and are removed in finally blocks so later tests do not see them. Kills without the belt
 * or without a gun leave the drops at the victim.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityPowerPoint;
import com.github.tartaricacid.touhoulittlemaid.entity.monster.IHasPowerPoint;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.resource.pojo.data.gun.BulletData;

import io.github.lightman314.lightmanscurrency.common.loot.LootManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import org.joml.Vector2d;
import org.junit.jupiter.api.Test;

import standin.Fixture;
import standin.Host;
import tacz.aos.block.ModContent;
import tacz.aos.loot.BeltLootCollection;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/** J27 belt loot, J28 special loot, J29 maid power points, J30 the Curios belt slot. */
class LootTest {
    /**
     * Both types are registered when the class loads, one under a test namespace and one under the
     * maid mod's namespace.
     */
    static final EntityType<Target> ZOMBIE = type("tacz_aos_test", "zombie"), FAIRY = type("touhou_little_maid", "fairy");
    /**
     * COIN goes through the currency mod's loot call and STRAY is spawned as a plain item entity,
     * so the two paths can be told apart.
     */
    static final Item COIN = new Item(new Item.Properties()), STRAY = new Item(new Item.Properties());

    @Test
    void j27GunKillOfBeltWearerLeavesDropsAndExperienceAtWearer() {
        ServerPlayer wearer = player(true);
        kill(wearer, ZOMBIE, true);
        // With the belt, the rangefinder and the orb lie at the wearer's position.
        assertLootAt(wearer, wearer.position());
        assertTrue(loot(wearer).stream().anyMatch(e -> e instanceof ExperienceOrb));
        // Every drop other than an orb must also have no motion; orbs are left out of this check.
        loot(wearer).forEach(e -> assertTrue(e instanceof ExperienceOrb || e.getDeltaMovement().equals(Vec3.ZERO)));

        ServerPlayer plain = player(false);
        // Without the belt, the drops stay where the mob died.
        assertLootAt(plain, kill(plain, ZOMBIE, true).position());
        ServerPlayer puncher = player(true);
        // A punch kill leaves the drops at the mob even with the belt, so the belt acts on gun
        // kills.
        assertLootAt(puncher, kill(puncher, ZOMBIE, false).position());
    }

    @Test
    void j28LightmansCurrencyLootOfWearersVictimEndsAtWearer() {
        // A handler on the drops event that passes COIN to LootManager.DropEntityLoot and,
        // separately, spawns STRAY at the victim.
        Object lightmans = new Object() {
            @SubscribeEvent
            public void drops(LivingDropsEvent event) {
                LootManager.DropEntityLoot(event.getEntity(), List.of(new ItemStack(COIN)));
                Level level = event.getEntity().level();
                level.addFreshEntity(new ItemEntity(level, event.getEntity().getX(), event.getEntity().getY(), event.getEntity().getZ(), new ItemStack(STRAY)));
            }
        };
        NeoForge.EVENT_BUS.register(lightmans);
        // The maid mod beside it looks up every victim's entity type, a player's too.
        ModList.get().loadedMods().add("touhou_little_maid");
        try {
            ServerPlayer wearer = player(true);
            // The victim is a player three blocks ahead along +z, in the bullet's path.
            ServerPlayer victim = Fixture.player(wearer.server, "victim", 0.5, 64, 3.5);
            shoot(wearer);
            assertTrue(victim.dead);
            ItemEntity coin = item(wearer, COIN);
            // COIN, sent through the currency mod's loot call, ends at the wearer with no motion,
            // while STRAY, spawned directly, stays at the victim.
            assertEquals(List.of(wearer.position(), Vec3.ZERO), List.of(coin.position(), coin.getDeltaMovement()));
            assertEquals(victim.position(), item(wearer, STRAY).position());
        } finally {
            NeoForge.EVENT_BUS.unregister(lightmans);
            ModList.get().loadedMods().remove("touhou_little_maid");
        }
    }

    @Test
    void j29MaidPowerPointsOfWearersKillMoveToWearer() {
        ModList.get().loadedMods().add("touhou_little_maid");
        try {
            ServerPlayer wearer = player(true);
            Target fairy = kill(wearer, FAIRY, true);
            // dropPowerPoint is called directly with the fairy as its argument; getPowerPoint
            // returns 2, so two power point entities must reach the wearer.
            fairy.dropPowerPoint(fairy);
            List<Entity> points = loot(wearer).stream().filter(e -> e instanceof EntityPowerPoint).toList();
            assertEquals(2, points.size());
            points.forEach(p -> assertEquals(List.of(wearer.position(), Vec3.ZERO), List.of(p.position(), p.getDeltaMovement())));
        } finally {
            ModList.get().loadedMods().remove("touhou_little_maid");
        }
    }

    @Test
    void j30CuriosBeltSlotTakesTheBeltAndCountsAsWorn() throws Exception {
        ModList.get().loadedMods().add("curios");
        try {
            // The common setup event and its queued work run while Curios looks loaded, which lets
            // CuriosApi.getCurio find the belt below.
            Host.MOD_BUS.post(new FMLCommonSetupEvent()).runEnqueuedWork();
            // No belt is put on from the hand here, so being worn can only come from the Curios
            // slot.
            ServerPlayer wearer = player(false);
            ItemStack belt = new ItemStack(ModContent.TACTICAL_COLLECTION_BELT.get());
            ICurioItem curio = CuriosApi.getCurio(belt.getItem()).orElseThrow();
            assertTrue(curio.canEquip(new SlotContext("belt", wearer, 0), belt));
            // The belt is accepted in a belt slot and refused in another slot id, here ring.
            assertFalse(curio.canEquip(new SlotContext("ring", wearer, 0), belt));

            // The player's slots, as Curios gives them from the mod's data; the belt is tagged for "belt".
            assertTrue(json("data/curios/tags/item/belt.json").get("values").toString().contains("tacz_aos:tactical_collection_belt"));
            // Builds the player's curio inventory from the mod's entity slot data, with one stack
            // for each listed slot id.
            ICuriosItemHandler inventory = new ICuriosItemHandler.Simple();
            for (JsonElement slot : json("data/tacz_aos/curios/entities/belt.json").getAsJsonArray("slots")) {
                inventory.getCurios().put(slot.getAsString(), new ICurioStacksHandler.Simple(1));
            }
            CuriosApi.setCuriosInventory(wearer, inventory);
            ICurioStacksHandler.Simple slots = (ICurioStacksHandler.Simple) inventory.getCurios().get("belt");
            slots.setStackInSlot(0, belt);

            kill(wearer, ZOMBIE, true);
            assertLootAt(wearer, wearer.position());
            // With the slot deactivated, the belt no longer counts as worn, though it stays in the
            // slot.
            slots.setActive(0, false);
            assertFalse(BeltLootCollection.isEquipped(wearer));
        } finally {
            ModList.get().loadedMods().remove("curios");
        }
    }

    /** A player on a new server; with the belt, put on from the hand as a player does. */
    private static ServerPlayer player(boolean belt) {
        ServerPlayer player = Fixture.player(Fixture.server(), "wearer", 0.5, 64, 0.5);
        if (belt) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModContent.TACTICAL_COLLECTION_BELT.get()));
            player.getMainHandItem().getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        }
        return player;
    }

    /** A mob 3 blocks ahead, holding an item and worth experience, shot dead by the killer or punched dead. */
    private static Target kill(ServerPlayer killer, EntityType<Target> type, boolean gun) {
        // The mob stands at the killer's x and y, three blocks along +z, where a level shot along
        // +z meets it.
        ServerLevel level = killer.serverLevel();
        Target mob = new Target(type, level);
        mob.setPos(killer.getX(), killer.getY(), killer.getZ() + 3);
        // The rangefinder in its hand is the item drop that the loot checks expect.
        mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModContent.RANGEFINDER_ITEM.get()));
        level.addFreshEntity(mob);
        if (gun) {
            shoot(killer);
        } else {
            // The punch uses a plain damage type named player rather than the guns mod's bullet
            // type.
            mob.hurt(new DamageSource(new DamageType("player", Set.of()), killer, killer), 100);
        }
        assertTrue(mob.dead);
        return mob;
    }

    /** A 100-damage bullet from the killer's eyes along +z, flown for a tick. */
    private static void shoot(ServerPlayer killer) {
        // Loads chunk (0, 0) first, so the bullet flies through a loaded chunk to targets three
        // blocks ahead.
        killer.serverLevel().getChunk(0, 0);
        BulletData data = new BulletData();
        data.damage = 100;
        EntityKineticBullet bullet = new EntityKineticBullet(killer.level(), killer, Fixture.GUN, Fixture.GUN, Fixture.GUN, data);
        bullet.shoot(0, 0, 10, new Vector2d());
        killer.level().addFreshEntity(bullet);
        Fixture.tick(killer.server, 1);
    }

    /**
     * Collects every item, orb and power point entity in the player's level, whoever spawned them;
     * callers rely on each player's new server holding only this test's drops.
     */
    private static List<Entity> loot(ServerPlayer player) {
        List<Entity> loot = new ArrayList<>();
        player.level().getEntities().getAll().forEach(e -> {
            if (e instanceof ItemEntity || e instanceof ExperienceOrb || e instanceof EntityPowerPoint) loot.add(e);
        });
        return loot;
    }

    /** The victim's item and experience orb, both at the point. */
    private static void assertLootAt(ServerPlayer player, Vec3 at) {
        // Expects exactly two loot entities, both at the point; a third drop or a missing orb
        // fails it.
        assertEquals(List.of(at, at), loot(player).stream().map(Entity::position).toList());
    }

    private static ItemEntity item(ServerPlayer player, Item item) {
        // Returns the first dropped item entity holding the given item and throws if there is
        // none.
        return loot(player).stream().filter(e -> e instanceof ItemEntity i && i.getItem().is(item)).map(ItemEntity.class::cast).findFirst().orElseThrow();
    }

    private static JsonObject json(String resource) throws Exception {
        // Reads a resource from the test classpath as UTF-8 JSON; a missing resource gives a null
        // stream and fails with an exception.
        try (var reader = new InputStreamReader(LootTest.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Registers the type in the built-in entity registry, so each namespace and path pair may be
     * used only once.
     */
    private static EntityType<Target> type(String namespace, String path) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath(namespace, path),
                new EntityType<>(Target::new, 0.6F, 1.95F, 8));
    }

    /** A mob worth 5 experience; as a maid-mod entity it leaves 2 power points. */
    static final class Target extends Mob implements IHasPowerPoint {
        Target(EntityType<? extends Target> type, Level level) {
            super(type, level);
            // A positive experience reward makes the mob drop the experience orb the loot checks
            // expect.
            xpReward = 5;
        }

        @Override
        public int getPowerPoint() {
            // Fixed at 2, the number of power point entities the maid test counts.
            return 2;
        }
    }
}
