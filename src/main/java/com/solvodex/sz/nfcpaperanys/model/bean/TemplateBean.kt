/*
 * A plain holder whose defaults let a bean be made with no arguments and filled in field by field.
 */
package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * A template saved on the phone, one row of its LiteOrm table. templateType is the panel type id
 * as text ("1" 4.2", "2" 3.7", "3" 2.9", "4" 7.5"), templateImage a Base64 PNG thumbnail and
 * templateXmlString the canvas as saved by CanvasView.saveFileDataXml. id is the auto-increment key.
 */
class TemplateBean(
    var templateId: String = "",
    var templateName: String = "",
    var templateType: String = "",
    var templateImage: String = "",
    var templateXmlString: String = "",
    var templateCreateTime: String = ""
) {
    /**
     * It is declared outside the constructor, so every new bean starts at 0.
     */
    var id: Long = 0
}
