// Stand-in for NeoForge: net.neoforged.fml.event.lifecycle.ParallelDispatchEvent, records enqueued work.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * Returns void, unlike NeoForge's CompletableFuture; work runs only at runEnqueuedWork.
     */
    public synchronized void enqueueWork(Runnable runnable) { work.add(runnable); }

    public void runEnqueuedWork() {
        List<Runnable> pending;
        synchronized (this) {
            pending = new ArrayList<>(work);
            work.clear();
        }
        pending.forEach(Runnable::run);
    }
}
