/*
 * Stores one 16x16x16 section's solid cells as bits and turns them into greedy-merged quads for
 * each solid face that borders an empty cell. faces asks occupied about each cell and its
 * neighbour, and occupied treats anything outside the section as empty, so faces on the section
 * border are always emitted. The plants map is only validated.
 */
package tacz.aos.occlusion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds 16x16x16 cells as 64 longs of 64 bits each. Every plant key must name a cell whose solid
 * bit is clear.
 */
public record SectionMask(List<Long> solid, Map<Integer, Integer> plants) {
    public SectionMask {
        solid = List.copyOf(solid);
        plants = Map.copyOf(plants);
        if (solid.size() != 64 || plants.size() > 4096)
            throw new IllegalArgumentException("Invalid section mask");
        for (int key : plants.keySet())
            if (key < 0 || key >= 4096 || (solid.get(key >>> 6) & (1L << (key & 63))) != 0)
                throw new IllegalArgumentException("Invalid plant cell");
    }

    public boolean occupied(int x, int y, int z) {
        if ((x | y | z) < 0 || x > 15 || y > 15 || z > 15)
            return false;
        // The cell key is x + 16z + 256y, its long is key >>> 6 and its bit is key & 63. For
        // example, (3, 2, 5) gives key 595, long 9 and bit 19.
        int key = x + 16 * z + 256 * y;
        return (solid.get(key >>> 6) & (1L << (key & 63))) != 0;
    }

    public List<float[]> faces() {
        ArrayList<float[]> out = new ArrayList<>();
        for (int axis = 0; axis < 3; axis++)
            for (int sign : new int[]{-1, 1})
                for (int slice = 0; slice < 16; slice++) {
                    boolean[][] mask = new boolean[16][16];
                    int u = (axis + 1) % 3;
                    int v = (axis + 2) % 3;
                    for (int i = 0; i < 16; i++)
                        for (int j = 0; j < 16; j++) {
                            int x = axis == 0 ? slice : (axis == 1 ? j : i);
                            int y = axis == 0 ? i : (axis == 1 ? slice : j);
                            int z = axis == 0 ? j : (axis == 1 ? i : slice);
                            // A cell gets a face on this side when it is solid and its neighbour
                            // one step along sign is not; i runs along axis u and j along axis v.
                            mask[i][j] = occupied(x, y, z) && !occupied(x + (axis == 0 ? sign : 0), y + (axis == 1 ? sign : 0), z + (axis == 2 ? sign : 0));
                        }
                    for (int i = 0; i < 16; i++)
                        for (int j = 0; j < 16; j++) {
                            if (!mask[i][j])
                                continue;
                            // Greedy merge: widen along i while column j stays set, lengthen along
                            // j while the whole width is set, then clear the rectangle so it is
                            // used only once.
                            int w = 1, h = 1;
                            while (i + w < 16 && mask[i + w][j])
                                w++;
                            grow:
                            while (j + h < 16) {
                                for (int k = 0; k < w; k++)
                                    if (!mask[i + k][j + h])
                                        break grow;
                                h++;
                            }
                            for (int x = 0; x < w; x++)
                                Arrays.fill(mask[i + x], j, j + h, false);
                            float[] quad = new float[12];
                            for (int q = 0; q < 4; q++) {
                                // Corners run (i, j), (i + w, j), (i + w, j + h), (i, j + h).
                                // Positive faces lie on the slice's far plane, so slice 15 gives
                                // 16, and a full section yields six 16x16 quads.
                                quad[q * 3 + axis] = slice + (sign > 0 ? 1 : 0);
                                quad[q * 3 + u] = i + ((q == 1 || q == 2) ? w : 0);
                                quad[q * 3 + v] = j + (q >= 2 ? h : 0);
                            }
                            out.add(quad);
                        }
                }
        return List.copyOf(out);
    }
}
