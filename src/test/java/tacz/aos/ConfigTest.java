/*
 * Writes TOML server configs through Fixture.config and checks what each ServerConfig getter
 * exposes after a reload. A bad value in one section falls back to the default for that key, or
 * disables that section alone, without touching the others. Unloading resets every getter to
 * defaults or disabled values. Common setup writes a missing file, copies a defaultconfigs
 * template, or leaves an existing file alone.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Fixture;
import standin.Host;
import tacz.aos.config.GunPhysicsOverride;
import tacz.aos.config.ServerConfig;
import tacz.aos.humidity.HumiditySettings;
import tacz.aos.wind.WindSettings;

class ConfigTest {
    private static final String FILE = "tacz_aos-server.toml";

    @AfterEach
    void restoreDefaults() {
        // A test may point the game directory at a temporary folder. Both are restored, and an
        // empty file reloads the defaults so the next test starts clean.
        FMLPaths.setGameDir(Fixture.GAME_DIR);
        Fixture.config("");
    }

    @Test
    void j2FileValuesReachEverySectionAndBadSectionsFallBackAlone() throws Exception {
        // These sections are reused in three files below, so only the appended parts change
        // between reloads.
        String sections = """
                [occlusion]
                radius = 64
                maxSectionsPerPlayer = 999
                [distantGunshots]
                minDistance = 200
                [wind.clear]
                meanSpeed = 2.5
                [gunOverrides]
                entries = ["tacz:m95|speed=900"]
                [limits]
                maxDistance = 2048
                [targeting]
                checksPerSecond = 100
                """;
        Fixture.config(sections + "[humidity]\nreferenceRH = 40.0\n[eligibility]\nguns = [\"tacz:m95\"]\n");
        assertTrue(ServerConfig.current().available());
        assertEquals(2048, ServerConfig.current().maxDistance());
        assertEquals(Set.of("tacz:m95"), ServerConfig.current().policy().gunIds());
        assertEquals(64, ServerConfig.occlusion().radius());
        // The radius of 64 is accepted while 999 is out of range, so only maxSections falls back
        // to its default of 128.
        assertEquals(128, ServerConfig.occlusion().maxSections(), "out of range: the default");
        assertEquals(200, ServerConfig.distantGunshots().minDistance());
        assertEquals(2.5, ServerConfig.wind().clear().meanSpeed());
        assertEquals(40.0, ServerConfig.humidity().reference());
        // The entry "tacz:m95|speed=900" sets speed only, so friction stays null.
        assertEquals(Map.of("tacz:m95", new GunPhysicsOverride(900f, null)), ServerConfig.gunOverrides());
        assertEquals(100, ServerConfig.targeting().checksPerSecond());

        // An invalid scope rule takes eligibility down; the other sections keep the file's values.
        Fixture.config(sections + "[eligibility]\nscopeRules = [\"Not An Id\"]\n");
        // A rule that is not a valid id leaves eligibility unavailable, yet the wind and occlusion
        // values from the same file still apply.
        assertFalse(ServerConfig.current().available());
        assertEquals(64, ServerConfig.occlusion().radius());
        assertEquals(2.5, ServerConfig.wind().clear().meanSpeed());
        // This file has no humidity section, so humidity is back to its enabled default.
        assertTrue(ServerConfig.humidity().enabled());

        // Phases that do not cover the day disable humidity only.
        Fixture.config(sections + "[humidity]\nphases = [\"0|6000|65\"]\n");
        // A single phase from 0 to 6000 leaves the rest of the day uncovered. Humidity is disabled
        // while eligibility falls back to its defaults and stays available.
        assertEquals(HumiditySettings.DISABLED, ServerConfig.humidity());
        assertTrue(ServerConfig.current().available());
        assertEquals(Set.of("tacz:m95"), ServerConfig.gunOverrides().keySet());

        Host.unloadConfigs();
        // With no config loaded, every getter reports disabled or default values, such as the
        // 131,072 indexed-chunk limit.
        assertFalse(ServerConfig.current().available());
        assertEquals(WindSettings.DISABLED, ServerConfig.wind());
        assertEquals(HumiditySettings.DISABLED, ServerConfig.humidity());
        assertEquals(Map.of(), ServerConfig.gunOverrides());
        assertEquals(ServerConfig.DEFAULT_OCCLUSION, ServerConfig.occlusion());
        assertEquals(131_072, ServerConfig.targeting().maxIndexedChunks());
        assertFalse(ServerConfig.distantGunshots().enabled());
    }

    @Test
    void j3CommonSetupWritesCopiesOrKeepsTheConfigFile(@TempDir Path dir) throws Exception {
        // Loading an empty file first captures the spec defaults to compare the written file
        // against.
        Fixture.config("");
        var defaults = List.of(ServerConfig.current(), ServerConfig.wind(), ServerConfig.humidity(), ServerConfig.gunOverrides(),
                ServerConfig.occlusion(), ServerConfig.targeting(), ServerConfig.distantGunshots());

        // Missing: written with every spec default, and it reads back as the defaults.
        Path written = commonSetup(dir.resolve("missing"), null, null);
        // The written file is parsed strictly, so a missing file fails the test, and the spec must
        // accept it as complete and correct.
        assertTrue(ServerConfig.SPEC.isCorrect(TomlFormat.instance().createParser().parse(written, FileNotFoundAction.THROW_ERROR)));
        Host.reloadConfigs();
        assertEquals(defaults, List.of(ServerConfig.current(), ServerConfig.wind(), ServerConfig.humidity(), ServerConfig.gunOverrides(),
                ServerConfig.occlusion(), ServerConfig.targeting(), ServerConfig.distantGunshots()));

        String template = "[limits]\nmaxDistance = 512\n";
        // Without an existing file, the template is copied byte for byte.
        assertEquals(template, Files.readString(commonSetup(dir.resolve("template"), template, null)));
        // An existing file wins over the template and is left unchanged.
        assertEquals("# mine\n", Files.readString(commonSetup(dir.resolve("existing"), template, "# mine\n")));
    }

    /** Runs common setup's enqueued work with a fresh game directory holding the given files. */
    private static Path commonSetup(Path gameDir, String template, String existing) throws Exception {
        Path file = gameDir.resolve("config").resolve(FILE);
        // The template is placed under defaultconfigs, where common setup looks for it.
        if (template != null) Files.createDirectories(gameDir.resolve("defaultconfigs"));
        if (template != null) Files.writeString(gameDir.resolve("defaultconfigs").resolve(FILE), template);
        if (existing != null) Files.createDirectories(file.getParent());
        if (existing != null) Files.writeString(file, existing);
        FMLPaths.setGameDir(gameDir);
        // Posting the event only queues the setup work; running the queued work is what writes or
        // copies the file.
        Host.MOD_BUS.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        return file;
    }
}
