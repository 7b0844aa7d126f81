/*
 * Font display name and file name; equality compares both fields.
 */
package model

data class FontItem(val name: String, val fileName: String)
