/*
 * Drives the MIDlet through the main menu, Contents, the go-to input, Continue and the texts under
 * entries 5 to 7, checking each page shown against g.chs as read by MidletTest.section. Restarts
 * on the file store check the saved position. One test measures the renderer's cursor after a
 * picture record, and one hides resources to reach the start-up failure path.
 */
package Pribeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Start, the menu and reading.
 */
public class ReadingTest extends MidletTest
{

    private void slideTo(int index) throws InterruptedException
    {
        // The carousel slides on its animation thread, so the index is polled up to 100 times, 50
        // ms apart, before it is checked.
        for(int i = 0; i < 100 && app.menuCanvas.selectedIndex != index; i++)
            Thread.sleep(50);
        assertEquals(index, app.menuCanvas.selectedIndex);
    }

    @Test
    public void menuSlidesOpensAndExits() throws Exception
    {
        start("memory");
        assertShown(app.menuCanvas);
        assertEquals(9, app.menuCanvas.items.length);
        // another screen over the menu and back: the animation thread before ends
        Thread before = app.menuCanvas.animationThread;
        // Showing another screen and then the menu again must end the animation thread that ran
        // before, within the two-second join.
        input(() -> display.setCurrent(new Form("")));
        input(() -> display.setCurrent(app.menuCanvas));
        assertShown(app.menuCanvas);
        before.join(2000);
        assertFalse(before.isAlive());
        press(app.menuCanvas, Canvas.DOWN);
        slideTo(1);
        press(app.menuCanvas, Canvas.UP);
        slideTo(0);
        press(app.menuCanvas, Canvas.FIRE);
        assertShown(app.screen);
        command(app.screen.exitCommand);
        // Entry 8 of the main menu exits and drops the session, as the menu's exitCommand does
        // below.
        select(8);
        assertNull(app.session);

        start("memory");
        input(() -> app.menuCanvas.commandAction(app.menuCanvas.exitCommand, app.menuCanvas));
        assertNull(app.session);
    }

    @Test
    public void contentsOpensASectionThatPages() throws Exception
    {
        start("memory");
        select(1);
        assertEquals(2, app.menuCanvas.items.length);
        select(1);
        assertEquals(54, app.menuCanvas.items.length);
        // Entry 6 of variant 1 opens section 60, that is 54 + 6, since sections 54 to 107 hold the
        // second version.
        select(6);
        assertShown(app.screen);
        assertEquals(0, app.screen.mode);
        assertEquals(60, app.pageNumber);
        assertPage(60, 1);
        command(app.screen.nextCommand);
        assertPage(60, 2);
        press(app.screen, Canvas.RIGHT);
        assertPage(60, 3);
        press(app.screen, Canvas.LEFT);
        assertPage(60, 2);
        command(app.screen.prevCommand);
        assertPage(60, 1);
        // Prev on page 1 keeps page 1 and shows no message, so mode stays 0.
        command(app.screen.prevCommand);
        assertPage(60, 1);
        assertEquals(0, app.screen.mode);

        int top = app.screen.scrollY;
        press(app.screen, Canvas.DOWN);
        assertTrue(app.screen.scrollY < top);
        press(app.screen, Canvas.UP);
        assertEquals(top, app.screen.scrollY);

        command(app.screen.exitCommand);
        assertEquals(2, app.menuCanvas.level);
        assertEquals(54, app.menuCanvas.items.length);
        select(6);
        // The last page rounds up: a 1000-byte section with pageSize 400 gives 999 / 400 + 1 = 3.
        int last = (section(60).length - 1) / app.session.pageSize + 1;
        while(app.session.currentPage < last)
            command(app.screen.nextCommand);
        assertEquals(0, app.screen.mode);
        command(app.screen.nextCommand);
        // Next past it makes fill report status 10, shown in message mode 3, and the page stays
        // the same.
        assertEquals(10, app.session.state);
        assertEquals(3, app.screen.mode);
        assertEquals(last, app.session.currentPage);
        command(app.screen.okCommand);
        assertShown(app.menuCanvas);
        assertEquals(0, app.menuCanvas.level);
    }

