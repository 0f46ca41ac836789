/*
 * Converts between Uri and File; toFile throws IllegalArgumentException unless the scheme is file
 * and a path is present.
 */
package uri

import android.net.Uri
import java.io.File

fun Uri.toFile(): File {
	if (scheme != "file") {
		throw IllegalArgumentException("Uri lacks 'file' scheme: $this")
	}
	return File(
		path ?: throw IllegalArgumentException("Uri path is null: $this")
	)
}

fun File.fromFile(): Uri = Uri.fromFile(this)

fun String.parse(): Uri = Uri.parse(this)
