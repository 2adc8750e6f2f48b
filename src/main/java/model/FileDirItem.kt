/*
 * A path whose name defaults to its last segment: "/a/b.jpg" gives the name "b.jpg" and the parent
 * "/a".
 */
package model

data class FileDirItem(val path: String, val name: String = path.substringAfterLast('/')) {
    val parentPath: String get() = path.substringBeforeLast('/')
}