    @Test
    public void goToOpensTheTypedSection() throws Exception
    {
        start("memory");
        select(4);
        select(1);
        assertEquals(9, app.screen.mode);
        // Entry 1 under entry 4 is the go-to input in mode 9; Go with nothing typed keeps it
        // there.
        command(app.screen.goCommand);
        assertEquals(9, app.screen.mode);
        key(app.screen, Canvas.KEY_NUM5);
        key(app.screen, Canvas.KEY_NUM5);
        key(app.screen, -9);
        assertEquals("5", app.screen.input.toString());
        command(app.screen.clearCommand);
        assertEquals("", app.screen.input.toString());
        key(app.screen, Canvas.KEY_NUM5);
        key(app.screen, Canvas.KEY_NUM5);
        command(app.screen.goCommand);
        // 55 is refused with a message, and so is 0 below.
        assertEquals(3, app.screen.mode);
        assertEquals(4, app.screen.returnCode);
        command(app.screen.okCommand);
        assertShown(app.menuCanvas);

        select(4);
        select(1);
        key(app.screen, Canvas.KEY_NUM0);
        command(app.screen.goCommand);
        assertEquals(3, app.screen.mode);
        command(app.screen.okCommand);
        select(4);
        select(1);
        key(app.screen, Canvas.KEY_NUM7);
        command(app.screen.goCommand);
        // Typed 7 opens section 60 here, that is 54 + 7 - 1, as Contents entry 6 of variant 1
        // does.
        assertEquals(0, app.screen.mode);
        assertPage(60, 1);
    }

    @Test
    public void continueOpensTheLastPageReadAfterARestart() throws Exception
    {
        start("file");
        open(0, 6);
        command(app.screen.nextCommand);
        command(app.screen.nextCommand);
        // Exiting writes page and section into the store's first record, which Continue reads
        // after the restart.
        input(() -> app.exit());
        start("file");
        select(0);
        assertEquals(6, app.pageNumber);
        assertPage(6, 3);
    }

    @Test
    public void textsOpenInTheirModesAndPage() throws Exception
    {
        // menu entry, entry under it (-1: none), section, page mode
        int texts[][] = {{5, -1, 108, 5}, {6, -1, 112, 4}, {7, 0, 111, 5}, {7, 1, 110, 5}, {7, 2, 113, 5}, {7, 3, 114, 5}};
        start("memory");
        for(int i = 0; i < texts.length; i++)
        {
            select(texts[i][0]);
            if(texts[i][1] >= 0)
                select(texts[i][1]);
            assertEquals(texts[i][3], app.screen.mode);
            assertPage(texts[i][2], 1);
            command(app.screen.nextCommand);
            assertPage(texts[i][2], 2);
            command(app.screen.prevCommand);
            assertPage(texts[i][2], 1);
            command(app.screen.exitCommand);
            assertShown(app.menuCanvas);
            // Closing a text returns to the menu it came from: either the four-entry submenu of
            // entry 7, left with back() so the next row starts at the main menu, or the 9-entry
            // main menu.
            assertEquals(texts[i][1] >= 0 ? 4 : 9, app.menuCanvas.items.length);
            if(texts[i][1] >= 0)
                back();
        }
    }

    /**
     * The room left on the line once text is rendered: each glyph drawn takes its width.
     */
    private int room(byte text[]) throws InterruptedException
    {
        int room[] = new int[1];
        input(() -> {
            // The painter is shared with the screens, so it is sized and run on the event thread.
            app.painter.width = 200;
            app.painter.height = 40;
            app.painter.renderText(text, (short)0, (short)text.length);
            room[0] = app.painter.cursorX;
        });
        return room[0];
    }

    @Test
    public void textGoesOnAfterAPicture() throws Exception
    {
        start("memory");
        // a picture record (marker, placement, id) after a glyph and after Latin text
        byte texts[][] = {{9, -28, 0, 3}, {-65, -28, 0, 1}};
        for(int i = 0; i < texts.length; i++)
        {
            byte more[] = new byte[texts[i].length + 1];
            System.arraycopy(texts[i], 0, more, 0, texts[i].length);
            more[texts[i].length] = 9;
            // Glyph code 9 takes its width from index 29, the code + 20 shift InfoCanvas uses for
            // glyph images, so text after the picture must lower cursorX by exactly that width.
            assertEquals(room(texts[i]) - app.painter.glyphWidths[29], room(more));
        }
    }

    @Test
    public void aMissingBookOrArrowLeavesTheMenu() throws Exception
    {
        // Renaming the resources on the class path makes the start fail with state 3, shown in
        // message mode 3.
        File files[] = {new File(Pribeza_2.class.getResource("g.chs").toURI()), new File(Pribeza_2.class.getResource("Left.png").toURI())};
        try
        {
            for(int i = 0; i < files.length; i++)
                assertTrue(files[i].renameTo(new File(files[i].getPath() + ".aside")));
            start("memory");
            assertEquals(3, app.session.state);
            assertEquals(3, app.screen.mode);
            command(app.screen.okCommand);
            assertShown(app.menuCanvas);
            // The menu must paint offscreen without Left.png; input turns any exception into a
            // failure.
            input(() -> app.menuCanvas.paint(Image.createImage(app.width, app.height).getGraphics()));
            select(0);
            assertTrue(app.session.state > 0);
            assertEquals(3, app.screen.mode);
        }
        finally
        {
            // The files are moved back in finally so later tests find them even after a failed
            // assertion.
            for(int i = 0; i < files.length; i++)
                new File(files[i].getPath() + ".aside").renameTo(files[i]);
        }
    }
}
