package media.metadata;

import u6.h0_2;

/** Marker interface with no members. */
@h0_2
public interface e_2 {}
