/*
 * Lays out and draws an encoded byte string into an offscreen Image, wrapping lines from right to
 * left by default. Bytes from -20 upward pick glyph images loaded from bundled resources. Bytes
 * below -20 are ASCII characters stored negated and drawn with a system font; 0xe0 doubles as
 * space and word separator, 0xe1 and 0xe2 end a line, 0xe3 ends a paragraph and 0xe4 embeds a
 * picture. loadGlyphs must run, and width and height must be set, before layoutText or
 * setHighlights call renderText. The result is left in buffer, which grows as rows are added
 * unless hasIndent holds the text to the given height and ends it with an ellipsis. cursorX, lineY
 * and graphics are shared by renderText, newLine and drawPicture during one render.
 */
package Pribeza;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TextRenderer
{

    /**
     * Holds 104 glyph images; index 103 is the overlay drawn on top of glyph bytes above 82.
     */
    Image[] glyphImages;
    Image buffer;
    Font font;
    StringBuffer textBuffer;
    String ellipsis;
    Graphics graphics;
    int backgroundColor;
    int highlightColor;
    short width;
    short height;
    short maxX;
    short lineY;
    /**
     * Gives the valid byte count in pngData, which may be longer than the last image read.
     */
    short imageLength;
    byte rowHeight;
    byte marginLeft;
    byte marginTop;
    byte status;
    byte spaceWidth;
    byte minLineHeight;
    byte baselineOffset;
    byte topPadding;
    boolean rightToLeft;
    /**
     * Indents the text by 12 pixels and stops it at the fixed height instead of growing the image.
     */
    boolean hasIndent;
    /**
     * Set when hasIndent stopped the text for lack of height; an ellipsis is then drawn.
     */
    boolean overflowed;
    /**
     * Loaded first as the byte size of each glyph's image data, then replaced with each image's
     * pixel width.
     */
    byte[] glyphWidths;
    /**
     * Holds the pixel widths of characters 32 to 126, indexed by code minus 32.
     */
    byte[] asciiWidths;
    byte[] pngData;
    short maxLength;
    short cursorX;
    short lineStart;
    byte gap;
    byte highlightMode;
    Image[] extraImages;
    /**
     * Holds pairs of inclusive start and end input positions, read only when highlightMode is 2.
     */
    short[] highlightRanges;

    public TextRenderer()
    { backgroundColor = 16777215; highlightColor = 16777045; spaceWidth = 3; minLineHeight = 20; status = 0; rightToLeft = true; overflowed = false;
	highlightRanges = null; ellipsis = "..."; status = 0; hasIndent = false; maxLength = 200; marginLeft = 0; marginTop = 0;
	byte[] sizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
	byte bestDiff = (byte) 127; byte fontIndex = 0;
	// Chooses the font size whose height is closest to 15 pixels.
	for(byte i = 0; i < 3; i++)
	    {
		byte height = (byte) Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, sizes[i]).getHeight();
		if(bestDiff > Math.abs(height-15 ) ) { bestDiff = (byte) Math.abs(height-15 ); fontIndex = i; }
	    }
	font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, sizes[fontIndex]);
	textBuffer = new StringBuffer(20);

	// Rows are at least 20 pixels high.
	this.rowHeight = this.minLineHeight = (byte) Math.max(font.getHeight(), minLineHeight);
	this.topPadding = 0;
	// E.g. a baseline of 12 gives 13 - 12 + 2 = 3 as the y offset for strings.
	baselineOffset = (byte) ( (topPadding+ 9+ 4) - font.getBaselinePosition() + 2); 
	extraImages = new Image[2];
    }

    final int loadGlyphs() {
       	glyphImages = new Image[104];

	glyphWidths = new byte [104];
	byte[] PNG_HEADER ={(byte) 0x89,(byte) 0x50,(byte) 0x4E,(byte) 0x47,(byte) 0x0D,(byte) 0x0A,(byte) 0x1A,(byte) 0x0A, 0,0,0,0x0d, 0x49,0x48,0x44,0x52, 0, 0, 0 };
	byte[] PNG_IEND_CHUNK = {0, 0, 0, 0, 0x49, 0x45, 0x4e, 0x44, (byte)0xae, (byte)0x42, (byte)0x60, (byte)0x82 };
	int totalGlyphWidths = 0;

	try
	    {
		// e.chs holds the glyph image bodies back to back, and b.png supplies one length per glyph
		// after its first 117 bytes.
		DataInputStream is = new DataInputStream(getClass().getResourceAsStream("e.chs"));;
		DataInputStream iw;
		(iw = new DataInputStream(getClass().getResourceAsStream("b.png")) ).skipBytes(117);
		iw.readFully(glyphWidths);
		
		byte[] locBuffer = new byte[200];
		for(byte z=0;z<104;z++) {
		    // Lengths are read unsigned, so byte -56 means 200.
		    is.readFully(locBuffer, 19, glyphWidths[z] < 0 ? glyphWidths[z] + 256 : glyphWidths[z]);
		    // Each body is wrapped between the fixed 19-byte header and the 12-byte end chunk,
		    // hence length plus 31 bytes per image.
		    System.arraycopy(PNG_HEADER, 0, locBuffer, 0, 19);
		    System.arraycopy(PNG_IEND_CHUNK, 0, locBuffer, (glyphWidths[z] < 0 ? glyphWidths[z] + 256 : glyphWidths[z]) + 19, 12);
		    glyphImages[z] = Image.createImage(locBuffer, 0, (glyphWidths[z] < 0 ? glyphWidths[z] + 256 : glyphWidths[z]) + 31);
		    // The length entry is overwritten with the decoded image's width, which renderText
		    // uses for advances.
		    totalGlyphWidths += (int) (glyphWidths[z] = (byte) glyphImages[z].getWidth());
		}
		is.close(); iw.close();
	    }
	catch(Exception e)
	    { status = 1; return 10; }

       	asciiWidths = new byte[127 - 32];
	for(byte z=32;z<127;z++) {
	    totalGlyphWidths += (asciiWidths[z-32]= (byte) font.charWidth((char) z));
	}
	// The summed glyph and ASCII widths are divided by 180; e.g. a total of 1800 returns 10.
	totalGlyphWidths /= 180;
	status = 0;
	byte k = 1;
	// 1.png and 2.png are kept in extraImages for picture ids 1 and 2.
	for(;k<3;k++) {
	    loadPng(k);
	    extraImages[k-1] = Image.createImage(pngData, 0, imageLength);
	}
	return totalGlyphWidths;
    }
  
    /**
     * Renders from just after the first separator (0xe0, 0xe1 or 0xe3) within maxLength bytes, and
     * extends the end to the next separator so no word is cut; a space at 4 starts rendering at 5.
     */
    final void layoutText(byte[] input, short maxLen) {
	status = (byte) 0; short x = 0, inputLength = maxLen;
	// The clamp applies to the start search only; inputLength keeps the caller's bound so the end
	// can extend up to it. E.g. maxLen 300 scans bytes 0 to 199 for the first separator, then
	// moves the end from 200 to the next separator before 300.
	if(maxLen>maxLength) maxLen = maxLength;
	for(;x<maxLen && (input[x] != (byte) 0xe0 && input[x]!= (byte) 0xe1 && input[x] != (byte) 0xe3);x++);
	    
	    short y = (short)(x+1);
	    while(maxLen<inputLength && (input[maxLen] != (byte) 0xe0 && input[maxLen]!= (byte) 0xe1 && input[maxLen] != (byte) 0xe3)) { maxLen++; }
	    
	    int L = (int) (maxLen - y);
	    lineStart =(short) y; 
	    renderText(input, y, (short)L);
    }

    final void renderText(byte[] input, short pos, short maxLen)
    {
	try
	    {
	status = (byte) 0;
	buffer = null; lineY = (short) this.marginTop;
	short N;
	// Each call starts from a fresh blank image of width by height.
	buffer = null; buffer = Image.createImage((int)this.width, (int)this.height);
	graphics = buffer.getGraphics();
	// A null input leaves a blank image.
	if(input == null) return;

		overflowed = false;
	graphics.setFont(font);
	graphics.setColor(this.backgroundColor);
	graphics.fillRect(0, 0, this.width, this.height);
		
	// Drawing is shifted by the left margin plus the 12-pixel indent, so x values below run from 0
	// to maxX.
	graphics.translate((int)( this.marginLeft + (hasIndent ? 12 : 0) ), (int)marginTop);
	// width and height are one less during drawing and are restored at the end and in the catch;
	// both paths must keep this pair balanced.
	this.width--; this.height--;
	// E.g. width 175 after the decrement, marginLeft 2 and an indent give 175 - (4 + 12) = 159.
	maxX = (short) (this.width - ( 2 * this.marginLeft + (hasIndent ? 12 : 0) ) );
	graphics.setColor(0);
	textBuffer.delete(0, textBuffer.length() );
	// cursorX is the room left on the line, counting down from maxX. With rightToLeft set it is
	// also the draw x, so glyphs are placed from the right edge; otherwise the x is mirrored as
	// maxX - cursorX.
	cursorX = (short) (this.maxX);
	N= 0;
	byte overlayWidth = glyphWidths[103];
	byte c;
	int overlaid; short L;
	String s1; short MM, ind=0;
	// maxLen becomes an absolute end position in input.
	maxLen += pos;
	while(pos<maxLen) {
	    // Glyph bytes map -20 to image 0 and 82 to image 102, while bytes 83 and up reuse images
	    // from 58 on with the overlay drawn over them. Only bytes above -12 advance the cursor;
	    // -20 to -12 are drawn at the current spot.
	    if( (c = input[pos]) >= -20 )
		{
		    overlaid = c > 82 ? 1 : 0;
		    L = (short) (overlaid != 0 ? ( this.glyphWidths[c-25] ) : ( this.glyphWidths[c+20] ) );
		    // Only advancing glyphs force a wrap, so a word wider than the line breaks here
		    // mid-word.
		    if(this.cursorX - L < 0 && c > -12) {
			// In fixed-height mode, rendering stops when another row would not fit; setting pos to
			// maxLen ends the loop.
			if(hasIndent && (this.lineY + 2 * this.rowHeight) > this.height) { pos = maxLen; overflowed = true; continue; } 
			cursorX = this.maxX; newLine();
		    }
		    // gap is the glyph's vertical drop: 4 for advancing glyphs; 2 for -17 to -12 other
		    // than -13, unless the byte comes first in input or follows -19; 1 otherwise.
		    this.gap = (byte) (c > -12 ? 4 : ( c >-18  && pos != 0 && !(input[pos-1] == -19) && c != -13 ? 2 : 1 ) );
		    // Ranges are consumed in order: ind moves to the next pair once a pair's end position
		    // is drawn, so pairs must be ascending.
		    if(highlightMode == 2 && ind < highlightRanges.length-1)
			if(pos>=highlightRanges[ind] && pos <= highlightRanges[ind+1]) 
			    {
				graphics.setColor(highlightColor);
				graphics.fillRect( (int) (this.cursorX-(input[pos] > -12 ? L : 0) ), (int) (this.lineY + this.topPadding), 
						   (int) ( input[pos]> -12 ? L : 0 ), (int) (this.rowHeight-2) );
				graphics.setColor(0);
				if(highlightRanges[ind+1]==pos) 
				    ind+=2;
			    }
		    if(overlaid != 0)
			this.graphics.drawImage(this.glyphImages[103], (int) (this.cursorX - overlayWidth), (int) (this.lineY + this.topPadding + this.gap), 20);

		    // In right-to-left mode the cursor moves before drawing, so the glyph ends at the old
		    // cursor; -20 is shifted 2 pixels left for this one draw.
		    if(this.rightToLeft && c > -12) this.cursorX -= L; else if(c == -20) this.cursorX -=2;
		    graphics.drawImage( (overlaid != 0 ? this.glyphImages[c-25] : this.glyphImages[c+20] ), 
					(int) (this.rightToLeft ? (int)this.cursorX : this.maxX - this.cursorX), 
					(int) (this.lineY + this.topPadding + this.gap), 20);
		    if(c==-20) this.cursorX +=2;
		    if(!this.rightToLeft && c > -12) this.cursorX -= L;
		}
	    else
		{
	    switch(c)
		{
		case (byte) 0xe0: //space> end of word
		    // A space costs spaceWidth and wraps the line if it leaves no room.
		    this.cursorX -= this.spaceWidth;
		    if(this.cursorX < 0) { 
			if(hasIndent && (this.lineY + 2 * this.rowHeight) > this.height) { pos = maxLen; overflowed = true; continue; } 
			this.cursorX = this.maxX; newLine(); 
		    } 
		    else { if(highlightMode == 2 && ind < highlightRanges.length-1 )
			    if(pos>=highlightRanges[ind] && pos <= highlightRanges[ind+1]) 
				{
				    graphics.setColor(highlightColor);
				    graphics.fillRect( (int) (this.cursorX), (int) (this.lineY + this.topPadding), 
						       (int) ( this.spaceWidth ), (int) (this.rowHeight-2) );
				    graphics.setColor(0);
				    if(highlightRanges[ind+1]==pos) { ind+=2; }
				}
		    }
		    if( (pos + 1) >= maxLen) { pos++; continue; }
		    // Looks ahead over the next glyph run and wraps before it when its advancing width
		    // does not fit, unless the run is wider than a whole line.
		    N = 0;
		    MM = (short) (pos + 1);
		    if (input[MM] >= -20) {
			while(MM<maxLen && input[MM] >= -20) {
			    if(input[MM]>=-11) N += ((input[MM] < 83) ? this.glyphWidths[input[MM]+20] : ( this.glyphWidths[input[MM]-25] ) );
			    MM++;
			}
			if(this.cursorX - N < 0 && (N<this.maxX) ) { if(hasIndent && (this.lineY + 2 * this.rowHeight) > this.height) { pos = maxLen; overflowed = true; continue; } cursorX = maxX; newLine(); }
		    }
		    pos++; continue;
		// A line end does not start a new row here; it only runs the word-fit look-ahead below.
		case (byte) 0xe1: case -30: //end of line
		    break;
		case -29: //end of paragraph
		    if(hasIndent && (this.lineY + 2 * this.rowHeight) > this.height) { pos = maxLen; overflowed = true; continue; } 
		    this.cursorX =  this.maxX;
		    this.newLine();
		    break;
		case (byte) 0xe4: //special: picture/other
		    short fI = (short) ++pos;
		    short lengthL = (short) 1;
		    // For picture id 4, the bytes up to the closing -28 are counted; e.g. picX at 10, id
		    // at 11 and -28 at 16 give length 4.
		    if(input[fI+1] == 4) { //other
			short scan = fI;
			while(input[scan] != -28) scan++;
			lengthL = (short) (scan - fI - 2);
		    }
		    // pos now points at the id; the counted bytes after it are rendered as ordinary input
		    // on the next iterations.
		    drawPicture( input[fI], input[++pos], lengthL);
		    // Id 5 ends the row after the picture.
		    if(input[pos] == 5) //pos was already incremented
			{ 
			    if(hasIndent && (this.lineY + 2 * this.rowHeight) > this.height) { pos = maxLen; overflowed = true; continue; } 
			    this.cursorX = (short) (this.maxX);
			    this.newLine();
			}
		    break;
		default:
		    // ASCII bytes are stored negated, so -65 is 'A'.
		    textBuffer.append( (char) (input[pos]* (-1) ) );
		    MM=0;
		    L = N = (short) this.asciiWidths[input[pos]* (-1) -32];
		    // The run continues over ASCII bytes, including 0xe0 as a space, and stops at line,
		    // paragraph and picture codes. MM is the buffer length just after the last space that
		    // still fits, and N is the width up to it.
		    while((pos+1<maxLen && input[pos+1] < -20) && !(input[pos+1] == -29 || input[pos+1] == -31 || input[pos+1] == -30 || input[pos+1] == -28) 
			  ) { 
			L += this.asciiWidths[input[pos+1]* (-1) -32];
			textBuffer.append( (char) (input[pos+1]* (-1) ) );
			if(this.cursorX - L > 0)
			    {
				if(input[pos+1] == -32) { MM = (short) textBuffer.length(); N = L; }
			    }
			else
			    {
				// With a break point, the text up to it is drawn and the rest stays buffered for
				// the next row.
				if(MM != 0)
				    {
					s1 = textBuffer.toString();
					if(this.rightToLeft) this.cursorX -= N;
					this.graphics.drawSubstring( s1, 0, MM, (int) (this.rightToLeft ? (int)this.cursorX : this.maxX - this.cursorX), (int) (this.lineY + this.baselineOffset), 20);
					if(!(this.rightToLeft) ) this.cursorX -= N;
					this.textBuffer.delete(0, MM);
					MM = 0;
					L -=N; N = 0;
					if(hasIndent && (this.lineY + 2 * this.rowHeight) > this.height) { pos = maxLen; overflowed = true; continue; } 
					this.cursorX = (short) (this.maxX);
					this.newLine();
				    }
				else
				    if(this.cursorX < this.maxX) {
					if(hasIndent && (this.lineY + 2 * this.rowHeight) > this.height) { pos = maxLen; overflowed = true; continue; } 
					this.cursorX = (short) (this.maxX);
					this.newLine();
				    }
				    else
					{
					// A run too long even for an empty row is drawn, except its last character, at
					// x 0 and then continues on a new row.
					s1 = textBuffer.toString();
					this.graphics.drawSubstring( s1, 0, s1.length()-1, 0, (int) (this.lineY + this.baselineOffset), 20);
					this.textBuffer.delete(0, s1.length()-1); MM = N = 0;
					L = (short) this.asciiWidths[input[pos+1]* (-1) -32];
					if(hasIndent && (this.lineY + 2 * this.rowHeight) > this.height) { pos = maxLen; overflowed = true; continue; } 
					this.cursorX = (short) (this.maxX);
					this.newLine();
					}
				
			    }
			pos++;
		    }
		    s1 = textBuffer.toString();
		    this.textBuffer.delete(0, textBuffer.length());
		    // The remaining piece is measured with the font itself rather than with the summed
		    // table widths.
		    L = (short) font.stringWidth(s1);
		    if(this.cursorX - L < 0) {
			if(hasIndent && (this.lineY + 2 * this.rowHeight) > this.height) { pos = maxLen; overflowed = true; continue; } 
			this.cursorX = (short) this.maxX;
			newLine();
		    }
		    if(this.rightToLeft) this.cursorX -= L;
		    this.graphics.drawString(s1, (int) (rightToLeft ? (int)this.cursorX : this.maxX - this.cursorX), (int) (this.lineY+this.baselineOffset), 20);
		    if(!this.rightToLeft) this.cursorX -= L;
		    pos++; continue;
		}
		    N = 0;
		    MM = (short) (pos + 1);
		    if(MM < maxLen && input[MM] >= -20) {
			while(MM<maxLen && input[MM] >= -20) {
			    if(input[MM]>=-11) N += ((input[MM]< 83) ? this.glyphWidths[input[MM]+20] : ( this.glyphWidths[input[MM]-25] ) );
			    MM++; 
			}
			if(this.cursorX - N < 0 && (N<this.maxX) ) { if(hasIndent && (this.lineY + 2 * this.rowHeight) > this.height) { pos = maxLen; overflowed = true; continue; } cursorX = maxX; newLine(); }
		    }
		}
	    pos++;
	}
	// The ellipsis goes just past the last drawn text, on the last row.
	if(overflowed) {
	    this.graphics.drawString(ellipsis, (int) (rightToLeft ? (int)this.cursorX-this.font.stringWidth(ellipsis) : this.maxX - this.cursorX), (int) (this.lineY+this.baselineOffset), 20);
	}
	// buffer keeps the image, and height now reflects any growth.
	graphics = null; this.width++; this.height++;

	}catch(Exception e) { e.printStackTrace(); graphics = null; this.width++; this.height++; return; }

    }

    /**
     * picX places the image: 0 and 4 inline, 1 centred, 2 at the right and 3 at x 0 on the next
     * row. Ids 1 and 2 use preloaded images, and higher ids load the numbered PNG resource.
     */
    private void drawPicture(byte picX, byte PNGId, int LEN) {
	// Placement 3 first lifts lineY by one row, so the image lands at the current row's y rather
	// than one row down.
	if(picX==3) this.lineY = (short) (this.lineY - this.minLineHeight);
	    int Y;
	    Image IM;
	    if(PNGId>2) {
	    loadPng(PNGId); if(pngData == null) { return; }
	    if( (IM= (Image) Image.createImage(pngData, 0, imageLength)) == null) return;
	    } else IM = extraImages[PNGId-1];
	    if(IM==null) return;
	    int X = (int) (this.cursorX);
	    int PngWidth = IM.getWidth();
	    Y = (int) (this.lineY);
	    switch(picX) {
	    case 0:
	    case 4:
		//if block larger than line, go below
		if(X > IM.getWidth() + (PNGId ==4 ? LEN*9+extraImages[1].getWidth() : 0) ) { X -= IM.getWidth();  } 
		else { X = this.maxX-IM.getWidth(); Y = (int) (this.lineY + this.minLineHeight); }
		// Images shorter than a row are shifted to sit around the text baseline.
		if(IM.getHeight() < this.minLineHeight) Y += (int)(this.baselineOffset + font.getBaselinePosition() - 9- ( (IM.getHeight() -9) /2) );
		break;
	    case 1: X = (int) ( (this.maxX - IM.getWidth() ) / 2); Y = (int) (this.lineY + this.minLineHeight); break;
	    case 2: X = (int) (this.maxX-IM.getWidth() ) ; Y = (int) (this.lineY + this.minLineHeight); break;
	    case 3: X = 0; Y = (int) (this.lineY + this.minLineHeight); break;
	    }
	    // Grows the canvas as newLine does when the picture reaches past the bottom.
	    if(Y + IM.getHeight() > this.height) {
		this.height = (short) (Y + IM.getHeight() );
		Image I = Image.createImage( (this.width+1), (this.height+1) );
		graphics = I.getGraphics();
		graphics.setColor(this.backgroundColor);
		graphics.fillRect(0, 0, this.width+1, this.height+1);
		    this.graphics.drawImage( this.buffer, 0, 0, 20);
		    buffer = null; this.buffer = I;
		graphics.translate((int)marginLeft, (int)marginTop);
	    }
	    graphics.drawImage(IM, (int)X, (int)Y, 20);
	    graphics.setColor(0); graphics.setFont(this.font);
	    // Placements 1 and 4 continue below the image, while 2, 3 and a wrapped inline picture
	    // move down one row.
	    if(picX > 0 && picX != 2 && picX != 3) { this.lineY = (short) (Y + IM.getHeight()); }
	    else if(picX == 3 || picX == 2 || cursorX <= IM.getWidth() + (PNGId ==4 ? LEN*9+extraImages[1].getWidth() : 0) ) { this.lineY += this.minLineHeight; }
	    this.cursorX = (short) X;
	    // E.g. maxX 160, a 20-pixel image and LEN 4 set cursorX to 60 + 20 + 14 = 94.
	    if(picX == 2) { this.cursorX = (short) ( (this.maxX - 2 * PngWidth) / 2 ); this.cursorX += PngWidth; 
	    this.cursorX += (7 * LEN)/ 2; }
    }

    private void newLine() {
	this.lineY += this.rowHeight;
	// When the next row would not fit, the canvas is copied into a taller image; height stays one
	// below the image size to match the decrement in renderText.
	if((this.lineY + this.rowHeight) > this.height) {
	    this.height = (short) (lineY + this.rowHeight);
	    Image I = Image.createImage( (this.width+1), (this.height+1) );
	    graphics = I.getGraphics();
	    graphics.setColor(this.backgroundColor);
	    graphics.fillRect(0, 0, this.width+1, this.height+1);
	    this.graphics.drawImage(this.buffer, 0, 0, 20);
	    buffer = null; this.buffer = I;
	    graphics.translate((int)this.marginLeft, (int)this.marginTop);
	    graphics.setColor(0); graphics.setFont(this.font);
	}

    }

    private void loadPng(byte id)
    {
	InputStream stream;
	if( (stream = getClass().getResourceAsStream( (new StringBuffer() ).append(id).append(".png").toString() ) ) == null) return;
	try
	    {
		// available() is taken as the whole resource length.
		int imageLengthL = stream.available();
		// pngData is reused when it is large enough, so imageLength, not pngData.length, bounds
		// the image.
		if(pngData == null || pngData.length < imageLengthL) { pngData = null; pngData = new byte[imageLengthL]; }
		new DataInputStream(stream).readFully(pngData, 0, imageLengthL);
		stream.close();
		imageLength =(short) imageLengthL;
	    }
	catch(IOException e) { pngData = null; return; }
    }

    final void setHighlights(byte[] input, short offset, int[] coords, short len)
    {
	       
	// Each coordinate becomes an inclusive pair; e.g. coord 40 and len 5 give 40 to 44. The array
	// is reused when the count matches, and ranges are drawn only when highlightMode is 2, which
	// this method does not set.
	if(highlightRanges == null || highlightRanges.length != coords.length * 2) { highlightRanges = null; highlightRanges = new short[coords.length*2]; }
	int N = (int) (len-1); short MM;
	    MM = 0;
	    for(int oo = 0; oo < coords.length; oo++)
		{
		    highlightRanges[MM++] = (short) coords[oo];
		    highlightRanges[MM++] = (short) ( coords[oo] + N);
		}
	    this.layoutText(input, offset);
    }

}
