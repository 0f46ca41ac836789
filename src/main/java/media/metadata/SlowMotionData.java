package media.metadata;

import com.google.common.collect.ComparisonChain;

import g.p0_2;

import r6.t0_2;

import u6.a1_2;
import u6.l1_2;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/** Represents slow motion segment metadata. */
@a1_2
public final class SlowMotionData implements t0_2.a_2 {

  /** Represents a slow motion segment. */
  public static final class Segment {
    /** Orders {@link Segment segments} by start time, then end time, then speed divisor. */
    public static final Comparator<Segment> d =
        (a, b) ->
            ComparisonChain.start()
                .compare(a.startTimeMs, b.startTimeMs)
                .compare(a.endTimeMs, b.endTimeMs)
                .compare(a.speedDivisor, b.speedDivisor)
                .result();

    /** The offset of this segment, in milliseconds. */
    public final long startTimeMs;

    /** The end time of this segment, in milliseconds. */
    public final long endTimeMs;

    /** The speed is divided by this value. */
    public final int speedDivisor;

    public Segment(long startTimeMs, long endTimeMs, int speedDivisor) {
      // The condition holds only when startTimeMs is strictly below endTimeMs. A zero-length
      // segment, such as 5 to 5, fails it.
      u6.a_2.a(startTimeMs < endTimeMs);
      this.startTimeMs = startTimeMs;
      this.endTimeMs = endTimeMs;
      this.speedDivisor = speedDivisor;
    }

    @Override
    public boolean equals(@p0_2 Object obj) {
      if (this == obj) {
        return true;
      } else if (obj == null || getClass() != obj.getClass()) {
        return false;
      }
      Segment other = (Segment) obj;
      // Compares the same three fields as the comparator d, so d returns 0 exactly when equals is
      // true.
      return startTimeMs == other.startTimeMs
          && endTimeMs == other.endTimeMs
          && speedDivisor == other.speedDivisor;
    }

    @Override
    public int hashCode() {
      return Objects.hash(startTimeMs, endTimeMs, speedDivisor);
    }

    @Override
    public String toString() {
      return l1_2.S(
          "Segment: startTimeMs=%d, endTimeMs=%d, speedDivisor=%d",
          startTimeMs, endTimeMs, speedDivisor);
    }
  }

  public final List<Segment> segments;

  public SlowMotionData(List<Segment> segments) {
    this.segments = segments;
    // The list is kept as passed, so the overlap check covers only its contents at construction.
    u6.a_2.a(!d(segments));
  }

  /** Returns whether any segment starts before the previous segment ends. */
  public static boolean d(List<Segment> segments) {
    // An empty list, like a single-segment one, never counts as overlapping.
    if (segments.isEmpty()) {
      return false;
    }
    // Each segment is compared only with the one just before it, so the list is expected in
    // start-time order. Segments 0-10 and 10-20 touch but do not overlap, since 10 < 10 is false.
    long endTimeMs = segments.get(0).endTimeMs;
    for (int i = 1; i < segments.size(); i++) {
      if (segments.get(i).startTimeMs < endTimeMs) {
        return true;
      }
      endTimeMs = segments.get(i).endTimeMs;
    }
    return false;
  }

  @Override
  public boolean equals(@p0_2 Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    SlowMotionData other = (SlowMotionData) obj;

    return segments.equals(other.segments);
  }

  @Override
  public int hashCode() {
    return segments.hashCode();
  }

  @Override
  public String toString() {
    return "SlowMotion: segments=" + segments;
  }
}
