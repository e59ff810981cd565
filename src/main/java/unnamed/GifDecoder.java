/*
 * Reads a GIF stream block by block and paints each image onto one full-size canvas, snapshotting
 * that canvas as a Bitmap per frame. read drives readHeader and then readContents. readContents
 * passes image descriptors to readImage and extensions to the graphic-control, loop and skip
 * readers. All of these share the input stream, the sub-block buffer and the pending
 * graphic-control fields. readImage LZW-decodes the indices, applies the previous frame's
 * disposal, then paints with drawFrame, so each Bitmap shows the composed picture that the getters
 * return after read.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes a GIF (87a/89a) into full-size ARGB frames with their delays: global and local colour
 * tables, LZW image data, interlacing, transparency, frame disposal and the NETSCAPE2.0 loop count.
 */
public class GifDecoder {
    /**
     * Return values of read. On any status other than STATUS_OK, the frames decoded before the
     * problem are still kept.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * LZW codes are at most 12 bits, so the dictionary and stack tables need 4096 entries.
     */
    private static final int MAX_CODES = 4096;

    private static class Frame {
        final Bitmap image;
        final int delay;

        Frame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    private InputStream in;
    private int status;
    private int width;
    private int height;
    private int[] globalColors;
    private int loopCount;
    private final List<Frame> frames = new ArrayList<Frame>();

    /**
     * Holds one data sub-block. A sub-block's size byte is at most 255, so 256 bytes always fit.
     */
    private final byte[] block = new byte[256];
    private int blockSize;

    // Graphic control of the next image.
    private int dispose;
    private boolean transparency;
    private int transIndex;
    private int delay;

    // Canvas the frames are drawn on, and what the last frame asks to be done with its area.
    private int[] canvas;
    /**
     * Copy of the canvas taken before a frame with disposal 3 is drawn, put back before the
     * following frame.
     */
    private int[] savedCanvas;
    /**
     * Disposal and rectangle of the frame drawn last, applied at the start of the next readImage.
     */
    private int lastDispose;
    private int lastX, lastY, lastW, lastH;

    /** Reads a whole GIF and closes the stream. */
    public int read(InputStream is) {
        // Resets the results of any earlier read. loopCount stays 1 (play once) unless a
        // NETSCAPE2.0 block sets it.
        frames.clear();
        loopCount = 1;
        status = STATUS_OK;
        if (is == null) {
            return status = STATUS_OPEN_ERROR;
        }
        in = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
        try {
            readHeader();
            if (status == STATUS_OK) {
                readContents();
            }
            // A well-formed stream with no image is still reported as a format error, so STATUS_OK
            // always means at least one frame.
            if (frames.isEmpty() && status == STATUS_OK) {
                status = STATUS_FORMAT_ERROR;
            }
        } catch (IOException e) {
            // Truncated data arrives here through readByte or readBlock. Frames decoded before it
            // stay available.
            status = STATUS_FORMAT_ERROR;
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        return status;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /** How many times the frames play; 0 means forever. */
    public int getLoopCount() {
        return loopCount;
    }

    /** Frame n, or null when there is none. */
    public Bitmap getFrame(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n).image : null;
    }

    /** Display time of frame n in milliseconds, or -1 when there is none. */
    public int getDelay(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n).delay : -1;
    }

