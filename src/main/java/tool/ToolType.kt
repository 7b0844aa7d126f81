/*
 * Names the tools that a tap in the bottom bar reports.
 */
package tool

enum class ToolType {
    BRUSH, TEXT, EMOJI, STICKER, TEMPLATE
}
