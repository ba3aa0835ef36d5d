/*
 * Shows one page as an image under a coloured header bar, and collects up to four typed digits for
 * jumping to a page. showPage picks a colour scheme, a set of commands and a header label from the
 * mode it is given, renders the labels through the controller's shared painter and repaints. paint
 * draws the result at the current scrollY. keyPressed and pointerPressed move scrollY or edit the
 * digit buffer. commandAction hands navigation, menu and page-jump requests back to
 * ExamController. controller.selectedIndex == -9 marks a pending go-to-page prompt that showPage,
 * paint and commandAction all read. showPage must run before the first paint, because paint reads
 * the images it sets.
 */
package Pribeza;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PageCanvas extends Canvas
implements CommandListener {

    // Commands
    Command nextCommand, prevCommand, exitCommand, okCommand, goCommand, 
        clearCommand, findNextCommand, markCommand, activeCommand;
    
    /**
     * Supplies the screen size, the palette and the shared painter, and receives every navigation
     * request this canvas makes.
     */
    ExamController controller;

    /**
     * pageImage is the scrollable body, labelImage and iconImage are header pieces rendered by the
     * painter, and upImage and downImage are the scroll arrows loaded in the constructor.
     * promptImage is rendered only while it is null, so after the first render it is reused for
     * the life of the canvas.
     */
    Image pageImage, labelImage, iconImage, upImage, downImage,
        promptImage = null;
    
    Font font;

    /**
     * Holds only digit characters; keyPressed stops appending once it holds four.
     */
    StringBuffer input = new StringBuffer();
    
    /**
     * Set only when showPage is called with mode -1; it makes key 3 run Find Next instead of
     * typing a digit.
     */
    boolean findEnabled = false;
    
    /**
     * barHeight is one painter line plus 2 pixels. labelOffset is the band below the bar taken by
     * the label pill. iconY is the pill's top edge.
     */
    short barHeight, labelOffset, iconY;

    /**
     * scrollY is the y of the body's top edge. It starts at barHeight + labelOffset + 2 and
     * scrolling never moves it below that start.
     */
    int barColor, headerColor, mode, width, height, scrollY;
    
    /**
     * Passed to controller.showMenu by the OK and Exit commands.
     */
    byte returnCode;
    
    PageCanvas(ExamController controller) {
        this.controller = controller;
        width = controller.width;
        height = controller.height;
        setCommandListener(this);

        font = Font.getFont(Font.FACE_MONOSPACE, 
                            Font.STYLE_BOLD, 
                            Font.SIZE_MEDIUM);
        
        // Example: minLineHeight 14 gives barHeight 16 and labelOffset 16 - 8 = 8. With an odd
        // barHeight of 17, labelOffset is 17 - 8 = 9, the half rounded up.
        barHeight = (short) (controller.painter.minLineHeight + 2);
        labelOffset = (short) (barHeight - barHeight / 2);
        iconY = (short) (barHeight - barHeight / 2 );
        
        try {
            
            // Both arrow images are read into this one 117-byte buffer, and each decode uses the
            // whole buffer length.
            byte[] buf = new byte[117];
            
            InputStream in = getClass().getResourceAsStream("b.png");
            
            // Returning here or in the catch below also skips creating the commands at the end of
            // the constructor.
            if (in == null)
                return;
            
            // The resource is read with a single read call into the buffer.
            in.read(buf);
            in.close();
            
            upImage = Image.createImage(buf, 0, buf.length);
            
            in = getClass().getResourceAsStream("c.png");
            
            if (in == null)
                return;
            
            in.read(buf);
            in.close();
            
            downImage = Image.createImage(buf, 0, buf.length);
        
        } catch (IOException e) {
            return;
        } 
        
        // init Commands
        nextCommand = new Command("Next", Command.SCREEN, 0); 
        // The SCREEN priorities put Next, Prev, Mark and Find Next in that order in the device
        // menu.
        prevCommand = new Command("Prev", Command.SCREEN, 1); 
        markCommand = new Command("Mark", Command.SCREEN, 2); 
        findNextCommand = new Command("Find Next", Command.SCREEN, 3); 
        exitCommand = new Command("Exit", Command.EXIT, 3);
        okCommand = new Command("OK", Command.SCREEN, 0);
        // Go and Active use the OK type, so the device may place them on a dedicated select key.
        goCommand = new Command("Go", Command.OK, 0);
        clearCommand = new Command("Clear", Command.SCREEN, 1); 
        activeCommand = new Command("Active", Command.OK, 0);
    }
    
    /* 
     * Show the page specified by pageImage 
     */
    final void showPage(Image pageImage, int mode) {
        
        // The old digits are cleared so they do not carry over to the new page.
        this.pageImage = null;
        input.delete(0, input.length());
        this.pageImage = pageImage;

        this.mode = mode;
        
        // Every command is removed first, so only the ones added for this mode remain.
        clearCommands();
        
        // This puts the body's top just under the header bar and the label band.
        scrollY = barHeight + labelOffset + 2;

        findEnabled = false;
        // Modes -1 and 15 are stored as 0 and 1 after their extra commands are added. Later checks
        // on mode, here and in paint, keyPressed and commandAction, therefore only see the
        // normalised value.
        switch (mode) {
            case -1:
            case 0:
                barColor = controller.palette[12];
                headerColor = controller.palette[13];
                // nav commands     
                addCommand(nextCommand);
                addCommand(prevCommand);  
                addCommand(exitCommand); 
                addCommand(markCommand);
                if (mode == -1) { 
                    addCommand(findNextCommand);
                    findEnabled = true;
                }
                mode = 0;
                this.mode = mode;

                break;
                
            case 1:
            case 15:
                barColor = controller.palette[6];
                headerColor = controller.palette[7];
                // mode 15 is shown as mode 1, with Active and Exit in place of OK
                if (mode == 15) {
                    addCommand(activeCommand);
                    addCommand(exitCommand);
                    mode = 1;
                    this.mode = mode;
                    break;
                }
                addCommand(okCommand);
                break;
                
            case 3:
                barColor = controller.palette[10];
                headerColor = controller.palette[11];
                addCommand(okCommand);
                break;
                
            case 4:
                barColor = controller.palette[14];
                headerColor = controller.palette[15];
                // nav commands 
                addCommand(nextCommand);
                addCommand(prevCommand); 
                addCommand(exitCommand);
                break;
                
            case 5:
                barColor = controller.palette[14];
                headerColor = controller.palette[15];
                // nav commands 
                addCommand(nextCommand);
                addCommand(prevCommand); 
                addCommand(exitCommand);
                // The -9 prompt needs room for the prompt line and the input box that paint draws.
                // Example: barHeight 16 gives labelOffset 8 + 50 = 58 and scrollY 16 + 58 + 2 =
                // 76.
                if (controller.selectedIndex == -9) {
                    labelOffset = (short) (barHeight - barHeight / 2 + 50);
                    scrollY = barHeight + labelOffset + 2;
                    addCommand(goCommand);
                    addCommand(clearCommand);
                }
                break;
                
            case 6:
            case 7:
            case 8:
            case 9:
                // Modes 6 to 9 set only barColor, so headerColor keeps whatever the previous
                // showPage call left in it.
                barColor = 0xd0d0ff;
                addCommand(goCommand);
                addCommand(exitCommand);
                addCommand(clearCommand); 
                break;
        }
        
        // The painter is reset to a single right-to-left line before each label is rendered.
        controller.painter.height = (short) controller.painter.minLineHeight;
        controller.painter.rightToLeft = true;
        
        // After normalisation only modes 6 to 9 reach this branch. They show a header text and a
        // body text instead of a page.
        if (mode > 5) {            
            
            // info mode
            final byte[][] INFO_MODE = {
                {62,90,61,-32,62,33,-46,-46,-46},
                {71,124,83,45,22,-32,70,106,45,22,-32,79,106,45,43,-32,80,98,90,-32,69,106,43,-32,45,38,-32,61,38,45,43,-32,80,124,83,81,126,88,-32,-58},
                {71,124,83,45,22,-32,70,106,45,22,-32,79,106,45,43,-32,80,98,90,-32,69,106,43,-32,45,38,-32,61,38,45,43,-32,80,124,83,81,126,88,-32,-58},
                {62,90,38,23,-32,80,124,83,81,94,-32,79,109,105,-32,43,35,83,23,-32,79,106,45,43,-32,80,98,90,-32,69,106,43,-32,62,33,-32,46,62,83,60,-32,35,90,62,34,12,-32,71,124,83,45,22,-32,14,60,-32,45,38,-32,61,38,45,43,-32,80,124,83,81,126,88,-32,-58},
                {62,90,38,23,-32,80,124,83,81,94,-32,79,109,105,-32,43,35,83,23,-32,79,106,45,43,-32,80,98,90,-32,69,106,43,-32,62,33,-32,46,62,83,60,-32,74,83,45,70,34,12,-32,71,124,83,45,22,-32,14,60,-32,45,38,-32,61,38,45,43,-32,80,124,83,81,126,88,-32,-58}
            };
            
            // The header text is rendered into a 50-pixel strip on the header colour and kept as
            // iconImage. paint draws it right-aligned in the bar.
            controller.painter.width = 50;
            controller.painter.backgroundColor = controller.palette[13];
            controller.painter.renderText(INFO_MODE[0], (short) 0, (short) INFO_MODE[0].length);
            iconImage = controller.painter.buffer;
            
            // INFO_MODE[mode-5] selects rows 1 to 4 for modes 6 to 9. Modes 8 and 9 use
            // palette[17] as the background and modes 6 and 7 use palette[18].
            controller.painter.width = (short) (width - 10);
            controller.painter.backgroundColor = (mode != 8 && mode != 9) ? 
                controller.palette[18] : controller.palette[17];
            controller.painter.renderText(INFO_MODE[mode-5], (short) 0, 
                    (short) INFO_MODE[mode-5].length);
            // In these modes the rendered text replaces any pageImage passed in.
            this.pageImage = controller.painter.buffer;
            
        } else if (mode != 0) {
            
            // Indexed by mode - 1, so modes 1, 3, 4 and 5 use rows 0, 2, 3 and 4, and the bumped
            // prompt case uses row 5.
            final byte[][] LABELS = {
                {63,126,83,59},
                {64,83,81,126,88},
                {69,97,83},
                {45,38,37,125,124,83},
                {43,45,62,83,45,22},
                {62,90,61,-32,62,33},
            };


            controller.painter.width = 40;            
            controller.painter.backgroundColor = barColor;

            // Only the local mode is incremented here, so this.mode stays 5 and paging still works
            // in keyPressed.
            if (mode == 5 
               && controller.selectedIndex == -9) {
                mode++;
            }
            
            controller.painter.renderText(LABELS[mode-1], (short) 0, 
                        (short) LABELS[mode-1].length);
            
            labelImage = controller.painter.buffer;

            // The prompt text does not depend on the mode, so it is rendered once at the body
            // width.
            if (promptImage == null) {

                byte[] GOTO_PROMPT = {
                        71,124,83,45,22,-32,70,106,45,22,-32,-58,-31   
                };

                controller.painter.width = (short) (width - 10);            
                controller.painter.backgroundColor = controller.palette[18];

                controller.painter.renderText(GOTO_PROMPT, (short) 0, 
                            (short) GOTO_PROMPT.length);

                promptImage = controller.painter.buffer; 
            }
        } 
        
        // Everything paint reads has been set by this point.
        repaint(); 
    }
   
    // clear all available commands from the canvas
    private void clearCommands() {
        // Removing a command that is not on the canvas has no effect in MIDP, so all nine are
        // removed without checking which mode added them.
        removeCommand(nextCommand);
        removeCommand(prevCommand);
        removeCommand(markCommand); 
        removeCommand(exitCommand);
        removeCommand(okCommand);
        removeCommand(goCommand);
        removeCommand(clearCommand);
        removeCommand(findNextCommand);
        removeCommand(activeCommand);
    }
 
    protected final void paint(Graphics g) {
    
        // The input box is three digit widths wide plus 10 pixels of padding.
        int boxWidth = font.charWidth('0') * 3 + 10;
        
         g.setFont(font);
         // The background is white while selectedIndex is anything other than -1, and palette[17]
         // otherwise.
         g.setColor(controller.selectedIndex != -1
                 && mode != -8 ? 0xffffff : controller.palette[17]);
         g.fillRect(0, 0, width, height);
        
        // The info layout draws the header strip with its text, the body text at scrollY, and a
        // centred input box 10 pixels below the body.
        if (mode > 5) { // info screen
            g.setColor(controller.palette[13]);
            g.fillRect(0, 0, width, barHeight);
            g.drawImage(iconImage, width - 5, 1, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(pageImage, width - 5, scrollY, 
                    Graphics.TOP | Graphics.RIGHT);
            g.drawRect(width / 2 - (boxWidth/2), scrollY + pageImage.getHeight() + 10, 
                    boxWidth, font.getHeight() + 2);
            g.setColor(0x000000);
            g.drawString(input.toString(), width / 2, 
                    scrollY + pageImage.getHeight() + 11, 
                    Graphics.TOP | Graphics.HCENTER);
        } else {
        
            // The body is drawn before the header so the header fill covers any part scrolled up
            // under it.
            if (pageImage != null) {
                g.drawImage(pageImage, width / 2 + 3, scrollY,
                        Graphics.HCENTER | Graphics.TOP);
            }
            
                // This fill still uses the background colour from above, blanking the label band;
                // the bar is then filled in headerColor.
                g.fillRect(0, 0, width, barHeight + labelOffset + 2);
                g.setColor(headerColor);
                g.fillRect(0, 0, width, barHeight);
                g.setColor(0xffffff);
            
            // In mode 0 the label pill starts 40 pixels off the left edge, so only its rounded
            // right end shows. A grey copy one pixel lower acts as its shadow.
            if (mode == 0) {
 
                g.setColor(0xbbbbaa);
                g.drawImage(iconImage, 2, 1, Graphics.TOP | Graphics.LEFT);
                g.fillRoundRect(-40, iconY + 1, 91, barHeight, barHeight, barHeight);
                g.setColor(barColor); 
                g.fillRoundRect(-40, iconY, 90, barHeight, barHeight, barHeight);
                g.drawImage(labelImage, 10, iconY + 1, 
                        Graphics.HCENTER | Graphics.TOP);
            } else {
                
                // In other modes the application name sits at the left of the bar, and the pill
                // hangs off the right edge with the label centred 30 pixels from that edge.
                g.setColor(0xffffff);
                g.drawString("Pribeza", 5, 1, Graphics.TOP | Graphics.LEFT);

                g.setColor(0xbbbbaa);
                g.fillRoundRect(width - 60, iconY + 1, 99, barHeight, barHeight, barHeight);
                g.setColor(barColor);
                g.fillRoundRect(width - 60, iconY, 100, barHeight, barHeight, barHeight);
                g.drawImage(labelImage, width - 30, iconY + 1, 
                        Graphics.HCENTER | Graphics.TOP);
            }
            
        }

        // check for downscroll
        if (pageImage != null && pageImage.getHeight() > height - scrollY) {
            // Drawn in the lower-left corner while the body still extends past the bottom of the
            // screen.
            g.drawImage(upImage, 1, height - 8, Graphics.TOP | Graphics.LEFT);
        }

        // check whether the page is scrolled away from the top
        if (scrollY < barHeight + labelOffset + 2) {
            // Drawn just under the header once the body has been scrolled up from its start
            // position.
            g.drawImage(downImage, 1, barHeight + labelOffset + 2,
                Graphics.TOP | Graphics.LEFT);
        }
             
        // The go-to-page prompt is drawn on top of whatever the mode drew, with its input box 30
        // pixels below the prompt line.
        if (controller.selectedIndex == -9) {
            g.setColor(controller.palette[13]);
            g.drawImage(promptImage, width - 5, barHeight + iconY + 2, 
                    Graphics.TOP | Graphics.RIGHT);
            g.drawRect(width / 2 - (boxWidth/2), barHeight + iconY + 2 + 20 + 10, 
                    boxWidth, font.getHeight() + 2);
            g.setColor(0x000000);
            g.drawString(input.toString(), width / 2, 
                    barHeight + iconY + 2 + 20 + 11, 
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected final void keyPressed(int keyCode) {
        // FIRE acts as Go, except from key 5, which some devices map to FIRE; excluding it lets 5
        // be typed as a digit.
        if (getGameAction(keyCode) == FIRE && keyCode != KEY_NUM5) {
            commandAction(goCommand, this);
            return;
        }
        // Keys 2, 4, 6 and 8 often map to these game actions. The keyCode checks stop them from
        // scrolling or paging, so they only type digits in the second switch.
        switch (getGameAction(keyCode)) {
            case UP: // scroll down
                if (keyCode == '2') break;
                
                // Scrolling back up moves one painter line at a time and stops once the body
                // returns to its start position.
                if (scrollY < barHeight + labelOffset + 2) {
                    scrollY += controller.painter.minLineHeight;
                }
                break;                
            case LEFT:
                if (keyCode == '4') break;
                // Left and right page only in modes 0, 4, 5 and 6.
                if (mode != 0 && mode != 5 
                        && mode != 4 && mode != 6) break;
                commandAction(prevCommand, this);
                break;
            case RIGHT:
                if (keyCode == '6') break;
                if (mode != 0 && mode != 5 
                        && mode != 4 && mode != 6) break;
                commandAction(nextCommand, this);
                break;
            case DOWN: // scroll up
                if (keyCode == '8') break;
                
                // Example: height 320, scrollY 30 and a 400-pixel page give 400 > 290, so scrollY
                // drops by one line. This repeats until the page's bottom is on screen.
                if (pageImage.getHeight() > height - scrollY) {
                    scrollY -= controller.painter.minLineHeight;
                }
                break;
        }
        
        // This switch runs for every key, including ones the game-action switch already handled.
        switch (keyCode) {
            case KEY_NUM0: // zero
                // Each digit case appends only while fewer than four digits are held.
                if (input.length() < 4) {
                    input.append('0');
                }
                break;
            case KEY_NUM1: // one
                if (input.length() < 4) {
                    input.append('1');
                }
                break;
            case KEY_NUM2: // two
                if (input.length() < 4) {
                    input.append('2');
                } 
                break;
            case KEY_NUM3: // three
                // When Find Next is enabled, key 3 runs it and types nothing.
                if (findEnabled) {
                    commandAction(findNextCommand, this);
                } else if (input.length() < 4) {
                    input.append('3');
                }
                break;
            case KEY_NUM4: // four
                if (input.length() < 4) {
                    input.append('4');
                }
                break;
            case KEY_NUM5: // five
                if (input.length() < 4) {
                    input.append('5');
                }
                break;
            case KEY_NUM6: // six
                if (input.length() < 4) {
                    input.append('6');
                }
                break;
            case KEY_NUM7: // seven
                if (input.length() < 4) {
                    input.append('7');
                }
                break;
            case KEY_NUM8: // eight
                if (input.length() < 4) {
                    input.append('8');
                }
                break;
            case KEY_NUM9: // nine
                if (input.length() < 4) {
                    input.append('9');
                }
                break;
            // backspace   
            case -9:
                if (input.length() > 0) {
                    input.delete(input.length() - 1, input.length());
                }
                break;
            // other devices report backspace by key name
            default:
                if (input.length() > 0) {
                    
                    // Only reached with a non-empty buffer. Any key whose name contains CLEAR or
                    // BACK_SPACE deletes the last digit.
                    String keyName = getKeyName(keyCode).toUpperCase();
                    
                    if (keyName.indexOf("CLEAR") != -1
                            || keyName.indexOf("BACK_SPACE") != -1) {
                        
                        input.delete(input.length() - 1, input.length());
                    }
                }
        }
        
        repaint(); 
                
    }
    
    public final void commandAction(Command cmd, Displayable d) {
        // Clear empties the buffer but keeps the current screen.
        if (cmd.equals(clearCommand)) {
            input.delete(0, input.length());
            repaint();
        } else if (cmd.equals(okCommand)) {
            // OK restores the default label band, undoing the prompt's extra 50 pixels, and clears
            // the pending selection before leaving the screen.
            labelOffset = (short) (barHeight - barHeight / 2);
            controller.selectedIndex = -1;
            
            // A non-zero returnCode shows that menu, except in modes 1 and 3. Otherwise the
            // controller goes back to state 0.
            if (returnCode != 0
                    && mode != 3 && mode != 1) {
                
                // show the menu named by the return code
                controller.showMenu(returnCode);
            } else {
                // State 0 is set before showScreen(null) so the controller returns to its start
                // state.
                controller.state = 0;
                controller.showScreen(null);
            }
        } else if (cmd.equals(nextCommand)) {
            // Next sets state 1 and Prev sets state 2 before the same advance call, so the state
            // set here is the only difference between them.
            controller.state = 1;
            controller.advance();
        } else if (cmd.equals(prevCommand)) {
            controller.state = 2;
            controller.advance();
        } else if (cmd.equals(markCommand)) {
            // The page and header images are dropped before showInfo switches away.
            this.pageImage = null;
            this.labelImage = null;
            this.iconImage = null;
            controller.showInfo();
        } else if (cmd.equals(exitCommand)) {
            // Exit resets the selection and label band like OK, but always goes to the menu for
            // returnCode.
            controller.selectedIndex = -1;
            labelOffset = (short) (barHeight - barHeight / 2);
            this.pageImage = null;
            this.labelImage = null;
            this.iconImage = null;
            controller.showMenu(returnCode);
        } else if (cmd.equals(goCommand)) {
    
            // Go does nothing while the buffer is empty, so the parse below never sees an empty
            // string.
            if (input.length() == 0) {        
                return;
            }
            controller.selectedIndex = -1;
            labelOffset = (short) (barHeight - barHeight / 2);
            
            int index;
        
            // The buffer holds at most four digits, so the parsed value lies between 0 and 9999.
            // Only 1 to 54 count as valid. Example: "7" in mode 9 goes to page 61, while "0" or
            // "60" send -1. The buffer is cleared in both cases.
            if ((index = Integer.parseInt(input.toString())) <= 0
                   || index >= 55) {
                controller.goToPage((short) -1); // handle wrong selection
                input.delete(0, input.length());
            } else {
                // mode 9 shifts the index past the first 54 entries
                controller.goToPage((short) (index 
                        + ((mode == 9) ?
                           54 : 0)));
                input.delete(0, input.length());
            }
            
        } else if (cmd.equals(findNextCommand)) {
            // Find Next is reached from the menu or from key 3 when findEnabled is set.
            controller.findNext();
        } else if (cmd.equals(activeCommand)) {
            // State 14 is set before showMessage.
            controller.state = 14;
            
            controller.showMessage();
        }
    }

    
    /**
     * Taps in the leftmost 16 pixels act as a scroll bar. The split point is (height -
     * labelHeight) / 2 + labelHeight, so with height 320 and a 20-pixel label, taps below y 170
     * scroll the page up and taps above it scroll back down. The same limits as the arrow keys
     * apply.
     */
    protected final void pointerPressed(int x, int y) {
        // check if scroll bar pressed (up / down / labelling area)
        if (x < 16) {
            
            if (y > (height - labelImage.getHeight()) / 2 + 
                        labelImage.getHeight()) {
                
                if (pageImage.getHeight() > height - scrollY) {
                    scrollY -= controller.painter.minLineHeight;
                }
                
            } else if (scrollY < barHeight + labelOffset + 2) {  
                scrollY += controller.painter.minLineHeight;
            }

            // Only taps in the scroll column cause a repaint; taps elsewhere are ignored.
            repaint();
        }
    }
    
}
