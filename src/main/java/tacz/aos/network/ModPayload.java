/*
 * A network message that reports its type, which is an id paired with its Java class.
 */
package tacz.aos.network;

import net.minecraft.resources.ResourceLocation;

public interface ModPayload {
    Type<? extends ModPayload> type();

    record Type<T extends ModPayload>(ResourceLocation id, Class<T> javaType) {
    }
}
