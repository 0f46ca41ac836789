/*
 * Stores five long values as one immutable record that implements t0_2.a_2, with value equality, a
 * matching hash and a readable text form. The constructor copies its arguments straight into final
 * fields without checking them, so negative, zero or overlapping positions and sizes are kept
 * exactly as given.
 */
package media.metadata;

import com.google.common.primitives.Longs;

import g.p0_2;

import r6.t0_2;

import u6.a1_2;

/** Represents motion photo metadata. */
@a1_2
public final class MotionPhotoMetadata implements t0_2.a_2 {

  public final long photoStartPosition;
  public final long photoSize;
  public final long photoPresentationTimestampUs;
  public final long videoStartPosition;
  public final long videoSize;

  public MotionPhotoMetadata(
      long photoStartPosition,
      long photoSize,
      long photoPresentationTimestampUs,
      long videoStartPosition,
      long videoSize) {
    this.photoStartPosition = photoStartPosition;
    this.photoSize = photoSize;
    this.photoPresentationTimestampUs = photoPresentationTimestampUs;
    this.videoStartPosition = videoStartPosition;
    this.videoSize = videoSize;
  }

  @Override
  public boolean equals(@p0_2 Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    MotionPhotoMetadata other = (MotionPhotoMetadata) obj;
    // Primitive longs are compared with ==, so two instances are equal only when all five fields
    // match exactly.
    return photoStartPosition == other.photoStartPosition
        && photoSize == other.photoSize
        && photoPresentationTimestampUs == other.photoPresentationTimestampUs
        && videoStartPosition == other.videoStartPosition
        && videoSize == other.videoSize;
  }

  @Override
  public int hashCode() {
    // Starting at 17, each step multiplies by 31 and adds the next field's Longs.hashCode, which
    // folds its upper and lower 32 bits together; the first step gives 527 plus the hash of
    // photoStartPosition, and field order affects the result.
    int result = 17;
    result = 31 * result + Longs.hashCode(photoStartPosition);
    result = 31 * result + Longs.hashCode(photoSize);
    result = 31 * result + Longs.hashCode(photoPresentationTimestampUs);
    result = 31 * result + Longs.hashCode(videoStartPosition);
    result = 31 * result + Longs.hashCode(videoSize);
    return result;
  }

  @Override
  public String toString() {
    return "Motion photo metadata: photoStartPosition="
        + photoStartPosition
        + ", photoSize="
        + photoSize
        + ", photoPresentationTimestampUs="
        + photoPresentationTimestampUs
        + ", videoStartPosition="
        + videoStartPosition
        + ", videoSize="
        + videoSize;
  }
}
