/*
 * Read a column by name from the current row, looking up its index on each call.
 */
package app.contactphoto

import android.database.Cursor

fun Cursor.getIntValue(key: String) = getInt(getColumnIndex(key))

fun Cursor.getStringValue(key: String) = getString(getColumnIndex(key))

fun Cursor.getLongValue(key: String) = getLong(getColumnIndex(key))
