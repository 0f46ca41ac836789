package image.webp;

import java.io.IOException;

import u6.a1_2;
import u6.n0_2;

import x7.r0_2;
import x7.r_2;
import x7.s_2;
import x7.t_2;

/**
 * Extracts WebP image files by checking the RIFF/WEBP header and delegating to {@link r0_2}.
 */
@a1_2
public final class WebpExtractor implements r_2 {

  public static final int CHUNK_ID_SIZE = 4;
  public static final int RIFF_MAGIC = 0x52494646; // "RIFF" in ASCII
  public static final int WEBP_MAGIC = 0x57454250; // "WEBP" in ASCII

  public final n0_2 scratch = new n0_2(CHUNK_ID_SIZE);
  public final r0_2 webpReader =
      new r0_2(-1, -1, "image/webp");

  @Override
  public void a(long position, long timeUs) {
    webpReader.a(position, timeUs);
  }

  /**
   * Returns true only when the first four bytes equal RIFF_MAGIC and the four after the RIFF size
   * field equal WEBP_MAGIC.
   */
  @Override
  public boolean g(final s_2 input) throws IOException {
    // Read the RIFF stream magic.
    scratch.c0(CHUNK_ID_SIZE);
    input.t(scratch.f(), 0, CHUNK_ID_SIZE);
    if (scratch.T() != RIFF_MAGIC) {
      return false;
    }
    // In a RIFF header the four bytes after "RIFF" hold the size, and they are not checked here.
    input.k(CHUNK_ID_SIZE);

    // Read the WEBP chunk magic.
    scratch.c0(CHUNK_ID_SIZE);
    input.t(scratch.f(), 0, CHUNK_ID_SIZE);
    return scratch.T() == WEBP_MAGIC;
  }

  @Override
  public void i(t_2 output) {
    webpReader.i(output);
  }

  @Override
  public int j(s_2 input, x7.n0_2 seekPosition)
      throws IOException {
    return webpReader.j(input, seekPosition);
  }

  @Override
  public void release() {
    // Do nothing.
  }
}
