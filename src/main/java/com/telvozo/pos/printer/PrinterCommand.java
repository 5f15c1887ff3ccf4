package com.telvozo.pos.printer;

import android.graphics.Bitmap;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * One block of an ESC/POS {@link Ticket}: a text printed with its alignment and size, and the
 * commands around it (logo, cut, cash drawer). Made with {@link Builder}. Also holds the ESC/POS
 * codes and the text encoding shared with {@link Ticket2}.
 */
public class PrinterCommand {

    static final int ESC = 0x1B;
    static final int GS = 0x1D;
    static final int LF = 0x0A;

    /** The text is sent in the printer's code page WPC1252, selected by {@link #start(List)}. */
    private static final Charset CHARSET = Charset.forName("windows-1252");

    /** This block's bytes, one value 0-255 each. */
    final List<Integer> bytes;

    private PrinterCommand(List<Integer> bytes) {
        this.bytes = bytes;
    }

    /**
     * Adds the codes that begin a ticket: reset the printer (ESC @) and select code page WPC1252
     * (ESC t 16).
     */
    static void start(List<Integer> out) {
        // ESC t 16 has to come after ESC @, because the reset brings back the printer's default
        // code page. text() encodes in windows-1252 and needs WPC1252 selected.
        command(out, ESC, '@', ESC, 't', 16);
    }

    static void command(List<Integer> out, int... values) {
        for (int value : values) {
            // Only the low 8 bits are kept, so 256 would go out as 0. Characters such as '@' go
            // out as their code.
            out.add(value & 0xFF);
        }
    }

    /**
     * The text as printed: the names reach the printer XML-escaped (printName, encodeXML), so the
     * escapes are turned back into their characters. Example: "Steak &amp; frites" gives
     * "Steak & frites".
     */
    static String plain(String text) {
        // "&amp;" is replaced last, so an escaped escape like "&amp;lt;" gives "&lt;" rather than
        // "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * Adds a text already made plain, in the printer's code page.
     */
    static void text(List<Integer> out, String plainText) {
        // & 0xFF turns Java's signed byte into 0-255, e.g. byte -23 becomes 233. Characters
        // outside windows-1252 are replaced by the charset's replacement byte.
        for (byte b : plainText.getBytes(CHARSET)) {
            out.add(b & 0xFF);
        }
    }

    /**
     * Builds a {@link PrinterCommand}. By default the text is printed on the left at normal size,
     * with no logo, no cut and no drawer opening.
     */
    public static class Builder {

        private final String text;
        private int align = 0;
        private int image = 0;
        private int width = 1;
        private int height = 1;
        private boolean cut = false;
        private boolean openDrawer = false;

        /**
         * A block with no text (e.g. only the drawer opening).
         */
        public Builder() {
            this(null);
        }

        /**
         * @param text the text to print, lines separated by "\n"; its last line is ended if it
         *     is not already
         */
        public Builder(String text) {
            this.text = text;
        }

        /**
         * @param align 0 left, 1 centre, 2 right
         */
        public Builder align(int align) {
            this.align = align;
            return this;
        }

        /**
         * @param image -1 prints the logo ({@link Printer#logoBitmap}) before the text, 0 none
         */
        public Builder image(int image) {
            this.image = image;
            return this;
        }

        /**
         * @param width character width multiplier, 1 to 8
         * @param height character height multiplier, 1 to 8
         */
        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Cuts the paper after the text.
         */
        public Builder cut() {
            this.cut = true;
            return this;
        }

        /**
         * @param openDrawer true to open the cash drawer after the text
         */
        public Builder openDrawer(boolean openDrawer) {
            this.openDrawer = openDrawer;
            return this;
        }

        public PrinterCommand build() {
            List<Integer> out = new ArrayList<>();
            // Alignment is only sent when this block prints something. A block holding only the
            // drawer or the cut keeps the alignment left by the block before it.
            if (text != null || image == -1) {
                command(out, ESC, 'a', align);
            }
            // With no logo loaded, image -1 still sends the alignment but prints nothing before
            // the text.
            if (image == -1 && Printer.logoBitmap != null) {
                logo(out, Printer.logoBitmap);
            }
            if (text != null) {
                // GS ! takes width-1 in the high nibble and height-1 in the low one: size(2, 2)
                // gives 0x11, size(1, 2) gives 0x01. Values outside 1-8 are not checked.
                command(out, GS, '!', ((width - 1) << 4) | (height - 1));
                text(out, plain(text));
                // A text already ending in "\n" is not fed a second time.
                if (!text.endsWith("\n")) {
                    command(out, LF);
                }
            }
            if (openDrawer) {
                // pulse on drawer pin 2: 25 x 2 ms on, 250 x 2 ms off
                command(out, ESC, 'p', 0, 25, 250);
            }
            if (cut) {
                // partial cut
                command(out, GS, 'V', 1);
            }
            return new PrinterCommand(out);
        }

        /**
         * Adds the logo as a raster image (GS v 0), one bit a pixel, dark pixels printed.
         */
        private static void logo(List<Integer> out, Bitmap logo) {
            int w = logo.getWidth();
            int h = logo.getHeight();
            // Each row is padded to whole bytes: a width of 100 gives 13 bytes, with the last 4
            // bits left blank.
            int rowBytes = (w + 7) / 8;
            // GS v 0 uses mode 0 (normal size). Width in bytes and height in dots each go as low
            // byte then high byte, e.g. h 300 gives 44, 1.
            command(out, GS, 'v', '0', 0, rowBytes % 256, rowBytes / 256, h % 256, h / 256);
            for (int y = 0; y < h; y++) {
                for (int xb = 0; xb < rowBytes; xb++) {
                    int b = 0;
                    for (int bit = 0; bit < 8 && xb * 8 + bit < w; bit++) {
                        int argb = logo.getPixel(xb * 8 + bit, y);
                        int sum = ((argb >> 16) & 0xFF) + ((argb >> 8) & 0xFF) + (argb & 0xFF);
                        // A pixel prints when it is more than half opaque and darker than mid grey
                        // (r+g+b below 384 of 765). Transparent pixels stay blank.
                        if (((argb >>> 24) > 127) && sum < 384) {
                            // The leftmost pixel of the 8 goes in the most significant bit.
                            b |= 0x80 >> bit;
                        }
                    }
                    out.add(b);
                }
            }
        }
    }
}
