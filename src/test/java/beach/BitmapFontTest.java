package beach;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BitmapFontTest {
    @Test
    public void drawTextClipsEachGlyphOfTheStripAndRestoresTheClip() throws Exception {
        Phone.start(); // the phone that makes images
        // drawText ends with this 100x50 clip, not the 176x220 one that Phone.paint set.
        new BitmapFont(100, 50);

        // The strip goes at pen x minus the glyph's offset: ':' at 14 - 40 = -26, past ten 4 px
        // digits.
        assertEquals(Arrays.asList(
                "clip 10,20,4,5", "image@10,20",   // '0', the first glyph
                                                   // '[' advances 4 without drawing
                "clip 18,20,4,5", "image@14,20",   // '1', the strip shifted left by glyph 0
                                                   // '/' goes 6 px down to the start
                "clip 10,26,4,5", "image@-52,26",  // 'A', glyph 17
                "clip 14,26,2,5", "image@-26,26",  // ':', glyph 10, 2 px wide
                                                   // 'z' and ' ' lie outside the strip
                "clip 16,26,3,5", "image@-28,26",  // '<', glyph 12, 3 px wide
                "clip 0,0,100,50"),
                Phone.paint(g -> BitmapFont.drawText(g, 10, 20, "0[1/A:z <")));
    }
}
