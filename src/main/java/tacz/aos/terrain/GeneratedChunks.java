/*
 * Answers whether chunks are generated without loading them: state checks the world border and
 * loaded chunks first, then a tick-stamped cache, and otherwise queues a request and reports
 * UNKNOWN. The server tick handler starts queued scans under concurrency and per-second limits,
 * and turns finished scans into cache entries that later state calls return. The tick counter is
 * shared by cache expiry, request touching and the rate window, while the event handlers keep the
 * cache in step with chunk loads, level unloads and server stop.
 */
package tacz.aos.terrain;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.visitors.CollectFields;
import net.minecraft.nbt.visitors.FieldSelector;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import tacz.aos.config.ServerConfig;

// Tracks whether chunks are fully generated, scanning saved chunk data asynchronously for unloaded ones.
public final class GeneratedChunks {
	public static final GeneratedChunks INSTANCE = new GeneratedChunks();
	private record Key(ServerLevel level, int x, int z) {}
	private record Entry(State state, long expires) {}
	private static final class Request { long touched; CollectFields fields; CompletableFuture<Void> future; Request(long tick) { touched = tick; } }
	/**
	 * Access order makes the first key the least recently read, which put evicts.
	 */
	private final Map<Key, Entry> cache = new LinkedHashMap<>(256, .75F, true);
	private final Map<Key, Request> requests = new LinkedHashMap<>();
	/**
	 * starts holds the tick at which each scan began, so its size is the number of scans started
	 * in the last 20 ticks.
	 */
	private final Deque<Long> starts = new ArrayDeque<>(); private long tick, reads;
	public enum State { FULL, ABSENT, UNKNOWN }
	public State state(ServerLevel level, int x, int z) {
		if(!level.getWorldBorder().isWithinBounds(new ChunkPos(x, z))) return State.ABSENT;
		Key key=new Key(level,x,z); if(level.getChunkSource().getChunkNow(x,z)!=null) { put(key,State.FULL); return State.FULL; }
		Entry entry=cache.get(key); if(entry!=null&&entry.expires>tick) return entry.state;
		// Asking about a queued key keeps it alive; once the queue is at its cap, new keys are not
		// queued and stay UNKNOWN.
		Request request=requests.get(key); if(request!=null) request.touched=tick; else if(requests.size()<ServerConfig.targeting().maxQueuedChecks()) requests.put(key,new Request(tick));
		return State.UNKNOWN;
	}
	/**
	 * ABSENT returns at once, otherwise any UNKNOWN wins; e.g. FULL, UNKNOWN, FULL gives UNKNOWN.
	 */
	public State path(ServerLevel level, Vec3 a, Vec3 b) { State result=State.FULL; for(long key:ChunkLine.columns(a.x,a.z,b.x,b.z)) { State value=state(level,ChunkPos.getX(key),ChunkPos.getZ(key)); if(value==State.ABSENT) return State.ABSENT; if(value==State.UNKNOWN) result=State.UNKNOWN; } return result; }
	/**
	 * FULL lasts 12000 ticks and ABSENT only 40, so missing chunks are rechecked soon.
	 */
	private void put(Key key, State state) { cache.put(key,new Entry(state,tick+(state==State.FULL?12000:40))); while(cache.size()>ServerConfig.targeting().maxIndexedChunks()) cache.remove(cache.keySet().iterator().next()); }
	@SubscribeEvent public void loaded(ChunkEvent.Load event) { if(event.getChunk() instanceof LevelChunk chunk&&chunk.getLevel() instanceof ServerLevel level&&level.getServer().isSameThread()) put(new Key(level,chunk.getPos().x,chunk.getPos().z),State.FULL); }
	@SubscribeEvent public void tick(ServerTickEvent.Pre event) {
		tick++; starts.removeIf(t->tick-t>=20); Iterator<Map.Entry<Key,Request>> it=requests.entrySet().iterator();
		// Unstarted requests no longer asked about are dropped; a finished scan is skipped if the
		// chunk loaded or was cached FULL meanwhile, and a failed or cancelled scan counts as
		// ABSENT.
		while(it.hasNext()) { Map.Entry<Key,Request> e=it.next(); Request r=e.getValue(); Key k=e.getKey(); if(r.future==null){if(tick-r.touched>Math.max(20,ServerConfig.targeting().requestIntervalTicks()+2))it.remove();continue;} if(!r.future.isDone())continue; it.remove(); Entry cached=cache.get(k); if(k.level.getChunkSource().getChunkNow(k.x,k.z)!=null||(cached!=null&&cached.state==State.FULL&&cached.expires>tick))continue; boolean full=!r.future.isCompletedExceptionally()&&!r.future.isCancelled()&&r.fields.getResult() instanceof CompoundTag tag&&isFull(tag,k.x,k.z); put(k,full?State.FULL:State.ABSENT); }
		ServerConfig.Targeting config=ServerConfig.targeting(); int active=(int)requests.values().stream().filter(r->r.future!=null).count();
		// Only Status, xPos and zPos are read from the saved chunk data.
		for(Map.Entry<Key,Request> e:requests.entrySet()) { if(active>=config.concurrentChecks()||starts.size()>=config.checksPerSecond())break; Request r=e.getValue(); Key k=e.getKey(); if(r.future!=null) continue; r.fields=new CollectFields(new FieldSelector(StringTag.TYPE,"Status"),new FieldSelector(IntTag.TYPE,"xPos"),new FieldSelector(IntTag.TYPE,"zPos")); r.future=k.level.getChunkSource().chunkMap.chunkScanner().scanChunk(new ChunkPos(k.x,k.z),r.fields); active++; reads++; starts.addLast(tick); }
	}
	/**
	 * Tag type 3 is int; requiring matching positions rejects data stored for another chunk.
	 */
	public static boolean isFull(CompoundTag tag, int x, int z) { return tag.contains("xPos",3)&&tag.contains("zPos",3)&&tag.getInt("xPos")==x&&tag.getInt("zPos")==z&&tag.getString("Status").equals("minecraft:full"); }
	public String status() { return "indexed="+cache.size()+", queued="+requests.size()+", scans="+reads; }
	/**
	 * Drops every cached and queued entry of the unloading level.
	 */
	@SubscribeEvent public void unload(LevelEvent.Unload e) { cache.keySet().removeIf(k->k.level==e.getLevel()); requests.keySet().removeIf(k->k.level==e.getLevel()); }
	public void clear() { cache.clear(); requests.clear(); starts.clear(); reads=tick=0L; }
	@SubscribeEvent public void stopped(ServerStoppedEvent e) { clear(); }
}
