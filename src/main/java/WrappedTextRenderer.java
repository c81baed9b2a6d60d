/*
 * Draws a scrolling window of pre-wrapped text, where each Integer in breaks is the end index in s
 * of one line, and reports which edge the window touches. Line n spans from break n-1 (or 0) to
 * break n, drawn lineHeight pixels apart below y.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class WrappedTextRenderer {
    // Returns 1 when all lines fit, 8 when the last line is shown, 2 when at the top, 0 otherwise
    public static final byte drawWrappedText(Graphics graphics, Vector breaks, String s, int width, int height, int top, int pageHeight, byte lineHeight, int x, int y, int firstLine, int visibleLines) {
        int startLine = firstLine;
        int lineOffset = firstLine;
        int endLine = visibleLines + firstLine;
        int status = 0;
        if(breaks.size() <= visibleLines) {
            status = 1;
            endLine = breaks.size();
            startLine = 0;
            lineOffset = 0;
        }
        else if(endLine < breaks.size()) {
            // A window ending before the last line is clamped to the top only when firstLine is
            // zero or negative.
            if(startLine <= 0) {
                status = 2;
                startLine = 0;
                lineOffset = 0;
                endLine = visibleLines;
            }
        }
        else {
            status = 8;
            endLine = breaks.size();
        }
        for(int line = startLine; line < endLine; ++line) {
            if(line == 0) {
                // Anchor 20 is TOP|LEFT, and subtracting lineOffset puts the first drawn line at
                // y.
                graphics.drawString(s.substring(0, ((Integer)breaks.elementAt(line)).intValue()), x, y + (line - lineOffset) * lineHeight, 20);
            }
            else {
                graphics.drawString(s.substring(((Integer)breaks.elementAt(line - 1)).intValue(), ((Integer)breaks.elementAt(line)).intValue()), x, y + (line - lineOffset) * lineHeight, 20);
            }
        }

        return (byte)status;
    }
}
