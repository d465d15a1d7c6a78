// Replacement for iText's TextExtractionStrategy (iText is AGPL and not used here).
package com.itextpdf.text.pdf.parser;

public interface TextExtractionStrategy {

    String getResultantText();
}
