/*
 * Checks that a crawling shooter fires without spread, whichever source reports the crawl: the
 * guns mod's own flag, ParCool's crawl action or Crawl On Demand's state. launch fires a bullet
 * level along +z with a spread of (2, 3) and returns its unit direction. While the shooter is
 * standing, that direction has a visible x part; while they are crawling, both x and y must
 * vanish. Each crawl source is switched off before the next one is tried, so each check sees one
 * source alone.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.alrex.parcool.common.action.impl.Crawl;
import com.alrex.parcool.common.attachment.common.Parkourability;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.resource.pojo.data.gun.BulletData;

import me.talilon.minecraft.crawlondemand.platform.CrawlStateManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector2d;
import org.junit.jupiter.api.Test;

import standin.Fixture;

class ProneTest {
    /** Launch direction of an allowed gun's bullet fired level along +Z with a scripted spread. */
    private static Vec3 launch(ServerPlayer player) {
        // A new bullet for each call, so the shots do not affect one another.
        EntityKineticBullet bullet = new EntityKineticBullet(player.level(), player, Fixture.GUN, Fixture.GUN, Fixture.GUN, new BulletData());
        bullet.shoot(0, 0, 20, new Vector2d(2, 3));
        return bullet.getDeltaMovement().normalize();
    }

    private static void assertNoSpread(ServerPlayer player, String source) {
        Vec3 direction = launch(player);
        // The 1e-12 tolerance requires the spread to be removed, not just made smaller.
        assertEquals(0, direction.x, 1e-12, source);
        assertEquals(0, direction.y, 1e-12, source);
    }

    @Test
    void j15CrawlingShooterGetsZeroSpreadStandingKeepsIt() {
        ServerPlayer player = Fixture.player(Fixture.server(), "prone", 0.5, 64, 0.5);
        // With the 1e-3 tolerance this confirms that the (2, 3) spread really moves a standing
        // shot sideways, so the zero checks below mean something.
        assertNotEquals(0, launch(player).x, 1e-3, "standing keeps the spread");

        IGunOperator.fromLivingEntity(player).getDataHolder().isCrawling = true;
        assertNoSpread(player, "guns mod crawl");
        IGunOperator.fromLivingEntity(player).getDataHolder().isCrawling = false;

        Parkourability.get(player).get(Crawl.class).setDoing(true);
        assertNoSpread(player, "ParCool");
        Parkourability.get(player).get(Crawl.class).setDoing(false);

        CrawlStateManager.setCrawling(player, true);
        assertNoSpread(player, "Crawl On Demand");
        CrawlStateManager.setCrawling(player, false);
        // With every crawl source off again, the spread returns.
        assertNotEquals(0, launch(player).x, 1e-3);
    }
}
