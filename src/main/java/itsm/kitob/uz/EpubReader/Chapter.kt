package itsm.kitob.uz.EpubReader

/**
 * One chapter of the open EPUB: its title, its XHTML and where it came from in the book.
 */
class Chapter(
    val name: String,
    val content: String?,
    val href: String?,
    val language: String?,
    val mimetype: String?,
    val encoding: String?
)
