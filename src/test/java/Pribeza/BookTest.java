package Pribeza;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules of Paginator that reading, saved pages and search rest on.
 */
public class BookTest extends MidletTest
{

    @Test
    public void sectionsAndTheirPages() throws Exception
    {
        start("memory");
        Paginator book = app.session.paginator;
        int starts[] = new int[book.sectionStarts.length];
        for(int s = 0; s < starts.length; s++)
            starts[s] = book.sectionStarts[s][0];
        // an offset just before a section start belongs to the one before; 109 is empty
        book.location[0] = starts[3] - 1;
        book.locate();
        assertEquals(2, book.location[0]);
        assertEquals(starts[3] - 1 - starts[2], book.location[1]);
        book.location[0] = starts[110];
        book.locate();
        assertEquals(110, book.location[0]);
        assertEquals(0, book.location[1]);

        book.status = -1;
        book.startIndex = starts.length;
        book.scan();
        assertEquals(11, book.status);
        book.status = -3;
        book.scan();
        book.offset = 0;
        book.fill();
        assertEquals(10, book.status);

        // the last page holds what is left of its section, and no more
        book.status = -1;
        book.startIndex = 7;
        book.scan();
        book.offset = section(7).length - 5;
        book.fill();
        assertEquals(-1, book.status);
        assertEquals(5, book.resultLength);
        book.offset = section(7).length;
        book.fill();
        assertEquals(10, book.status);
        // a match at the very start of a page began on the page before, unless that is page 1
        assertEquals(1, app.session.findPageStart((short)2, app.session.pageSize));
        assertEquals(1, app.session.findPageStart((short)1, 0));
    }

    @Test
    public void aMatchStartsInsideTheLimits() throws Exception
    {
        start("memory");
        Paginator book = app.session.paginator;
        book.pattern = new byte[] {9, 10, 11};
        book.marks = new byte[] {-15};
        book.skipMarks = true;
        book.startOffset = book.sectionStarts[10][0];
        book.limit = book.fullLimit;
        book.search();
        assertEquals(10, book.location[0]);
        assertEquals(4, book.matchLength);
        int at = book.matchStart;

        book.startOffset = at + 1;
        book.search();
        assertEquals(60, book.location[0]);
        book.startOffset = at;
        book.limit = at;
        book.search();
        assertEquals(12, book.status);
        book.limit = at + 1;
        book.search();
        assertEquals(0, book.status);
        assertEquals(at, book.position);
        book.skipMarks = false;
        book.search();
        assertEquals(12, book.status);
    }
}
