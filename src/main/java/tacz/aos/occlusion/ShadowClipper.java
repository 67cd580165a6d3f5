/*
 * Removes the parts of a polygon that axis-aligned boxes hide from a viewpoint at the origin.
 * shadow turns one OccluderBox into planes whose shared non-negative side bounds the region behind
 * the box. clip cuts a polygon against a list of such plane sets one set after another, keeping
 * only fragments outside each. A Budget counts vertex-plane tests, and when it runs out, or more
 * than 32 fragments build up, clip returns the input polygon whole.
 */
package tacz.aos.occlusion;

import java.util.ArrayList;
import java.util.List;

public final class ShadowClipper {
    private static final double EPS = 1.0e-7D;

    private ShadowClipper() {
    }

    public record Plane(double x, double y, double z, double w) {
        /**
         * shadow orients each plane so that points on the hidden side give zero or more.
         */
        public double at(Vertex p) {
            return x * p.x + y * p.y + z * p.z + w;
        }
    }

    public record Vertex(double x, double y, double z, float[] attributes) {
        /**
         * Interpolates position and each attribute at t; other needs at least as many attributes
         * as this vertex.
         */
        public Vertex mix(Vertex other, double t) {
            float[] values = new float[attributes.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = (float) (attributes[i] + (other.attributes[i] - attributes[i]) * t);
            }
            return new Vertex(x + (other.x - x) * t, y + (other.y - y) * t, z + (other.z - z) * t, values);
        }
    }

    public static final class Budget {
        private int remaining;

        public Budget(int testedVertices) {
            this.remaining = testedVertices;
        }

        /**
         * Deducts before checking, so the overdrawing call and every later call return false;
         * remaining clamps the negative count to zero.
         */
        boolean take(int vertices) {
            remaining -= vertices;
            return remaining >= 0;
        }

        public int remaining() {
            return Math.max(0, remaining);
        }
    }

