/*
 * An event with no fields; its type alone is the message.
 */
package event

class TemplateCloseEvent
