package model

/** A media folder of the gallery and how many items it holds. */
data class Bucket(val id: String, val name: String, val count: Long, val lastModified: Long = 0)
