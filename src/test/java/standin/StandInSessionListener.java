package standin;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

import standin.boot.StandInClassLoader;

/**
 * Runs every test inside the stand-in loader: the test classes, the mod and the stand-ins are
 * loaded through it, with the mod's mixins applied for the side named by "standin.side".
 */
public final class StandInSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(StandInClassLoader.boot(
                System.getProperty("standin.side", "SERVER"), StandInClassLoader.class, StandInSessionListener.class));
    }
}
