/*
 * Keeps the recent segments of up to 128 shots, each in a track of at most 96 samples stamped with
 * a start time. accept() adds segments in step order, expire() ages samples and finished tracks
 * out, and the queries read what remains; one step counts as one unit of now.
 */
package tacz.aos.trails;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;

public final class TrailHistory {
    public static final int MAX_SHOTS = 128;
    public static final int MAX_SAMPLES = 96;

    public record Sample(TrailSegment segment, double start) {
    }

    private static final class Track {
        final ArrayDeque<Sample> samples = new ArrayDeque<>();
        int step;
        double start;
        boolean terminal;
        double endsAt = Double.POSITIVE_INFINITY;
    }

    private final LinkedHashMap<Integer, Track> tracks = new LinkedHashMap<>();

    public void accept(TrailSegment segment, double now) {
        var track = tracks.get(segment.shot());
        if (track == null) {
            if (tracks.size() >= MAX_SHOTS) {
                // Evicts the first-inserted shot; later updates do not move a shot forward in this
                // order.
                tracks.remove(tracks.keySet().iterator().next());
            }
            track = new Track();
            tracks.put(segment.shot(), track);
        }
        if (segment.step() < track.step || track.terminal) {
            return;
        }
        if (segment.step() == track.step && track.samples.stream().anyMatch(s -> s.segment().equals(segment))) {
            return;
        }

        // The start moves on by the step difference but stays within one unit of now; e.g. start
        // 10 at step 3, then step 5 arriving at now 11.5, gives 12, inside [10.5, 12.5].
        double start = track.samples.isEmpty() ? now : Math.clamp(track.start + segment.step() - track.step, now - 1, now + 1);
        if (segment.terminal()) {
            start = Math.min(start, now);
        }
        boolean stationary = segment.x0() == segment.x1() && segment.y0() == segment.y1() && segment.z0() == segment.z1();
        // A zero-length terminal segment is not stored, but it still ends the track.
        if (!segment.terminal() || !stationary) {
            track.samples.addLast(new Sample(segment, start));
        }
        while (track.samples.size() > MAX_SAMPLES) {
            track.samples.removeFirst();
        }
        track.step = segment.step();
        track.start = start;
        track.terminal = segment.terminal();
        if (track.terminal) {
            // A stationary end finishes now; otherwise the head finishes one unit after its start.
            track.endsAt = stationary ? now : start + 1;
        }
    }

    public void expire(double now) {
        tracks.values().removeIf(track -> {
            // Samples live 21 units past their start; a terminal track lingers until 21 units
            // after endsAt even with no samples, which isEmpty() disregards.
            track.samples.removeIf(s -> now - s.start() > 1 + TrailStyle.lifetime(s.segment().speed()));
            return track.terminal ? now > track.endsAt + TrailStyle.LIFETIME_TICKS + 1 : track.samples.isEmpty();
        });
    }

    public List<Sample> visibleSamples(double now) {
        return tracks.values().stream().flatMap(t -> t.samples.stream()).toList();
    }

    public boolean hasVisibleSamples(double now) {
        return tracks.values().stream().anyMatch(t -> !t.samples.isEmpty());
    }

    /**
     * True while the latest segment is still within its first unit and the track has not ended.
     */
    public boolean hasMovingHead(int shot, double now) {
        var track = tracks.get(shot);
        return track != null && !track.samples.isEmpty() && now < track.endsAt && now < track.start + 1;
    }

    public List<Sample> samples() {
        return tracks.values().stream().flatMap(t -> t.samples.stream()).toList();
    }

    public boolean isEmpty() {
        return tracks.values().stream().allMatch(t -> t.samples.isEmpty());
    }

    public void clear() {
        tracks.clear();
    }
}
