// Stand-in for the game launcher: the start of the example. Loads the mod as the loader would, starts the dedicated-server stand-in and runs console commands from standard input.
package standin.boot;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        StandInClassLoader loader = StandInClassLoader.boot("SERVER", Start.class);
        Thread.currentThread().setContextClassLoader(loader);
        Class.forName("standin.Console", true, loader).getMethod("run").invoke(null);
    }
}
