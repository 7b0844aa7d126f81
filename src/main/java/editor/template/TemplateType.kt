package editor.template

/** The kinds of template watermark: each shows its own icon beside the text. */
enum class TemplateType {
    TEMPLATE_WECHAT,
    TEMPLATE_WEIBO,
    TEMPLATE_DY,
    TEMPLATE_XHS,
    TEMPLATE_COPYRIGHT,
    TEMPLATE_LOCATION,
    TEMPLATE_EMAIL,
    TEMPLATE_LINK,
    TEMPLATE_PHONE,
    TEMPLATE_AT,
    TEMPLATE_CAMERA,
}
