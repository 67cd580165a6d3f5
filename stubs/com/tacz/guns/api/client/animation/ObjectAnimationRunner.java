// Stand-in for the guns mod: com.tacz.guns.api.client.animation.ObjectAnimationRunner, members the mod calls only.
package com.tacz.guns.api.client.animation;

/** Plays one animation: progress advances by the elapsed time while running and not transitioning. */
public class ObjectAnimationRunner {
    private final ObjectAnimation animation;
    private boolean running;
    private boolean isTransitioning;
    private long progressNs;

    public ObjectAnimationRunner(ObjectAnimation animation) {
        this.animation = animation;
    }

    public void run() {
        running = true;
    }


    public long getProgressNs() {
        return progressNs;
    }

    public void updateProgress(long elapsedNs) {
        if (running && !isTransitioning) {
            progressNs += elapsedNs;
        }
    }
}
