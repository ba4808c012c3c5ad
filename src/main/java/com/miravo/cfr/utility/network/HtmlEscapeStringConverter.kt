package com.miravo.cfr.utility.network

import com.tickaroo.tikxml.TypeConverter

/**
 * TikXml string converter of the XML client (the library's htmlescape converter is not published
 * in a reachable repository): reads text with HTML character references resolved ("&amp;amp;",
 * "&amp;#39;", "&amp;#x2019;", common named ones) and writes text with the markup characters escaped.
 * An unknown reference is kept as written.
 */
class HtmlEscapeStringConverter : TypeConverter<String> {

    override fun read(value: String): String =
        REFERENCE.replace(value) { match -> decode(match.groupValues[1]) ?: match.value }

    override fun write(value: String): String =
        value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;")

    private fun decode(reference: String): String? {
        val codePoint = when {
            reference.startsWith("#x") || reference.startsWith("#X") -> reference.substring(2).toIntOrNull(16)
            reference.startsWith("#") -> reference.substring(1).toIntOrNull()
            else -> return NAMED[reference]
        }
        return codePoint?.takeIf { Character.isValidCodePoint(it) }?.let { String(Character.toChars(it)) }
    }

    companion object {
        private val REFERENCE = Regex("&(#[xX][0-9a-fA-F]{1,6}|#[0-9]{1,7}|[a-zA-Z][a-zA-Z0-9]{1,7});")

        private val NAMED = mapOf(
            "amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "nbsp" to "\u00A0",
            "ndash" to "\u2013", "mdash" to "\u2014", "lsquo" to "\u2018", "rsquo" to "\u2019",
            "ldquo" to "\u201C", "rdquo" to "\u201D", "hellip" to "\u2026", "bull" to "\u2022",
            "copy" to "\u00A9", "reg" to "\u00AE", "trade" to "\u2122", "eacute" to "\u00E9"
        )
    }
}
