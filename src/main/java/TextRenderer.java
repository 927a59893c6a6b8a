import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer {
    /**
     * Draws the part of image whose top-left is at (sourceX, sourceY) into the clip rectangle.
     * Afterwards the clip is reset to the full screen, so any clip set earlier is not kept.
     */
    static void drawClippedImage(Graphics g, Image image, int sourceX, int sourceY, int clipX, int clipY, int clipW, int clipH) {
        if (image != null) {
            g.setClip(clipX, clipY, clipW, clipH);
            g.drawImage(image, clipX - sourceX, clipY - sourceY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, Layout.SCREEN_WIDTH, Layout.SCREEN_HEIGHT);
        } else {
            System.out.println("Image Null");
        }
    }

    /**
     * The text is stamped at all eight one-pixel neighbours in outlineColor, then drawn in color
     * on top. The centre pass must stay last or the outline covers it.
     */
    public static void drawOutlinedText(Graphics g, int color, int outlineColor, String text, int x, int y, int anchor) {
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Same as drawOutlinedText, but only the four edge neighbours are drawn, so the diagonal
     * corners stay unfilled.
     */
    public static void drawSimpleOutlinedText(Graphics g, int color, int outlineColor, String text, int x, int y, int anchor) {
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Wraps like drawWrappedText, adds a four-neighbour outline in outlineColor and draws the text
     * in textColor. Lines are spaced at font height plus 2 pixels, so with a 12-pixel font line i
     * starts at y + 14*i.
     */
    public static void drawWrappedOutlinedText(Graphics g, String text, int x, int y, int maxWidth, int anchor, int textColor, int outlineColor) {
        // Wrapping measures with Layout.defaultFont, so the same font must be set for drawing or
        // the lines won't fit maxWidth.
        g.setFont(Layout.defaultFont);
        Vector wrappedLines = wrapText(text, Layout.defaultFont, maxWidth, " ,?!");

        for (int i = 0; i < wrappedLines.size(); i++) {
            g.setColor(outlineColor);
            g.drawString((String) wrappedLines.elementAt(i), x + 1, y + (Layout.defaultFont.getHeight() + 2) * i, anchor);
            g.drawString((String) wrappedLines.elementAt(i), x - 1, y + (Layout.defaultFont.getHeight() + 2) * i, anchor);
            g.drawString((String) wrappedLines.elementAt(i), x, 1 + y + (Layout.defaultFont.getHeight() + 2) * i, anchor);
            g.drawString((String) wrappedLines.elementAt(i), x, -1 + y + (Layout.defaultFont.getHeight() + 2) * i, anchor);
            g.setColor(textColor);
            g.drawString((String) wrappedLines.elementAt(i), x, y + (Layout.defaultFont.getHeight() + 2) * i, anchor);
        }

        wrappedLines = null;
    }

    /**
     * Wraps at spaces, commas, '?' and '!', using the same font and the same 2-pixel line gap as
     * the outlined version.
     */
    public static void drawWrappedText(Graphics g, String text, int x, int y, int maxWidth, int anchor, int color) {
        g.setFont(Layout.defaultFont);
        g.setColor(color);
        Vector wrappedLines = wrapText(text, Layout.defaultFont, maxWidth, " ,?!");

        for (int i = 0; i < wrappedLines.size(); i++) {
            g.drawString((String) wrappedLines.elementAt(i), x, y + (Layout.defaultFont.getHeight() + 2) * i, anchor);
        }

        wrappedLines = null;
    }

    // Returns the label shown for a control code.
    public static String getControlSymbol(char ch) {
        // Codes not listed here give an empty string. The listed codes are the ones resetLaneKeys
        // stores as defaults.
        switch (ch) {
            case GameCanvas.KEY_UP:
                return "↑";
            case GameCanvas.KEY_LEFT:
                return "←";
            case GameCanvas.KEY_FIRE:
                return "●";
            case GameCanvas.KEY_RIGHT:
                return "→";
            case GameCanvas.KEY_DOWN:
                return "↓";
            case GameCanvas.KEY_MASK_4000:
                return "C";
            case GameCanvas.KEY_MASK_8000:
                return "D";
            default:
                return "";
        }
    }

    // Splits text into lines that fit maxWidth, breaking at newlines or,
    // where possible, just after one of the wrap characters.
    public static Vector wrapText(String sourceText, Font font, int maxWidth, String wrapChars) {
        // Any exception ends wrapping and returns the lines built so far, so a null sourceText
        // gives an empty Vector.
        Vector lines = new Vector();
        String remaining = sourceText;
        // Holds the previous line's length, which is where the width search for the next line
        // starts.
        int startPos = 1;
        int i = 0;

        try {
            while (!remaining.equals("")) {
                int newLinePos = remaining.indexOf("\n");
                // A newline is only honoured if the text before it fits. Otherwise the chunk is
                // wrapped by width as if the newline were not there. A newline at index 0 yields
                // an empty line.
                if (newLinePos > 0 && font.stringWidth(remaining.substring(0, newLinePos)) > maxWidth) {
                    newLinePos = -1;
                }

                if (newLinePos == -1) {
                    int cutPos;
                    // When the rest is shorter than the previous line and fits, it is taken whole.
                    if (startPos > remaining.length() && font.stringWidth(remaining) <= maxWidth) {
                        cutPos = remaining.length();
                    } else {
                        cutPos = Math.max(1, Math.min(startPos, remaining.length() - 1));
                        // Walks down while the prefix is too wide and up while it fits, stopping
                        // at the longest prefix that fits or at the end of the text.
                        int direction = font.stringWidth(remaining.substring(0, cutPos)) > maxWidth ? -1 : 1;
                        if (cutPos < remaining.length()) {
                            do {
                                if (font.stringWidth(remaining.substring(0, cutPos)) <= maxWidth && font.stringWidth(remaining.substring(0, cutPos + 1)) > maxWidth) {
                                    break;
                                }

                                cutPos += direction;
                            } while (cutPos != remaining.length());
                        }
                    }

                    // Steps back to just after the nearest wrap character, which stays at the end
                    // of this line. For example, if "hello wor" fits, "hello " is cut and "world"
                    // starts the next line. With no wrap character the cut falls mid-word at the
                    // width limit.
                    if (!wrapChars.equals("")) {
                        int originalPos = cutPos;
                        if (cutPos < remaining.length()) {
                            do {
                                if (wrapChars.indexOf(remaining.substring(cutPos - 1, cutPos)) != -1) {
                                    newLinePos = cutPos;
                                    break;
                                }

                                --cutPos;
                            } while (cutPos != 0);

                            if (newLinePos == -1) {
                                newLinePos = originalPos;
                            }
                        } else {
                            newLinePos = cutPos;
                        }
                    } else {
                        newLinePos = cutPos;
                    }
                }

                startPos = newLinePos;
                lines.addElement(remaining.substring(0, newLinePos));
                if (newLinePos == remaining.length()) {
                    remaining = "";
                } else {
                    remaining = remaining.substring(newLinePos);
                    // Drops the newline that ended this line so the next line doesn't start with
                    // it.
                    if (remaining.substring(0, 1).equals("\n")) {
                        remaining = remaining.substring(1);
                    }
                }
            }

            return lines;
        } catch (Exception e) {
            System.out.println("getSubsection:" + e);
            return lines;
        }
    }
}
