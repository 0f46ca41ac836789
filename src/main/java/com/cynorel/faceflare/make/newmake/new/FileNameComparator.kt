/*
 * Orders files by name alone, using case-sensitive string order and ignoring parent directories.
 */
package com.cynorel.faceflare.make.newmake.`new`

import java.io.File

class FileNameComparator : Comparator<File> {
    override fun compare(a: File, b: File) = compareValues(a.name, b.name)
}
