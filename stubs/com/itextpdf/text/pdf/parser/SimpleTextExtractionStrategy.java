// Replacement for iText's SimpleTextExtractionStrategy (AGPL, not used): holds a page's text.
package com.itextpdf.text.pdf.parser;

public class SimpleTextExtractionStrategy implements TextExtractionStrategy {

    /**
     * Filled only by the parser; iText's class gathers text through render callbacks.
     */
    String text = "";

    public String getResultantText() {
        return text;
    }
}
