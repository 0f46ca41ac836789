/*
 * Holds a float capture frame rate and an int layer count as an immutable value that implements
 * t0_2.a_2, with equality, hashing and a text form built from both fields.
 */
package media.metadata;

import com.google.common.primitives.Floats;

import g.p0_2;

import r6.t0_2;

import u6.a1_2;

/** Represents SMTA metadata. */
@a1_2
public final class SmtaMetadata implements t0_2.a_2 {

  public final float captureFrameRate;
  public final int svcTemporalLayerCount;

  public SmtaMetadata(float captureFrameRate, int svcTemporalLayerCount) {
    this.captureFrameRate = captureFrameRate;
    this.svcTemporalLayerCount = svcTemporalLayerCount;
  }

  @Override
  public boolean equals(@p0_2 Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    SmtaMetadata other = (SmtaMetadata) obj;
    // The float is compared with ==, so separate instances holding a NaN rate are never equal.
    return captureFrameRate == other.captureFrameRate
        && svcTemporalLayerCount == other.svcTemporalLayerCount;
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + Floats.hashCode(captureFrameRate);
    result = 31 * result + svcTemporalLayerCount;
    return result;
  }

  @Override
  public String toString() {
    return "smta: captureFrameRate="
        + captureFrameRate
        + ", svcTemporalLayerCount="
        + svcTemporalLayerCount;
  }
}
