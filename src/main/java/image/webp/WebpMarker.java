/*
 * Declares an empty interface that carries one annotation and no methods.
 */
package image.webp;

import u6.h0_2;

@h0_2
public interface WebpMarker {
}
