/*
 * Reads a value of type T from a buffer of type B, and writes one into it.
 */
package tacz.aos.network;

public interface PayloadCodec<B, T> {
    T decode(B buffer);
    void encode(B buffer, T value);
}
