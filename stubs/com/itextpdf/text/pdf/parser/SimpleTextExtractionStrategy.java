// Replacement for iText's SimpleTextExtractionStrategy (iText is AGPL and not used here): holds
// the text that PdfReaderContentParser extracted.
package com.itextpdf.text.pdf.parser;

public class SimpleTextExtractionStrategy implements TextExtractionStrategy {

    String text = "";

    public String getResultantText() {
        return text;
    }
}
