/*
 * Carries an emoji string; as a data class, equal texts compare equal.
 */
package events

data class EmojiClickedEvent(val text: String)
