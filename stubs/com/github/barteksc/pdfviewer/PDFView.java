/*
 * Stand-in for barteksc's PDFView, whose renderer is native code: a plain scrolling text view that
 * reads a PDF from the assets and shows, page by page, the text its uncompressed content streams
 * draw with the Tj and TJ operators.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends ScrollView {

    private static final Pattern STREAM = Pattern.compile("stream\\r?\\n(.*?)\\r?\\nendstream", Pattern.DOTALL);
    private static final Pattern TEXT = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)\\s*Tj|\\[((?:\\\\.|[^\\]])*)\\]\\s*TJ");
    private static final Pattern STRING = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)");

    private final TextView textView;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setPadding(24, 24, 24, 24);
        addView(textView);
    }

    public class Configurator {
        private final String assetName;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        public void load() {
            String pdf;
            try (InputStream in = getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                pdf = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot open " + assetName, e);
            }
            if (!pdf.startsWith("%PDF")) throw new IllegalArgumentException(assetName + " is not a PDF");
            StringBuilder text = new StringBuilder();
            for (Matcher stream = STREAM.matcher(pdf); stream.find(); ) {
                for (Matcher t = TEXT.matcher(stream.group(1)); t.find(); ) {
                    if (t.group(1) != null) {
                        text.append(unescape(t.group(1)));
                    } else {
                        // Kerning numbers between the strings of a TJ array are dropped, so a gap
                        // drawn by kerning gives no space here.
                        for (Matcher s = STRING.matcher(t.group(2)); s.find(); ) text.append(unescape(s.group(1)));
                    }
                    text.append('\n');
                }
                text.append('\n');
            }
            textView.setText(text.toString().trim());
        }
    }

    private static String unescape(String s) {
        // Only \(, \) and \\ are unescaped; other PDF escapes such as octal codes stay as written,
        // where the real view renders glyphs.
        return s.replaceAll("\\\\([()\\\\])", "$1");
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }
}
