// Stand-in for Minecraft: net.minecraft.nbt.NbtAccounter, members the mod calls only.
package net.minecraft.nbt;

/**
 * This counts bytes only; Minecraft's accounter also caps nesting depth.
 */
public class NbtAccounter {
    private final long quota;
    private long usage;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) { return new NbtAccounter(quota); }

    public void accountBytes(long bytes) {
        if ((usage += bytes) > quota) throw new IllegalArgumentException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
    }
}
