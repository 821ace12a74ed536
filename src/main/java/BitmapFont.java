/*
 * Draws text from one sprite-sheet image. For each character it clips a small area at the pen
 * position, then draws the whole image shifted left and up so only that character's cell lands
 * inside the clip, and then advances the pen. Capitals sit in the sheet's top 8-pixel row, digits
 * in the second, most punctuation in the third and lower-case in the fourth. Capitals and digits
 * use fixed 6-pixel cells, while lower-case use the offset and width tables. measureWidth supplies
 * the total width that drawString needs for centring.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Extra pixels added after each lower-case glyph and between characters in measureWidth;
     * static, so every instance and caller shares one value.
     */
    static int letterSpacing;
 
    /**
     * Start column of each lower-case glyph in the sheet's fourth row, indexed by c - 'a'; glyphs
     * are packed with no gap, so each offset equals the previous offset plus the previous width
     * (g: 25 + 4 = 29).
     */
    static final int	glyphOffsets [] = {0, 5, 10, 15, 20, 25, 29, 34, 38, 39, 42,
					    46, 48, 53, 57, 62, 67, 72, 77, 82, 86, 90, 95, 100, 104, 108};
    
   	/**
   	 * Pixel width of each lower-case glyph in the same order; changing one width means shifting
   	 * every later offset in glyphOffsets.
   	 */
   	static final int	glyphWidths  [] = {5, 5, 5, 5, 5, 4, 5, 4, 1, 3, 4, 2, 5, 4,
					    5, 5, 5, 5, 5, 4, 4, 5, 5, 4, 4, 4};

    // Sets the default spacing between letters.
	static void resetSpacing() {
		letterSpacing = 1;
	}
    
	/**
	 * Lower-case letters use their table width, spaces 3 and anything else 5, plus letterSpacing
	 * between each pair: "hi" with spacing 1 gives 4 + 1 + 1 = 6. An empty string gives
	 * -letterSpacing.
	 */
	private static int measureWidth(String s) {
	    	int width = 0;
			for (int i = 0; i < s.length (); i ++) {
			 char c;
			 if ((c = s.charAt (i) ) >= 'a' && c <= 'z') {
				width += glyphWidths [s.charAt (i) - 97];
			 } else if (c== ' ') {
			      width += 3;
			     } else {
			     		width += 5;
			      }
			  }
			return width + (s.length() - 1) * letterSpacing;
	     }
			
	static void drawString(Graphics GX, String s, int x, int y, int anchor, Image img) {
        // with the TOP|LEFT anchor the text is centred horizontally on x
        if (anchor == (Graphics.TOP | Graphics.LEFT)) {                
            // For "hi" the start moves left by 3 (6 / 2 in integer division).
            x = x - (measureWidth (s) / 2);
        }
		
		for (int i = 0; i < s.length (); i ++) {
		char c; 
			// Digit n starts at sheet column 6n, so '3' draws the sheet at x - 18 and the 5-pixel
			// clip shows columns 18 to 22; the advance is 6 with no letterSpacing.
			if ((c = s.charAt (i)) < ':' && c > '/') {
                GX.setClip (x, y, 5, 8);
    			GX.drawImage (img, x - ((c - '0') * 6), y - 8, 0);
                x += 6;            
            } else if ((c > '@') && (c < '[')) {           
                        GX.setClip (x, y, 5, 8);                        
                        GX.drawImage (img, x - ((c - 'A') * 6), y, 0);                        
                        x += 6;
            } else if ((c > '`') && (c < '{')) {
                         int index = (c - 'a');
                         GX.setClip (x, y, glyphWidths [index], 8);
                         GX.drawImage (img, x - glyphOffsets [index], y - 24, 0);
                         x = x + glyphWidths [index] + letterSpacing;           
            } else {
          // Each punctuation mark has a fixed column in the third row; most advance 6, but '.' and
          // the apostrophe advance only 2.
          switch (c) {
            	case '.':
                     GX.setClip ( x, y, 5, 8);
                     GX.drawImage (img, x, y - 16, 0);
                     x += 2;
                 break;    
                
   
                 case '\'':
                  	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 36, y - 16, 0);
                    x += 2;
                break;
                
                 case ',':
                  	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 6, y - 16, 0);
                    x += 6;
                break;
                
                
                case '(':
                  	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 53, y - 16, 0);
                    x += 6;
                break;
                
                case ')':
                  	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 58, y - 16, 0);
                    x += 6;
                break;
                
                case ':':
                  	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 66, y - 16, 0);
                    x += 6;
                break;  
                
                case ';':
                  	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 72, y - 16, 0);
                    x += 6;
                break;          
                
                // Underscore and hyphen share one glyph.
                case '_':
                case '-':
                  	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 42, y - 16, 0);
                    x += 6;
                break;
                
                
                case '+':
                  	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 102, y - 16, 0);
                    x += 6;
                break;
                
                case '*':
                  	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 90, y - 16, 0);
                    x += 6;
                break;
                
                case '=':
                  	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 114, y - 16, 0);
                    x += 6;
                break;  
                
                case '>':
                  	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 120, y - 16, 0);
                    x += 6;
                break;  
                
                case '/':
                	 GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 78, y - 16, 0);
                    x += 6;
                break;
                
                case '$':
                 	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 132, y - 16, 0);
                    x += 6;
                break;
                
                case '?':
                 	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 12, y - 16, 0);
                    x += 6;
                break;
                
                 case '#':
                 	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 96, y - 16, 0);
                    x += 6;
                break;
                
                
                case '@':
                   GX.setClip (x, y, 5, 8);
                   GX.drawImage (img, x - 24, y - 16, 0);
                   x += 6;
                break;
                
                case '!':
                  	GX.setClip (x, y, 5, 8);
                    GX.drawImage (img, x - 18, y - 16, 0);
                    x += 6;
                break;
                
                case '%': 
                     GX.setClip (x, y, 5, 8);
                     GX.drawImage (img, x - 84, y - 16, 0);
                     x += 6;
                break;
                
                case '&':
                   	 GX.setClip (x, y, 5, 8);                   
                     GX.drawImage (img, x - 138, y - 16, 0);
                     x += 6;
                break;
                
                
                case 'è':
                   	 GX.setClip (x, y, 5, 8);                   
                     GX.drawImage (img, x - 108, y - 16, 0);
                     x += 6;
                break;
                
                case 'ù':
                   	 GX.setClip (x, y, 5, 8);                   
                     GX.drawImage (img, x - 126, y - 16, 0);
                     x += 6;
                break;
                
                case '|':
                  	 GX.setClip (x, y, 5, 8);
                     GX.drawImage (img, x - 144, y - 16, 0);
                     x += 6;
                break;
                
                // Braces use a wider 8 by 4 clip at column 149 and differ only in vertical shift:
                // '}' shows sheet rows 14 to 17, '{' rows 19 to 22.
                case '{':
                case '}':
                  	 GX.setClip (x, y, 8, 4);
                     GX.drawImage (img, x - 149, y - ((c == '}') ? 14 : 19), 0);
                     x += 6;
                break;
                
                // Space and any unlisted character draw nothing and advance 3, the same width
                // measureWidth gives a space.
                default:
                  	x = x + 3;
                    break;
				}
			 
	    	}
		}
		// Sets a 176 by 208 clip from the origin, so later drawing on this Graphics is not
		// confined to the last glyph's cell.
		GX.setClip (0, 0, 176 , 208);      
	}
}
