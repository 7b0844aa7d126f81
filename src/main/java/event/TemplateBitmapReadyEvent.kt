/*
 * An event type with no fields; its class alone carries meaning.
 */
package event

class TemplateBitmapReadyEvent
