/*
 * Pairs a template type with a logo resource id and description.
 */
package model

import editor.template.TemplateType

data class TemplateInfo(val type: TemplateType, val logoResId: Int, val description: String)
