// Stand-in for Minecraft: net.minecraft.network.FriendlyByteBuf, a netty ByteBuf wrapper with the calls the mod makes.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public boolean isReadable() { return source.isReadable(); }

    public int readableBytes() { return source.readableBytes(); }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalArgumentException("VarLong too big");
            byte b = source.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    public String readUtf() {
        int length = readVarInt();
        // Bad lengths raise IllegalArgumentException in this stub, where Minecraft raises netty's
        // DecoderException.
        if (length < 0 || length > 32767 * 3 || length > source.readableBytes()) throw new IllegalArgumentException("Invalid string length " + length);
        String value = source.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (value.length() > 32767) throw new IllegalArgumentException("String too long");
        return value;
    }

    public FriendlyByteBuf writeUtf(String value) {
        // This throws IllegalArgumentException here; Minecraft throws netty's EncoderException for
        // an overlong string.
        if (value.length() > 32767) throw new IllegalArgumentException("String too long");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }

    public BlockPos readBlockPos() { return BlockPos.of(source.readLong()); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { source.writeLong(pos.asLong()); return this; }

    public Vec3 readVec3() { return new Vec3(source.readDouble(), source.readDouble(), source.readDouble()); }

    public FriendlyByteBuf writeVec3(Vec3 v) {
        source.writeDouble(v.x);
        source.writeDouble(v.y);
        source.writeDouble(v.z);
        return this;
    }

    /** A tag as its type id then its payload; type 0 stands for no tag. */
    public Tag readNbt(NbtAccounter accounter) {
        if (source.getByte(source.readerIndex()) == 0) {
            source.readByte();
            return null;
        }
        try {
            return NbtIo.readAnyTag(new ByteBufInputStream(source), accounter);
        } catch (IOException e) {
            // IllegalArgumentException wraps NBT read and write failures here; Minecraft wraps
            // them in netty's EncoderException.
            throw new IllegalArgumentException("Failed to read NBT", e);
        }
    }

    public FriendlyByteBuf writeNbt(Tag tag) {
        if (tag == null) {
            source.writeByte(0);
            return this;
        }
        try {
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to write NBT", e);
        }
        return this;
    }

    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }

    public FriendlyByteBuf writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }

    public int readInt() { return source.readInt(); }

    public FriendlyByteBuf writeInt(int value) { source.writeInt(value); return this; }

    public long readLong() { return source.readLong(); }

    public FriendlyByteBuf writeLong(long value) { source.writeLong(value); return this; }

    public int readUnsignedShort() { return source.readUnsignedShort(); }

    public FriendlyByteBuf writeShort(int value) { source.writeShort(value); return this; }

    public float readFloat() { return source.readFloat(); }

    public FriendlyByteBuf writeFloat(float value) { source.writeFloat(value); return this; }

    public double readDouble() { return source.readDouble(); }

    public FriendlyByteBuf writeDouble(double value) { source.writeDouble(value); return this; }
}
