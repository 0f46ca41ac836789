package com.cynorel.faceflare.nsfw

/** Where an image is checked; each has its own threshold (NSFWDetector, remote config "nsfw"). */
enum class NSFWScenario { TEMPLATE, CUSTOM_IMAGE, CUSTOM_VIDEO }
