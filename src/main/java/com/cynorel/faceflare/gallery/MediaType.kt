package com.cynorel.faceflare.gallery

/** Which media the picker lists. */
enum class MediaType { Image, Video }
