/*
 * Draws text from one strip image of glyphs, where each character's code minus '0' picks its
 * glyph. The static block works out where each glyph starts in the strip, and drawText clips to
 * one glyph's cell and shifts the strip so that glyph lands at the pen. The clip restored
 * afterwards is the size last passed to the constructor.
 */
package beach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    private static final int GLYPH_COUNT = 44;

    private static final int[] glyphWidths = {
        4,4,4,4,4,4,4,4,4,4,2,2,3,6,3,4,2,4,4,4,4,4,4,4,4,
        2,4,4,4,6,5,4,4,5,4,4,4,4,4,6,4,4,4,4,
    };

    private static int[] glyphOffsets = new int[GLYPH_COUNT];

    static
    {
        int offset = 0;
        for( int i=0; i<GLYPH_COUNT; ++i )
        {
            glyphOffsets[i] = offset;
            // Offsets go negative so the strip is drawn shifted left; for example, glyph 2 gets
            // 0-4-4 = -8.
            offset -= glyphWidths[i];
        }
    }

    private static final Image
        fontImage = loadImage("/Font.png");

    private static int clipWidth, clipHeight;

    public BitmapFont(int w, int h)
    {
        clipWidth = w;
        clipHeight = h;
    }

    private static
    Image loadImage( String fileName )
    {
        Image img = null;
        try {
            img = Image.createImage( fileName );
        }
        catch( Exception e )   {
            System.out.println("[FONT] Error loading image: " + fileName );
            System.out.println(e);
        }
        return img;
    }

    public static void drawText(Graphics g, int x, int y, String text)
    {
        if ( text == null || text.equals("") )
            return;

        int glyphHeight = 5;

        int sx = x;
        int sy = y;

        int n = text.length();
        for(int k=0; k < n; k++) {
            // '/' maps to -1; characters mapping outside 0..43 draw nothing and don't move the
            // pen.
            int i = text.charAt(k) - '0';

            if( i>=0 && i< GLYPH_COUNT )
            {
                int c = glyphOffsets[i];
                int w = glyphWidths[i];

                // Glyph 43 only moves the pen by its width, leaving a gap.
                if( i != 43 )
                {
                    g.setClip( sx, sy, w, glyphHeight );
                    g.drawImage( fontImage, sx + c, sy, Graphics.TOP|Graphics.LEFT );
                }
                sx += w;
            }
            // '/' starts a new line
            if ( i==-1)
            {
                sy += glyphHeight+1;
                sx = x;
            }
        }
        g.setClip(0,0,clipWidth,clipHeight);
    }
}
