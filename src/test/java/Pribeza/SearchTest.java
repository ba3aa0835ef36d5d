package Pribeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Search and Find Next. The glyph word 9 10 11 stands in sections 2 (pages 1 and 4), 5 and 60,
 * and with a mark inside in section 10.
 */
public class SearchTest extends MidletTest
{

    private ResultCanvas query;

    private void showQuery() throws InterruptedException
    {
        select(3);
        for(int i = 0; i < 100 && !(display.getCurrent() instanceof ResultCanvas); i++)
            Thread.sleep(20);
        query = (ResultCanvas)display.getCurrent();
    }

    /**
     * Menu entry 3, then * and # as given, then the word picked glyph by glyph.
     */
    private void openQuery(int stars, int pounds) throws InterruptedException
    {
        showQuery();
        for(int i = 0; i < stars; i++)
            key(query, Canvas.KEY_STAR);
        for(int i = 0; i < pounds; i++)
            key(query, Canvas.KEY_POUND);
        key(query, query.getKeyCode(Canvas.FIRE));
        key(query, query.getKeyCode(Canvas.RIGHT));
        key(query, Canvas.KEY_NUM5);
        key(query, Canvas.KEY_NUM6);
        key(query, Canvas.KEY_NUM5);
    }

    /**
     * Searches, then goes on with Find Next until the message; returns the section and page of
     * every match, each checked to be highlighted on the page shown.
     */
    private String matches() throws Exception
    {
        String found = "";
        command(query, query.okCommand);
        for(int next = 0; app.state == 14; next++)
        {
            assertEquals(0, app.screen.mode);
            assertTrue(app.screen.findEnabled);
            Paginator book = app.session.paginator;
            assertPage(book.location[0], app.session.currentPage);
            byte word[] = new byte[book.matchLength];
            System.arraycopy(app.session.pageBuffer, book.position, word, 0, word.length);
            assertEquals(9, word[0]);
            assertEquals(11, word[word.length - 1]);
            found += book.location[0] + "/" + app.session.currentPage + " ";
            if(next % 2 == 0)
                command(app.screen.findNextCommand);
            else
                key(app.screen, Canvas.KEY_NUM3);
        }
        assertEquals(12, app.session.state);
        command(app.screen.okCommand);
        assertShown(app.menuCanvas);
        return found;
    }

    @Test
    public void searchFindsEveryMatchInTurn() throws Exception
    {
        start("memory");
        openQuery(0, 0);
        assertEquals(3, query.length);
        assertEquals("2/1 2/4 5/2 60/1 ", matches());
        openQuery(1, 0);
        assertEquals("2/1 2/4 5/2 10/2 60/1 ", matches());
        openQuery(0, 0);
        assertTrue(query.skipMarks);
    }

    @Test
    public void theScopeFollowsTheSavedPage() throws Exception
    {
        start("memory");
        open(0, 5);
        closeContents();
        openQuery(0, 1);
        assertEquals("5/2 60/1 ", matches());
        open(0, 2);
        closeContents();
        // the query opens with the session's scope, 1, so one # gives 2
        openQuery(0, 1);
        assertEquals(2, query.scope);
        assertEquals("2/1 ", matches());
    }

    @Test
    public void anEmptyQueryDoesNothingAndBackLeaves() throws Exception
    {
        start("memory");
        showQuery();
        key(query, Canvas.KEY_POUND);
        key(query, Canvas.KEY_POUND);
        key(query, Canvas.KEY_POUND);
        assertEquals(0, query.scope);
        command(query, query.okCommand);
        assertShown(query);
        command(query, query.backCommand);
        assertShown(app.menuCanvas);
        assertEquals(0, app.menuCanvas.level);
    }
}
