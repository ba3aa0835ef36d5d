/*
 * Shows one menu level as a vertical carousel: a header row with the menu title, title rows for
 * the items two above and two below the selected one, and a large panel with the selected item's
 * body text. showMenu loads the items, restores the level's remembered position and calls
 * layoutItems, which renders each row into an image through the controller's painter and resets
 * the rest positions. Key and pointer handlers only set a scroll request, and the thread started
 * by showNotify slides the rows, repaints each frame and then steps selectedIndex. commandAction
 * stops that thread, empties the canvas and passes the chosen action to the controller.
 */
package Pribeza;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CarouselCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Controller that supplies the painter, the palette and the screen size, and that receives
     * every action a selection leads to.
     */
    ExamController game = null;
    Command selectCommand;
    Command backCommand;
    Command exitCommand;
    Command deleteCommand;
    Image upperImage;
    Image lowerImage;
    Image lowerMostImage;
    Image backgroundImage;
    Image lowerFocusImage;
    Image leftArrowImage;
    Image rightArrowImage;
    Image lowerMostDimImage;
    Image lowerDimImage;
    Image upperFocusImage;
    Image upperMostImage;
    /**
     * Copied from the controller once in the constructor and used for all layout.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Slide state used by run: pixels moved per frame, the number of full-step frames, and frames
     * done so far.
     */
    int step;
    int stepCount;
    int frame;
    /**
     * Menu level being shown; it indexes savedIndices, and 0 means the top menu, which gets Exit
     * instead of Back.
     */
    byte level;
    byte delay;
    /**
     * Top Y of each row in pixels; layoutItems sets the rest values and run shifts them during a
     * slide. upperFocusY, lowerFocusY and lowerDimY place body panels, the others place title
     * rows.
     */
    short lowerY;
    short lowerFocusY;
    short lowerMostY;
    short lowerDimY;
    short lowerMostDimY;
    /**
     * Height of a body panel's frame, screenHeight - 94; on a 320-pixel screen it is 226.
     */
    short itemHeight;
    short upperFocusY;
    short upperY;
    /**
     * Position in items of the entry whose body fills the main panel.
     */
    short selectedIndex = 0;
    /**
     * Picks the offset added to selectedIndex when a level 2 entry is chosen: 0 adds nothing, 1
     * adds 54.
     */
    short subOption = 0;
    /**
     * Remembered position for each menu level, indexed by level; it is sized to levelCount, so
     * every level passed to showMenu must be below that count.
     */
    short[] savedIndices;
    /**
     * One byte array per entry: byte 0 is the title length, the title follows, then the body. When
     * byte 0 is 0, the whole rest of the array serves as both title and body.
     */
    byte[][] items;
    /**
     * Set by the input handlers and cleared by run; scrollUpRequested moves to the next item,
     * scrollDownRequested to the previous one.
     */
    boolean scrollUpRequested = false;
    /**
     * True for the whole of a slide; the input handlers ignore events while it is set.
     */
    boolean busy = false;
    boolean running = false;
    boolean scrollDownRequested = false;
    /**
     * run keeps looping only while it is the thread stored here, so replacing or clearing this
     * field ends an older loop.
     */
    Thread animationThread = null;

    /**
     * Only Select is added here; showMenu adds the Exit, Back and Delete commands that fit each
     * level.
     */
    CarouselCanvas(ExamController game, byte levelCount) {
        this.game = game;
        this.selectCommand = new Command("Select", Command.ITEM, 1);
        this.backCommand = new Command("Back", Command.BACK, 1);
        this.exitCommand = new Command("Exit", Command.EXIT, 0);
        this.deleteCommand = new Command("Delete", Command.CANCEL, 1);
        this.screenWidth = game.width;
        this.screenHeight = game.height;
        this.savedIndices = new short[levelCount];

        for(byte index = 0; index < levelCount; ++index) {
            this.savedIndices[index] = 0;
        }

        this.setCommandListener(this);
        this.addCommand(this.selectCommand);

        // Each arrow is read as exactly 170 bytes. Any failure, including a missing resource,
        // leaves both arrows blank.
        try {
            InputStream stream = this.getClass().getResourceAsStream("Left.png");
            byte[] data = new byte[170];
            stream.read(data);
            stream.close();
            this.leftArrowImage = Image.createImage(data, 0, 170);
            stream = this.getClass().getResourceAsStream("Right.png");
            data = new byte[170];
            stream.read(data);
            stream.close();
            this.rightArrowImage = Image.createImage(data, 0, 170);
        } catch (Exception e) {
            this.leftArrowImage = this.rightArrowImage = Image.createRGBImage(new int[1], 1, 1, true);
        }

    }

    /**
     * Drops the level-dependent commands so that those of the previous level do not remain; Select
     * stays.
     */
    private void removeCommands() {
        this.removeCommand(this.exitCommand);
        this.removeCommand(this.backCommand);
        this.removeCommand(this.deleteCommand);
    }

    /**
     * Returns every row to its rest position and renders all row images for the current
     * selectedIndex. Rest values for a 320-pixel screen are itemHeight 226, lowerMostY 298,
     * lowerDimY 319 (only one pixel row visible) and lowerMostDimY 548 (off screen). The
     * off-screen rows are the ones a slide brings into view.
     */
    private void layoutItems() {
        this.upperY = 24;
        this.upperFocusY = (short)(this.upperY + 22 - 1);
        this.lowerY = 48;
        this.lowerFocusY = (short)(this.lowerY + 22 - 1);
        this.lowerMostY = (short)(this.screenHeight - 22);
        this.lowerDimY = (short)(this.screenHeight - 1);
        this.itemHeight = (short)(this.screenHeight - 94);
        this.lowerMostDimY = (short)(this.lowerDimY + this.itemHeight + 3);
        short current = this.selectedIndex;
        // With no items, every image stays null and paint draws only the header.
        this.upperFocusImage = null;
        this.lowerDimImage = null;
        this.lowerMostDimImage = null;
        this.upperMostImage = null;
        this.lowerMostImage = null;
        this.upperImage = null;
        this.lowerImage = null;
        this.lowerFocusImage = null;
        if (this.items.length > 0) {
            // Item body: the bytes after the title (first byte holds the title length, 0 = no title)
            short start = this.items[current][0] == 0 ? 1 : (short)(this.items[current][0] + 1);
            this.game.painter.rightToLeft = true;
            // Example: the bytes {3, a, b, c, x, y} give start 4 and length 6 - 3 - 1 = 2.
            short length = (short)(this.items[current].length - this.items[current][0] - 1);
            this.game.painter.width = (short)(this.screenWidth - 12);
            this.game.painter.height = (short)(this.itemHeight - 1);
            this.game.painter.backgroundColor = 14020599;
            this.game.painter.hasIndent = true;
            this.game.painter.renderText(this.items[current], start, length);
            this.game.painter.hasIndent = false;
            // The painter's buffer is read right after each render, before the painter is used
            // again.
            this.lowerFocusImage = this.game.painter.buffer;
        }

        if (this.items.length > 0) {
            // Title rows of the neighbouring items
            this.game.painter.width = (short)(this.screenWidth - 32);
            this.game.painter.height = 22;
            this.game.painter.backgroundColor = 5596927;
            this.game.painter.hasIndent = true;
            // Title rows for offsets -2 to +2 around selectedIndex; adding items.length before the
            // modulo wraps negative offsets to the end of the list. With 5 items and selectedIndex
            // 0, offset -2 gives (0 + 5 - 2) % 5 = 3.
            int index = (this.selectedIndex + this.items.length - 2) % this.items.length;
            // Title length, or the whole rest of the array when byte 0 is 0.
            short length = this.items[index][0] == 0 ? (short)(this.items[index].length - 1) : (short)this.items[index][0];
            this.game.painter.renderText(this.items[index], (short)1, length);
            this.upperMostImage = this.game.painter.buffer;
            index = (this.selectedIndex + this.items.length - 1) % this.items.length;
            length = this.items[index][0] == 0 ? (short)(this.items[index].length - 1) : (short)this.items[index][0];
            this.game.painter.renderText(this.items[index], (short)1, length);
            this.upperImage = this.game.painter.buffer;
            index = (this.selectedIndex + this.items.length) % this.items.length;
            length = this.items[index][0] == 0 ? (short)(this.items[index].length - 1) : (short)this.items[index][0];
            this.game.painter.renderText(this.items[index], (short)1, length);
            this.lowerImage = this.game.painter.buffer;
            index = (this.selectedIndex + this.items.length + 1) % this.items.length;
            length = this.items[index][0] == 0 ? (short)(this.items[index].length - 1) : (short)this.items[index][0];
            this.game.painter.renderText(this.items[index], (short)1, length);
            this.lowerMostImage = this.game.painter.buffer;
            index = (this.selectedIndex + this.items.length + 2) % this.items.length;
            length = this.items[index][0] == 0 ? (short)(this.items[index].length - 1) : (short)this.items[index][0];
            this.game.painter.renderText(this.items[index], (short)1, length);
            this.lowerMostDimImage = this.game.painter.buffer;
            // The body panels of the next and previous items go into lowerDim and upperFocus,
            // ready to slide into the main panel position.
            index = (this.selectedIndex + this.items.length + 1) % this.items.length;
            length = (short)(this.items[index].length - this.items[index][0] - 1);
            short start = this.items[index][0] == 0 ? 1 : (short)(this.items[index][0] + 1);
            this.game.painter.width = (short)(this.screenWidth - 12);
            this.game.painter.height = (short)(this.itemHeight - 1);
            this.game.painter.backgroundColor = 14020599;
            this.game.painter.renderText(this.items[index], start, length);
            this.lowerDimImage = this.game.painter.buffer;
            index = (this.selectedIndex - 1 + this.items.length) % this.items.length;
            length = (short)(this.items[index].length - this.items[index][0] - 1);
            start = this.items[index][0] == 0 ? 1 : (short)(this.items[index][0] + 1);
            this.game.painter.renderText(this.items[index], start, length);
            this.upperFocusImage = this.game.painter.buffer;
            this.game.painter.hasIndent = false;
        }

    }

    /**
     * Replaces the shown list: title is rendered whole as the header and canDelete adds Delete.
     * The position saved for menuLevel is restored, so returning to a level lands on the entry
     * last selected there.
     */
    final void showMenu(byte menuLevel, byte[][] menuItems, byte[] title, boolean canDelete) {
        this.level = menuLevel;
        this.items = (byte[][])null;
        this.backgroundImage = null;
        this.items = menuItems;
        this.upperFocusImage = null;
        this.lowerDimImage = null;
        this.lowerMostDimImage = null;
        this.upperMostImage = null;
        this.lowerMostImage = null;
        this.upperImage = null;
        this.lowerImage = null;
        this.lowerFocusImage = null;
        this.removeCommands();
        // Back is resolved in commandAction through savedIndices[level - 1], which is why level 0
        // gets Exit instead.
        if (menuLevel == 0) {
            this.addCommand(this.exitCommand);
        } else {
            this.addCommand(this.backCommand);
        }

        if (canDelete) {
            this.addCommand(this.deleteCommand);
        }

        this.selectedIndex = this.savedIndices[menuLevel];
        this.game.painter.rightToLeft = true;
        this.game.painter.width = (short)this.screenWidth;
        this.game.painter.height = 22;
        // Margin and indent are set only for the header and reset afterwards, because layoutItems
        // uses the same painter.
        this.game.painter.marginLeft = 5;
        this.game.painter.backgroundColor = this.game.palette[13];
        this.game.painter.hasIndent = true;
        this.game.painter.renderText(title, (short)0, (short)title.length);
        this.game.painter.hasIndent = false;
        this.game.painter.marginLeft = 0;
        this.backgroundImage = this.game.painter.buffer;
        this.layoutItems();
        this.repaint();
    }

    /**
     * Draws in a fixed order, so later rows overlay earlier ones, and during a slide the rows
     * moving in cover those they pass. Anchor 20 is TOP | LEFT.
     */
    protected final void paint(Graphics graphics) {
        graphics.setColor(this.game.palette[17]);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.backgroundImage != null) {
            graphics.drawImage(this.backgroundImage, 0, 0, 20);
        }

        // Besides the top title row, this draws the fixed outlined frame behind the main panel at
        // y 45, filled with the body colour.
        if (this.upperMostImage != null) {
            graphics.drawImage(this.upperMostImage, 16, 24, 20);
            graphics.drawImage(this.leftArrowImage, 5, 24, 20);
            graphics.drawImage(this.rightArrowImage, 16 + this.upperImage.getWidth(), 24, 20);
            graphics.setColor(5596927);
            graphics.drawRect(5, 45, this.screenWidth - 10 - 1, this.itemHeight);
            graphics.setColor(14020599);
            graphics.fillRect(6, 46, this.screenWidth - 12, this.itemHeight - 2);
        }

        if (this.upperImage != null) {
            graphics.drawImage(this.upperImage, 16, this.upperY, 20);
            graphics.drawImage(this.leftArrowImage, 5, this.upperY, 20);
            graphics.drawImage(this.rightArrowImage, 16 + this.upperImage.getWidth(), this.upperY, 20);
        }

        if (this.upperFocusImage != null) {
            graphics.setColor(5596927);
            graphics.drawRect(5, this.upperFocusY, this.screenWidth - 10 - 1, this.itemHeight);
            graphics.drawImage(this.upperFocusImage, 6, this.upperFocusY + 1, 20);
        }

        if (this.lowerImage != null) {
            graphics.drawImage(this.lowerImage, 16, this.lowerY, 20);
            graphics.drawImage(this.leftArrowImage, 5, this.lowerY, 20);
            graphics.drawImage(this.rightArrowImage, 16 + this.lowerImage.getWidth(), this.lowerY, 20);
        }

        if (this.lowerFocusImage != null) {
            graphics.setColor(5596927);
            graphics.drawRect(5, this.lowerFocusY, this.screenWidth - 10 - 1, this.itemHeight);
            graphics.drawImage(this.lowerFocusImage, 6, this.lowerFocusY + 1, 20);
        }

        if (this.lowerMostImage != null) {
            graphics.drawImage(this.lowerMostImage, 16, this.lowerMostY, 20);
            graphics.drawImage(this.leftArrowImage, 5, this.lowerMostY, 20);
            graphics.drawImage(this.rightArrowImage, 16 + this.lowerMostImage.getWidth(), this.lowerMostY, 20);
        }

        // Rows that start at or below the bottom edge are skipped; at rest lowerDimY is
        // screenHeight - 1, so only the top line of its frame shows.
        if (this.lowerDimImage != null && this.lowerDimY < this.screenHeight) {
            graphics.setColor(5596927);
            graphics.drawRect(5, this.lowerDimY, this.screenWidth - 10 - 1, this.itemHeight);
            graphics.drawImage(this.lowerDimImage, 6, this.lowerDimY + 1, 20);
        }

        if (this.lowerMostDimImage != null && this.lowerMostDimY < this.screenHeight) {
            graphics.drawImage(this.lowerMostDimImage, 16, this.lowerMostDimY, 20);
            graphics.drawImage(this.leftArrowImage, 5, this.lowerMostDimY, 20);
            graphics.drawImage(this.rightArrowImage, 16 + this.lowerMostDimImage.getWidth(), this.lowerMostDimY, 20);
        }

    }

    /**
     * UP asks for the previous item and DOWN for the next; run acts on the request at its next
     * poll. FIRE selects at once. With an empty list nothing happens.
     */
    protected final void keyPressed(int keyCode) {
        if (!this.busy) {
            if (this.items.length > 0) {
                switch (this.getGameAction(keyCode)) {
                    case Canvas.UP:
                        this.scrollDownRequested = !this.busy;
                        return;
                    case Canvas.DOWN:
                        this.scrollUpRequested = !this.busy;
                        return;
                    case Canvas.FIRE:
                        this.commandAction(this.selectCommand, this);
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Only UP and DOWN repeat, so holding FIRE selects once.
     */
    protected final void keyRepeated(int keyCode) {
        if (!this.busy) {
            switch (this.getGameAction(keyCode)) {
                case Canvas.UP:
                case Canvas.DOWN:
                    this.keyPressed(keyCode);
                    break;
                default:
            }
        }
    }

    /**
     * Taps right of x 5 fall into zones: the upper title row goes back one item, the bottom row
     * goes forward one, and the area between selects. getKeyCode lets keyPressed map the code back
     * to the same game action.
     */
    protected final void pointerPressed(int x, int y) {
        if (!this.busy) {
            if (x > 5) {
                if (y > 22 && y < 44) {
                    this.keyPressed(this.getKeyCode(Canvas.UP));
                } else if (y > this.screenHeight - 22) {
                    this.keyPressed(this.getKeyCode(Canvas.DOWN));
                } else if (y > 46 && y < this.screenHeight - 22 - 2) {
                    this.commandAction(this.selectCommand, this);
                }
            } else if (y > 23 && y < this.screenHeight - 1) {
                this.pointerDragged(x, y);
            }
        }

    }

    /**
     * Every command first stops the animation loop and drops the items and row images. The canvas
     * has no rows until showMenu runs again, and it has no animation until showNotify starts a new
     * thread.
     */
    public final void commandAction(Command command, Displayable displayable) {
        this.running = false;
        this.items = (byte[][])null;
        this.upperFocusImage = null;
        this.lowerDimImage = null;
        this.lowerMostDimImage = null;
        this.upperMostImage = null;
        this.lowerMostImage = null;
        this.upperImage = null;
        this.lowerImage = null;
        this.lowerFocusImage = null;
        this.animationThread = null;
        System.gc();
        if (command.equals(this.selectCommand)) {
            // Remembers where this level was left so showMenu can restore it later.
            this.savedIndices[this.level] = this.selectedIndex;
            if (this.level == 0) {
                // Top-level entries are dispatched by position, so reordering the top menu changes
                // which action each entry runs.
                switch (this.selectedIndex) {
                    case 0:
                        this.game.screen.returnCode = 0;
                        this.game.state = 0;
                        this.game.selectedIndex = -1;
                        this.game.advance();
                        return;
                    case 1:
                        this.game.screen.returnCode = 0;
                        this.game.showMenu((byte)4);
                        return;
                    case 2:
                        this.game.screen.returnCode = 0;
                        this.game.showItems();
                        return;
                    case 3:
                        this.game.screen.returnCode = 0;
                        this.game.state = 13;
                        this.game.showScreen((Image)null);
                        return;
                    case 4:
                        this.game.screen.returnCode = 0;
                        this.game.showMenu((byte)3);
                        return;
                    case 5:
                        this.game.screen.returnCode = 0;
                        this.game.selectOption((byte)3);
                        return;
                    case 6:
                        this.game.screen.returnCode = 0;
                        this.game.selectOption((byte)7);
                        return;
                    case 7:
                        this.game.showMenu((byte)2);
                        return;
                    case 8:
                        this.game.exit();
                        return;
                    default:
                        return;
                }
            } else if (this.level == 1) {
                // At level 1 the action depends on which top-level entry opened this submenu, read
                // back from savedIndices[0].
                if (this.savedIndices[0] == 1) {
                    this.game.showMenu((byte)1);
                    return;
                }

                if (this.savedIndices[0] == 2) {
                    this.game.screen.returnCode = 0;
                    this.game.selectItemAt((byte)this.selectedIndex);
                    return;
                }

                if (this.savedIndices[0] == 4) {
                    this.game.screen.returnCode = 3;
                    this.game.setSelection(-1);
                    // The submenu position picks the state: entry 0 gives state 9 and entry 2
                    // gives state 11.
                    this.game.state = 9 + this.selectedIndex;
                    this.game.showScreen((Image)null);
                } else if (this.savedIndices[0] == 7) {
                    // Entries 0 to 3 map to options 6, 5, 8 and 9.
                    switch (this.selectedIndex) {
                        case 0:
                            this.game.screen.returnCode = 2;
                            this.game.selectOption((byte)6);
                            return;
                        case 1:
                            this.game.screen.returnCode = 2;
                            this.game.selectOption((byte)5);
                            return;
                        case 2:
                            this.game.screen.returnCode = 2;
                            this.game.selectOption((byte)8);
                            return;
                        case 3:
                            this.game.screen.returnCode = 2;
                            this.game.selectOption((byte)9);
                            return;
                        default:
                            return;
                    }
                }
            }

            if (this.level == 2) {
                // subOption picks the base: selectedIndex 3 gives 3 with subOption 0 and 57 with
                // subOption 1.
                int[] offsets = new int[]{0, 54};
                this.game.setSelection(this.selectedIndex + offsets[this.subOption]);
                this.game.screen.returnCode = 1;
                // Restores the parent level's saved position.
                this.selectedIndex = this.savedIndices[this.level - 1];
                this.game.state = 3;
                this.game.selectedIndex = -1;
                this.game.advance();
            }
        } else {
            if (command.equals(this.backCommand)) {
                // Back is only added for levels above 0, so level - 1 is a valid index here.
                // Clearing savedIndices[level] makes the next visit to this level start at its
                // first entry.
                this.savedIndices[this.level] = 0;
                this.selectedIndex = this.savedIndices[this.level - 1];
                this.savedIndices[this.level] = 0;
                if (this.level == 2) {
                    this.game.showMenu((byte)4);
                    return;
                }

                this.game.showMenu((byte)0);
            } else if (command.equals(this.deleteCommand)) {
                // selectedIndex still holds the focused entry, although items were already cleared
                // above.
                this.game.deleteItem((byte)this.selectedIndex);
            } else if (command.equals(this.exitCommand)) {
                this.game.exit();
            }
        }

    }

    /**
     * While idle the loop polls every 500 ms, so a request can wait up to half a second before its
     * slide starts. The loop ends at its next check after running is cleared or another thread has
     * taken its place.
     */
    public final void run() {
        try {
            while(this.running && this.animationThread == Thread.currentThread()) {
                if (!this.scrollUpRequested && !this.scrollDownRequested) {
                    Thread.sleep(500L);
                } else {
                    // A slide moves rows 4 px per frame for 6 + itemHeight / 4 frames, then by the
                    // remainder itemHeight % 4, for a total of 24 + itemHeight. With itemHeight
                    // 226 that is 62 frames of 4 px plus 2 px, 250 in all.
                    this.step = 4;
                    this.stepCount = 6 + this.itemHeight / this.step;
                    this.frame = 0;
                    this.busy = true;
                    if (this.scrollUpRequested) {
                        this.scrollUpRequested = false;
                        // Resets every row to rest for the current item, undoing the offsets left
                        // by the previous slide.
                        this.layoutItems();
                        // Slide the rows up, then move on to the next item
                        while(this.busy) {
                            // Only the first 6 frames (24 px) lift the lower title and main panel
                            // into the upper slots, while the rows below keep moving. At the end
                            // lowerMostY is 48, lowerDimY is 69 and lowerMostDimY is screenHeight
                            // - 22, which is the rest layout of the next item.
                            if (this.frame < 6) {
                                this.lowerY -= (short)this.step;
                                this.lowerFocusY -= (short)this.step;
                            }

                            this.lowerMostY -= (short)this.step;
                            this.lowerDimY -= (short)this.step;
                            this.lowerMostDimY -= (short)this.step;
                            this.repaint();
                            // Sleeps alternate between 5 and 6 ms.
                            this.delay = (byte)(5 + this.frame % 2);
                            Thread.sleep(this.delay > 15 ? 15L : (long)this.delay);
                            ++this.frame;
                            if (this.frame == this.stepCount) {
                                // The last partial step makes the total move exactly 24 +
                                // itemHeight.
                                this.step = this.itemHeight % this.step;
                                if (this.step > 0) {
                                    this.lowerMostY -= (short)this.step;
                                    this.lowerDimY -= (short)this.step;
                                    this.lowerMostDimY -= (short)this.step;
                                    this.repaint();
                                    this.delay = (byte)(5 + this.frame % 2);
                                    Thread.sleep(this.delay > 15 ? 15L : (long)this.delay);
                                }

                                this.busy = false;
                            }
                        }

                        // Wraps around: with 5 items, index 4 moves to 0.
                        this.selectedIndex = (short)((this.selectedIndex + this.items.length + 1) % this.items.length);
                    } else if (this.scrollDownRequested) {
                        this.scrollDownRequested = false;
                        this.layoutItems();
                        // Slide the rows down, then move back to the previous item
                        while(this.busy) {
                            // The upper title and panel move down 24 into the lower slots, while
                            // every lower row moves the full 24 + itemHeight. This ends with
                            // lowerY at screenHeight - 22 and lowerFocusY at screenHeight - 1, the
                            // rest layout of the previous item.
                            if (this.frame < 6) {
                                this.upperY += (short)this.step;
                                this.upperFocusY += (short)this.step;
                            }

                            this.lowerY += (short)this.step;
                            this.lowerFocusY += (short)this.step;
                            this.lowerMostY += (short)this.step;
                            this.lowerDimY += (short)this.step;
                            this.lowerMostDimY += (short)this.step;
                            this.repaint();
                            this.delay = (byte)(5 + this.frame % 2);
                            Thread.sleep(this.delay > 15 ? 15L : (long)this.delay);
                            ++this.frame;
                            if (this.frame == this.stepCount) {
                                this.step = this.itemHeight % this.step;
                                if (this.step > 0) {
                                    this.lowerY += (short)this.step;
                                    this.lowerFocusY += (short)this.step;
                                    this.lowerMostY += (short)this.step;
                                    this.lowerDimY += (short)this.step;
                                    this.lowerMostDimY += (short)this.step;
                                    this.repaint();
                                    this.delay = (byte)(5 + this.frame % 2);
                                    Thread.sleep(this.delay > 15 ? 15L : (long)this.delay);
                                }

                                this.busy = false;
                            }
                        }

                        // Wraps around: with 5 items, index 0 moves to 4.
                        this.selectedIndex = (short)((this.selectedIndex + this.items.length - 1) % this.items.length);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including an interrupted sleep, ends the loop, and animation resumes
            // only when showNotify starts a new thread.
            e.printStackTrace();
            System.out.println("exception");
        }

    }

    /**
     * Starts a fresh animation thread every time the canvas is shown; the one before ends.
     */
    protected final void showNotify() {
        this.running = true;
        this.animationThread = new Thread(this);
        this.animationThread.start();
    }
}
