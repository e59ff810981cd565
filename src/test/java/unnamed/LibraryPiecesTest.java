/*
 * Tests three library pieces on their own. BaseXmlNode parses a namespaced document from a
 * KXmlParser and writes it back through a KXmlSerializer. GifDecoder reads a tiny GIF assembled in
 * the test, and GifDecoderView plays such a GIF. The helpers build the GIF together: bytes writes
 * raw values, lzw packs variable-width codes into an array, and data wraps that array as one
 * length-prefixed sub-block with its terminator. The view test alternates sleeping with idling the
 * main looper, because it sees a frame change only after an idle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnolio.easyconnect.utility.GifDecoderView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** Library pieces: XML element round trip, the GIF decoder and the view that plays it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void xmlWithNamespacesAndAttributesRoundTrips() throws Exception {
        String xml = "<r:root id=\"1\" xmlns:r=\"urn:r\" xmlns:x=\"urn:x\">"
                + "<x:item x:name=\"a\" v=\"2\">text &amp; more</x:item><empty /><r:pair></r:pair></r:root>";
        KXmlParser parser = new KXmlParser();
        // Namespace processing must be on, or the parser reports prefixed names with empty
        // namespaces and the namespace checks below could not pass.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        BaseXmlNode doc = new BaseXmlNode();
        doc.parse(parser);

        // getNamespacePrefix(1) is expected to give the second declaration on the root, so
        // declarations keep document order.
        BaseXmlElement root = (BaseXmlElement) doc.getChild(0);
        assertEquals("urn:r", root.getNamespace());
        assertEquals("x", root.getNamespacePrefix(1));
        BaseXmlElement item = (BaseXmlElement) root.getChild(0);
        assertEquals("urn:x", item.getAttributeNamespace(0));
        assertEquals("2", item.getAttributeValue(1));

        // Writing the tree back unchanged must reproduce the input string character for character.
        assertEquals(xml, write(doc));
        item.addAttribute(null, "v", "3"); // upsert
        item.addAttribute("urn:x", "name", null); // removal
        // After the removal, v keeps its place with the new value, so the expected text swaps the
        // two attributes for one.
        assertEquals(xml.replace(" x:name=\"a\" v=\"2\"", " v=\"3\""), write(doc));
    }

    private static String write(BaseXmlNode doc) throws Exception {
        StringWriter out = new StringWriter();
        KXmlSerializer serializer = new KXmlSerializer();
        serializer.setOutput(out);
        // flush pushes anything the serializer still holds into the StringWriter before it is
        // read.
        doc.serialize(serializer);
        serializer.flush();
        return out.toString();
    }

    @Test
    public void twoFrameGifDecodesWithDelaysTransparencyAndLoopCount() {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        bytes(gif, 'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, 0x81, 0, 0); // 2x2, global table of 4
        bytes(gif, 0xFF, 0, 0, 0, 0xFF, 0, 0, 0, 0xFF, 0xFF, 0xFF, 0xFF); // red green blue white
        bytes(gif, 0x21, 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0); // loop forever
        bytes(gif, 0x21, 0xF9, 4, 0, 10, 0, 0, 0); // 100 ms
        bytes(gif, 0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2); // 2x2 at 0,0; LZW code size 2
        // clear, 0, 1, 2 in 3 bits; 3 and end-of-information in 4 bits
        data(gif, lzw(4, 3, 0, 3, 1, 3, 2, 3, 3, 4, 5, 4));
        bytes(gif, 0x21, 0xF9, 4, 1, 25, 0, 0, 0); // 250 ms, index 0 transparent
        bytes(gif, 0x2C, 0, 0, 1, 0, 2, 0, 1, 0, 0, 2); // 2x1 at 0,1
        data(gif, lzw(4, 3, 1, 3, 0, 3, 5, 3)); // green, transparent
        bytes(gif, 0x3B);

        GifDecoder decoder = new GifDecoder();
        // read reports through a status code, which is checked before any frame is used.
        assertEquals(GifDecoder.STATUS_OK, decoder.read(new ByteArrayInputStream(gif.toByteArray())));
        assertEquals(2, decoder.getFrameCount());
        assertEquals(0, decoder.getLoopCount());
        // GIF delays are stored in hundredths of a second and reported here in milliseconds: 10
        // becomes 100, and 25 becomes 250.
        assertEquals(100, decoder.getDelay(0));
        assertEquals(250, decoder.getDelay(1));
        Bitmap first = decoder.getFrame(0);
        assertEquals(0xFFFF0000, first.getPixel(0, 0));
        assertEquals(0xFF00FF00, first.getPixel(1, 0));
        assertEquals(0xFF0000FF, first.getPixel(0, 1));
        assertEquals(0xFFFFFFFF, first.getPixel(1, 1));
        Bitmap second = decoder.getFrame(1);
        // Frame 1 covers only the lower row, so the expected pixels show it is drawn over a copy
        // of frame 0 rather than over a blank canvas.
        assertEquals(0xFFFF0000, second.getPixel(0, 0)); // kept from frame 0
        assertEquals(0xFF00FF00, second.getPixel(0, 1));
        assertEquals(0xFFFFFFFF, second.getPixel(1, 1)); // transparent pixel shows frame 0
    }

    @Test
    public void gifViewShowsEachFrameForItsOwnDelay() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        bytes(gif, 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0xFF, 0, 0, 0, 0, 0xFF); // 1x1: red, blue
        bytes(gif, 0x21, 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0); // loop forever
        for (int colour = 0; colour < 2; colour++) {
            bytes(gif, 0x21, 0xF9, 4, 0, 50, 0, 0, 0); // 500 ms
            bytes(gif, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2);
            data(gif, lzw(4, 3, colour, 3, 5, 3));
        }
        bytes(gif, 0x3B);
        // The view is built straight from the stream and is never attached to a window before
        // these checks, yet it is expected to show red and then blue.
        GifDecoderView view = new GifDecoderView(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(gif.toByteArray()));
        assertEquals(0xFFFF0000, nextColour(view, 0));
        // Passing the colour last seen makes nextColour wait for frame 1, which follows a 500 ms
        // delay that fits within its 2 s limit.
        assertEquals(0xFF0000FF, nextColour(view, 0xFFFF0000));

        // a view taken off its window stops playing once the pass under way ends
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        ((ViewGroup) view.getParent()).removeView(view);
        // Sleeping longer than two frame delays lets any pass already running reach its end before
        // the looper is idled.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        // With the drawable cleared, nextColour returns 0 only if no frame is drawn for the full 2
        // s.
        view.setImageDrawable(null);
        assertEquals(0, nextColour(view, 0));
    }

    /** Runs the main thread until the view shows another colour than shown, or 2 s pass. */
    private static int nextColour(ImageView view, int shown) throws InterruptedException {
        for (int i = 0; i < 200; i++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Pixels are compared, not drawable objects, so a new drawable holding the same colour
            // does not count as a change.
            if (view.getDrawable() != null && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) != shown) {
                return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
            }
        }
        // On timeout the colour passed in comes back, so an assertion that expected a change fails
        // on the value.
        return shown;
    }

    private static void bytes(ByteArrayOutputStream out, int... values) {
        for (int v : values) {
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a value such as 0xFF
            // goes in as one byte.
            out.write(v);
        }
    }

    /** One data sub-block and the terminator. */
    private static void data(ByteArrayOutputStream out, byte[] block) {
        // The length takes one byte, so a block can hold at most 255 bytes; the code streams built
        // here are a few bytes long.
        out.write(block.length);
        out.write(block, 0, block.length);
        out.write(0);
    }

    /** Packs (code, width) pairs least significant bit first. */
    private static byte[] lzw(int... codesAndWidths) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc = 0;
        int bits = 0;
        for (int i = 0; i < codesAndWidths.length; i += 2) {
            // Each code is shifted above the bits still waiting, so codes run across byte
            // boundaries. For example, codes 4 and 1 at 3 bits give 4 | 1<<3 = 12 with 6 bits
            // held. A third 3-bit code, 3, adds 3<<6 = 192, making 204 with 9 bits, so 204 is
            // written and 1 bit carries over.
            acc |= codesAndWidths[i] << bits;
            bits += codesAndWidths[i + 1];
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Leftover bits go out as a final partial byte whose upper bits are zero.
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }
}
