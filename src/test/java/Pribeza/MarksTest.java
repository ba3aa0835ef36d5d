/*
 * Checks saving pages through the InfoCanvas picker and the list that main menu entry 2 shows.
 * Tests open a section through Contents, mark a page, then check the stored Page entries, the list
 * rows and the page shown. One test restarts on the file store and one fills the store to its
 * limit.
 */
package Pribeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Saved pages: Mark, the list, open and delete.
 */
public class MarksTest extends MidletTest
{

    /**
     * On a reading page: Mark, then the glyphs with these codes, then Save.
     */
    private void mark(int codes[]) throws InterruptedException
    {
        command(app.screen.markCommand);
        assertShown(app.infoCanvas);
        for(int i = 0; i < codes.length; i++)
        {
            // The picker keeps the last glyph, so it is reset and the RIGHT count then equals code
            // - 9: code 12 takes three presses, 9 to 10 to 11 to 12.
            app.infoCanvas.current = 9;
            for(int step = 9; step < codes[i]; step++)
                key(app.infoCanvas, app.infoCanvas.getKeyCode(Canvas.RIGHT));
            key(app.infoCanvas, app.infoCanvas.getKeyCode(Canvas.FIRE));
        }
        command(app.infoCanvas, app.infoCanvas.okCommand);
    }

    @Test
    public void markSavesTheNamedPage() throws Exception
    {
        start("memory");
        open(0, 2);
        command(app.screen.nextCommand);
        mark(new int[] {12, 10, 11});
        assertShown(app.screen);
        assertPage(2, 2);
        Page saved[] = app.session.getPages();
        assertEquals(1, saved.length);
        assertArrayEquals(new byte[] {12, 10, 11}, saved[0].title);

        command(app.screen.markCommand);
        InfoCanvas info = app.infoCanvas;
        key(info, Canvas.KEY_NUM5);
        key(info, Canvas.KEY_NUM6);
        key(info, Canvas.KEY_NUM5);
        // FIRE, RIGHT, FIRE add two glyphs and -9 drops the last; the second -9 empties the name,
        // so Save then does nothing and the picker stays shown.
        key(info, -9);
        assertEquals(1, info.length);
        key(info, -9);
        command(info, info.okCommand);
        assertShown(info);
        command(info, info.backCommand);
        assertShown(app.screen);
        assertPage(2, 2);
        assertEquals(1, app.session.getPages().length);
    }

    @Test
    public void theListOpensAndDeletesSavedPages() throws Exception
    {
        start("memory");
        open(0, 2);
        command(app.screen.nextCommand);
        mark(new int[] {20});
        command(app.screen.exitCommand);
        select(5);
        command(app.screen.nextCommand);
        command(app.screen.nextCommand);
        mark(new int[] {30, 31});
        closeContents();

        select(2);
        assertEquals(1, app.menuCanvas.level);
        byte rows[][] = app.menuCanvas.items;
        assertEquals(2, rows.length);
        // entry number (digit - 1) at 1, name from 4, section number after the name
        assertEquals(1, rows[1][1]);
        assertArrayEquals(new byte[] {30, 31}, new byte[] {rows[1][4], rows[1][5]});
        // The section number sits at name length plus 12: index 14 for this two-glyph name, and 13
        // for row 0, which was saved in section 2.
        assertEquals(5, rows[1][2 + 12]);
        assertEquals(2, rows[0][1 + 12]);
        select(1);
        assertEquals(5, app.pageNumber);
        assertPage(5, 3);

        command(app.screen.exitCommand);
        select(2);
        // Delete works on selectedIndex, so row 0 goes and the row named from glyph 30 moves to
        // index 0.
        input(() -> {
            app.menuCanvas.selectedIndex = 0;
            app.menuCanvas.commandAction(app.menuCanvas.deleteCommand, app.menuCanvas);
        });
        rows = app.menuCanvas.items;
        assertEquals(1, rows.length);
        assertEquals(30, rows[0][4]);
    }

    @Test
    public void savedPagesOutliveARestart() throws Exception
    {
        start("file");
        // The file store may keep pages from earlier runs, so the new page is expected right after
        // the count taken here.
        int before = app.session.getPages().length;
        open(1, 3);
        mark(new int[] {40, 41, 42});
        input(() -> app.exit());
        start("file");
        Page saved[] = app.session.getPages();
        assertEquals(before + 1, saved.length);
        assertArrayEquals(new byte[] {40, 41, 42}, saved[before].title);
    }

    @Test
    public void aFullStoreSavesNothing() throws Exception
    {
        start("memory");
        open(0, 0);
        // Record 1 holds the position, so 100 pages make 101 records and the next save is refused
        // with status 7, shown in message mode 3.
        for(int i = 0; i < 100; i++)
            app.session.savePage("x");
        assertEquals(100, app.session.getPages().length);
        mark(new int[] {9});
        assertEquals(7, app.session.state);
        assertEquals(3, app.screen.mode);
        assertEquals(100, app.session.getPages().length);
    }
}