    /**
     * For each axis whose slab excludes the origin, one plane faces away from the box's near face:
     * for a box at x 2..3 this gives x - 2 >= 0. Silhouette planes through the origin are added
     * after these.
     */
    public static List<Plane> shadow(OccluderBox box) {
        // The origin lies inside the box: no shadow volume can be built.
        if (box.minX() <= 0 && box.maxX() >= 0 && box.minY() <= 0 && box.maxY() >= 0 && box.minZ() <= 0 && box.maxZ() >= 0) {
            return List.of();
        }
        ArrayList<Plane> result = new ArrayList<>();
        if (box.minX() > 0) {
            result.add(new Plane(1, 0, 0, -box.minX()));
        }
        if (box.maxX() < 0) {
            result.add(new Plane(-1, 0, 0, box.maxX()));
        }
        if (box.minY() > 0) {
            result.add(new Plane(0, 1, 0, -box.minY()));
        }
        if (box.maxY() < 0) {
            result.add(new Plane(0, -1, 0, box.maxY()));
        }
        if (box.minZ() > 0) {
            result.add(new Plane(0, 0, 1, -box.minZ()));
        }
        if (box.maxZ() < 0) {
            result.add(new Plane(0, 0, -1, box.maxZ()));
        }

        // Bits 0, 1 and 2 of the index pick the x, y and z bounds, so corners that differ in one
        // bit share an edge.
        Vertex[] corners = new Vertex[8];
        for (int i = 0; i < corners.length; i++) {
            corners[i] = new Vertex(
                    (i & 1) == 0 ? box.minX() : box.maxX(),
                    (i & 2) == 0 ? box.minY() : box.maxY(),
                    (i & 4) == 0 ? box.minZ() : box.maxZ(),
                    new float[0]);
        }
        // Silhouette planes: planes through the origin and a box edge that keep all corners on one side.
        for (int i = 0; i < corners.length; i++) {
            for (int bit = 1; bit <= 4; bit <<= 1) {
                // Taking only j > i visits each of the 12 edges once.
                int j = i ^ bit;
                if (j < i) {
                    continue;
                }
                Vertex a = corners[i];
                Vertex b = corners[j];
                // Cross product of the two corners, which is the normal of the plane through the
                // origin and this edge; it is near zero when the edge points at the origin.
                double x = a.y() * b.z() - a.z() * b.y();
                double y = a.z() * b.x() - a.x() * b.z();
                double z = a.x() * b.y() - a.y() * b.x();
                double length = Math.sqrt(x * x + y * y + z * z);
                if (length < EPS) {
                    continue;
                }
                Plane plane = new Plane(x / length, y / length, z / length, 0);
                double min = 0;
                double max = 0;
                for (Vertex vertex : corners) {
                    double value = plane.at(vertex);
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
                if (min < -EPS && max > EPS) {
                    continue;
                }
                // Flip so that the box lies on the non-negative side, the side clip treats as
                // hidden.
                if (max <= EPS) {
                    plane = new Plane(-plane.x(), -plane.y(), -plane.z(), 0);
                }
                Plane oriented = plane;
                // Edges that lie in one plane through the origin give the same plane, so
                // near-equal planes are added once.
                if (result.stream().noneMatch(p -> Math.abs(p.x() - oriented.x())
                        + Math.abs(p.y() - oriented.y()) + Math.abs(p.z() - oriented.z())
                        + Math.abs(p.w() - oriented.w()) < EPS)) {
                    result.add(plane);
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * Each shadow is a plane set from shadow, and an empty set hides nothing. The result is empty
     * when the polygon is fully hidden.
     */
    public static List<List<Vertex>> clip(List<Vertex> polygon,
                                          List<List<Plane>> shadows,
                                          Budget budget) {
        List<List<Vertex>> visible = List.of(polygon);
        for (List<Plane> shadow : shadows) {
            if (shadow.isEmpty()) {
                continue;
            }
            ArrayList<List<Vertex>> next = new ArrayList<>();
            for (List<Vertex> fragment : visible) {
                // A first pass classifies the fragment without splitting it: a fragment wholly
                // behind one plane is untouched, and one with no vertex clearly negative on any
                // plane is hidden.
                boolean outside = false;
                boolean fullyShadowed = true;
                for (Plane plane : shadow) {
                    // Out of budget: give up and keep the polygon unclipped.
                    if (!budget.take(fragment.size())) {
                        return List.of(polygon);
                    }
                    double min = Double.POSITIVE_INFINITY;
                    double max = Double.NEGATIVE_INFINITY;
                    for (Vertex vertex : fragment) {
                        double value = plane.at(vertex);
                        min = Math.min(min, value);
                        max = Math.max(max, value);
                    }
                    if (max < -EPS) {
                        outside = true;
                        break;
                    }
                    // Vertices within EPS count as hidden here, so a fragment lying outside by
                    // less than EPS is dropped rather than split.
                    if (min < -EPS) {
                        fullyShadowed = false;
                    }
                }
                if (outside) {
                    next.add(fragment);
                    continue;
                }
                if (fullyShadowed) {
                    continue;
                }

                // Each plane peels off its outside part as a visible piece and passes the inside
                // part to the next plane; what survives the last plane is hidden and discarded.
                List<Vertex> current = fragment;
                for (Plane plane : shadow) {
                    if (!budget.take(current.size())) {
                        return List.of(polygon);
                    }
                    ArrayList<Vertex> in = new ArrayList<>();
                    ArrayList<Vertex> out = new ArrayList<>();
                    for (int i = 0; i < current.size(); i++) {
                        Vertex a = current.get(i);
                        Vertex b = current.get((i + 1) % current.size());
                        double da = plane.at(a);
                        double db = plane.at(b);
                        // A vertex exactly on the plane counts as inside, and an edge that crosses
                        // the plane adds the crossing point to both pieces.
                        boolean ia = da >= 0;
                        boolean ib = db >= 0;
                        (ia ? in : out).add(a);
                        if (ia != ib) {
                            // da 2 and db -1 give t = 2/3, and 2 + (-1 - 2) * 2/3 = 0.
                            Vertex intersection = a.mix(b, da / (da - db));
                            in.add(intersection);
                            out.add(intersection);
                        }
                    }
                    if (out.size() >= 3) {
                        next.add(out);
                    }
                    // With nothing left inside this plane, the later planes have nothing to cut.
                    if (in.size() < 3) {
                        break;
                    }
                    current = in;
                }
                // Counts pieces from all fragments handled so far for this shadow.
                if (next.size() > 32) {
                    return List.of(polygon);
                }
            }
            visible = next;
            if (visible.isEmpty()) {
                break;
            }
        }
        return visible;
    }
}