    /**
     * Turns end of stream into an IOException, so every caller can rely on a value from 0 to 255.
     */
    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("Unexpected end of GIF data");
        }
        return b;
    }

    private int readShort() throws IOException {
        // Little-endian: the bytes 0x34 then 0x12 give 0x1234.
        return readByte() | (readByte() << 8);
    }

    /** Reads one data sub-block into block; returns its size, 0 at a block terminator. */
    private int readBlock() throws IOException {
        blockSize = readByte();
        int n = 0;
        while (n < blockSize) {
            // read may return fewer bytes than asked, so the loop runs until the whole sub-block
            // is in block.
            int count = in.read(block, n, blockSize - n);
            if (count < 0) {
                throw new IOException("Unexpected end of GIF data");
            }
            n += count;
        }
        return blockSize;
    }

    private void skipBlocks() throws IOException {
        // Consumes sub-blocks up to and including the zero-size terminator, discarding their data.
        while (readBlock() > 0) {
            // skip
        }
    }

    private int[] readColorTable(int size) throws IOException {
        // Always 256 entries, so any 8-bit index is in range. Entries past size stay 0, which is
        // fully transparent black.
        int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            // Each entry is three bytes, R, G and B, packed into opaque ARGB.
            table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return table;
    }

    private void readHeader() throws IOException {
        byte[] id = new byte[6];
        for (int i = 0; i < 6; i++) {
            id[i] = (byte) readByte();
        }
        // Only the GIF signature is checked. The version letters after it are not compared.
        if (!new String(id, "US-ASCII").startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        width = readShort();
        height = readShort();
        int packed = readByte();
        readByte(); // background colour index: disposed areas become transparent instead
        readByte(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            // The table size is 2^(n+1) for the low three bits n: n=0 gives 2 colours and n=7
            // gives 256.
            globalColors = readColorTable(2 << (packed & 7));
        }
        // The canvas starts as all zeros, a fully transparent background that frames are composed
        // on.
        canvas = new int[width * height];
    }

    private void readContents() throws IOException {
        // GIF block separators are 0x2C for an image descriptor, 0x21 for an extension and 0x3B
        // for the trailer. Stray zero bytes are skipped, and any other byte stops with a format
        // error. The loop also stops when readImage sets an error.
        while (status == STATUS_OK) {
            int code = readByte();
            if (code == 0x2C) {
                readImage();
            } else if (code == 0x21) {
                int label = readByte();
                // 0xF9 is a graphic control extension and 0xFF an application extension. Comment,
                // plain-text and unknown extensions are skipped whole.
                if (label == 0xF9) {
                    readGraphicControl();
                } else if (label == 0xFF) {
                    // The first sub-block carries the 11-byte application identifier and
                    // authentication code.
                    readBlock();
                    if (new String(block, 0, Math.min(blockSize, 11), "US-ASCII").equals("NETSCAPE2.0")) {
                        readNetscapeLoop();
                    } else {
                        skipBlocks();
                    }
                } else {
                    skipBlocks();
                }
            } else if (code == 0x3B) {
                return;
            } else if (code != 0x00) {
                status = STATUS_FORMAT_ERROR;
            }
        }
    }

    private void readGraphicControl() throws IOException {
        readByte(); // block size, 4
        int packed = readByte();
        // Bits 2 to 4 of the packed byte hold the disposal method.
        dispose = (packed & 0x1c) >> 2;
        transparency = (packed & 1) != 0;
        // The delay is stored in hundredths of a second, so 5 becomes 50 ms.
        delay = readShort() * 10;
        transIndex = readByte();
        readByte(); // terminator
    }

    private void readNetscapeLoop() throws IOException {
        while (readBlock() > 0) {
            // Sub-block id 1 carries the count as a little-endian short: the bytes 3, 0 give 3.
            if (blockSize >= 3 && block[0] == 1) {
                loopCount = (block[1] & 0xff) | ((block[2] & 0xff) << 8);
            }
        }
    }

    private void readImage() throws IOException {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        // Interlaced images send rows in four passes, and drawFrame maps them back to their
        // places.
        boolean interlaced = (packed & 0x40) != 0;
        // A local table overrides the global one for this image only.
        int[] colors = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColors;
        // With neither table there is nothing to map indices to, so the stream is rejected.
        if (colors == null) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        byte[] pixels = new byte[iw * ih];
        // When decoding stopped before the terminator (all pixels filled, an end code or a bad
        // code), the remaining sub-blocks are consumed so that the next byte read is a block
        // separator.
        if (!decodeImageData(pixels)) {
            skipBlocks();
        }

        // Apply what the previous frame asked for its area.
        if (lastDispose == 2) {
            // Disposal 2 clears the previous rectangle to transparent. Disposal 3 puts back the
            // canvas saved before that frame was drawn. Other values leave the canvas as it is.
            fill(lastX, lastY, lastW, lastH);
        } else if (lastDispose == 3 && savedCanvas != null) {
            System.arraycopy(savedCanvas, 0, canvas, 0, canvas.length);
        }
        // The canvas is saved after the previous disposal but before drawing, so restoring it
        // later removes exactly this frame.
        if (dispose == 3) {
            savedCanvas = canvas.clone();
        }
        drawFrame(pixels, colors, ix, iy, iw, ih, interlaced);
        // Each frame is a snapshot of the whole composed canvas, not only the image's rectangle.
        frames.add(new Frame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), delay));

        lastDispose = dispose;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;
        // Graphic-control values apply to one image only. An image without its own control block
        // gets no delay, no transparency and disposal 0.
        dispose = 0;
        transparency = false;
        delay = 0;
    }

    private void fill(int x, int y, int w, int h) {
        // Clamps the rectangle to the canvas, so an area partly outside it is cleared only where
        // the two overlap.
        for (int row = Math.max(0, y); row < Math.min(height, y + h); row++) {
            int from = row * width + Math.max(0, x);
            int to = row * width + Math.min(width, x + w);
            if (from < to) {
                Arrays.fill(canvas, from, to, 0);
            }
        }
    }

    private void drawFrame(byte[] pixels, int[] colors, int ix, int iy, int iw, int ih, boolean interlaced) {
        int pass = 1;
        int step = 8;
        int line = 0;
        // i counts rows in stream order, which is how pixels is laid out. row is where that line
        // belongs in the image.
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlaced) {
                // Passes start at rows 0, 4, 2 and 1 with steps 8, 8, 4 and 2. For ih=10 the order
                // is 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
                if (line >= ih) {
                    pass++;
                    line = pass == 2 ? 4 : pass == 3 ? 2 : 1;
                    step = pass == 2 ? 8 : pass == 3 ? 4 : 2;
                }
                row = line;
                line += step;
            }
            int y = iy + row;
            // Rows and columns outside the logical screen are dropped rather than wrapped into the
            // next row.
            if (y >= height) {
                continue;
            }
            for (int x = 0; x < iw && ix + x < width; x++) {
                int index = pixels[i * iw + x] & 0xff;
                // A transparent index leaves the canvas pixel as it is, letting earlier frames
                // show through.
                if (!(transparency && index == transIndex)) {
                    canvas[y * width + ix + x] = colors[index];
                }
            }
        }
    }

    /**
     * LZW-decodes the image's sub-blocks into pixels (missing pixels stay 0). Returns true when it
     * read the block terminator itself.
     */
    private boolean decodeImageData(byte[] pixels) throws IOException {
        // Minimum code size. Above 11, the first codes would already exceed the 12-bit limit.
        int dataSize = readByte();
        if (dataSize > 11) {
            throw new IOException("Bad LZW code size " + dataSize);
        }
        // For a code size of 8: clear is 256, end is 257, the first free entry is 258, and codes
        // start at 9 bits.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        // Holds one string's bytes in reverse order. A code chain is at most 4096 long, plus one
        // extra slot for a code not yet in the table.
        byte[] stack = new byte[MAX_CODES + 1];
        // Root codes decode to themselves.
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        int oldCode = -1;
        int first = 0;
        int top = 0;
        int datum = 0;
        int bits = 0;
        int count = 0;
        int bi = 0;
        int pi = 0;
        while (pi < pixels.length) {
            // A new code is needed only when the previous string has been fully emitted from the
            // stack.
            if (top == 0) {
                // Bits arrive least-significant first, so each new byte is placed above the bits
                // already held in datum.
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock();
                        // The terminator was reached with pixels still missing, and those pixels
                        // keep their current values.
                        if (count == 0) {
                            return true;
                        }
                        bi = 0;
                    }
                    datum |= (block[bi++] & 0xff) << bits;
                    bits += 8;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>>= codeSize;
                bits -= codeSize;
                // The end code, or a code beyond the next free entry, ends decoding of this image.
                if (code == endOfInformation || code > available) {
                    break;
                }
                // A clear code resets the dictionary and the code width, and the next code is a
                // root.
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is a root and adds no dictionary entry.
                if (oldCode == -1) {
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // This code is not yet in the dictionary. Its string is the old string plus its
                // own first byte, so that byte is pushed and decoding continues from oldCode.
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walks the prefix chain, pushing suffixes, until it reaches a root. The root's
                // byte is the string's first byte.
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                stack[top++] = (byte) first;
                // The new entry is the previous string plus the first byte of this one. At 4096
                // entries the table stays full until a clear.
                if (available < MAX_CODES) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    // The width grows when the next free code no longer fits: available reaching
                    // 512 with mask 511 makes codes 10 bits wide and the mask 1023.
                    if ((available & codeMask) == 0 && available < MAX_CODES) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
            }
            // Pops one byte per pixel, so a long string is spread over several turns of the loop.
            pixels[pi++] = stack[--top];
        }
        return false;
    }
}
