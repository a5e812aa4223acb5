/*
 * Part of the stand-in for the app's book server (see BookServer), for tests and the start
 * command: makes the files the server hands out, in memory, from the catalogue's text.
 * Covers are solid-colour PNGs, e-books EPUB (epublib) or PDF, audiobook tracks MP3 silence.
 */
package bookserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Identifier;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

final class BookFiles {
    private BookFiles() {
    }

    /** A width x height PNG of one colour; index n gets a hue far from those of n-1 and n+1. */
    static byte[] png(int index, int width, int height) throws IOException {
        float hue = (index * 0.618034f) % 1f;
        int rgb = Color.HSBtoRGB(hue, 0.55f + 0.15f * (index % 3), 0.85f - 0.1f * (index % 2));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One XHTML document per chapter: {title, text}. */
    static String chapterXhtml(String lang, String title, String text) {
        StringBuilder body = new StringBuilder();
        for (String paragraph : text.split("\n")) {
            body.append("<p>").append(xml(paragraph)).append("</p>\n");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"" + xml(lang) + "\">\n"
                + "<head>\n<title>" + xml(title) + "</title>\n</head>\n"
                + "<body>\n<h1>" + xml(title) + "</h1>\n" + body + "</body>\n</html>\n";
    }

    /** An EPUB written by epublib: one XHTML section a chapter, in the spine and the TOC. */
    static byte[] epub(String id, String title, String lang, String first, String last,
                       List<String[]> chapters) throws IOException {
        Book book = new Book();
        book.getMetadata().addTitle(title);
        book.getMetadata().setLanguage(lang);
        book.getMetadata().addAuthor(new Author(first, last));
        book.getMetadata().addIdentifier(new Identifier("kitob", "book-" + id));
        for (int i = 0; i < chapters.size(); i++) {
            String[] ch = chapters.get(i);
            byte[] data = chapterXhtml(lang, ch[0], ch[1]).getBytes(StandardCharsets.UTF_8);
            book.addSection(ch[0], new Resource(data, "chapter-" + (i + 1) + ".xhtml"));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new EpubWriter().write(book, out);
        return out.toByteArray();
    }

    /** A PDF with one page per chapter: the book title, the chapter title and its text. */
    static byte[] pdf(String title, List<String[]> chapters) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < chapters.size(); i++) {
            kids.append(kids.length() == 0 ? "" : " ").append(4 + 2 * i).append(" 0 R");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + chapters.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < chapters.size(); i++) {
            String[] ch = chapters.get(i);
            String stream = "BT /F1 18 Tf 50 780 Td (" + pdfText(title) + ") Tj /F1 14 Tf 0 -40 Td ("
                    + pdfText(ch[0]) + ") Tj /F1 11 Tf 0 -24 Td (" + pdfText(ch[1]) + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** ASCII only (the standard font's encoding): Uzbek apostrophes become ', others '?'. */
    private static String pdfText(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if ("\u02bb\u02bc\u2018\u2019".indexOf(c) >= 0) {
                c = '\'';
            }
            if (c == '(' || c == ')' || c == '\\') {
                out.append('\\');
            }
            out.append(c >= 32 && c < 127 ? c : '?');
        }
        return out.toString();
    }

    /**
     * MPEG-1 Layer III silence: 32 kbit/s, 32 kHz, mono frames of 144 bytes (header FF FB 18 C4,
     * all-zero side info), 1152 samples = 36 ms each, as many frames as cover the duration.
     */
    static byte[] mp3(int seconds) {
        int frames = (seconds * 32000 + 1151) / 1152;
        byte[] data = new byte[frames * 144];
        for (int i = 0; i < frames; i++) {
            data[i * 144] = (byte) 0xFF;
            data[i * 144 + 1] = (byte) 0xFB;
            data[i * 144 + 2] = (byte) 0x18;
            data[i * 144 + 3] = (byte) 0xC4;
        }
        return data;
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
