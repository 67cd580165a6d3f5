package tacz.aos.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Creates the server config file from a default template, or from the spec defaults, if it is missing.
 */
public final class ConfigFileBootstrap {
    public static final String FILE_NAME = "tacz_aos-server.toml";

    private ConfigFileBootstrap() {}

    public static void ensureExists(Path configDirectory, Path defaultDirectory) throws IOException {
        Path target = configDirectory.resolve(FILE_NAME);
        // An existing file is never touched, even if its keys are outdated.
        if (Files.exists(target)) {
            return;
        }
        Files.createDirectories(configDirectory);
        try {
            Path template = defaultDirectory.resolve(FILE_NAME);
            if (Files.exists(template)) {
                // Without REPLACE_EXISTING, the copy throws FileAlreadyExistsException if the
                // target appears meanwhile. That case is handled below, the same as CREATE_NEW.
                Files.copy(template, target);
            } else {
                CommentedConfig defaults = CommentedConfig.inMemory();
                // correct fills the empty config with every spec default, so the written file
                // lists all keys.
                ServerConfig.SPEC.correct(defaults);
                Files.writeString(target, new TomlWriter().writeToString(defaults), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
            }
        } catch (FileAlreadyExistsException ignored) {
            // A concurrent creator won; it has already written the new file.
        }
    }
}
