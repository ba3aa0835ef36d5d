package Pribeza;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * The book in g.chs: an unsigned short section count, each section's start as an int, then the
 * text. Sections 0-53 and 54-107 are the two versions of the 54 sections, and 108-114 the texts
 * that selectOption opens. status <= 0 is left as found (-1 a book section, -2 ... -8 section
 * 106 - status); a positive status is a message code.
 */
final class Paginator
{

    short maxLength;
    short pageChars;
    int sectionStarts[][];
    int fullLimit;
    byte status;
    short matchPage;
    int startIndex;
    int startMode;
    int offset;
    byte result[];
    short resultLength;
    byte pattern[];
    byte marks[];
    boolean skipMarks;
    int startOffset;
    int limit;
    int position;
    int matchStart;
    short matchLength;
    int location[];
    private byte text[];
    private int section;

    /**
     * Reads the section table and the text. Any failure leaves text null and status 3.
     */
    final void build()
    {
        result = new byte[maxLength];
        location = new int[2];
        try
        {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream("g.chs"));
            sectionStarts = new int[input.readUnsignedShort()][1];
            for(int i = 0; i < sectionStarts.length; i++)
                sectionStarts[i][0] = input.readInt();
            // Search covers the book's sections, up to the first text of selectOption.
            fullLimit = sectionStarts[108][0];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte chunk[] = new byte[1024];
            for(int read; (read = input.read(chunk)) > 0;)
                bytes.write(chunk, 0, read);
            input.close();
            text = bytes.toByteArray();
        }
        catch(Exception e)
        {
            status = 3;
        }
    }

    final void clear()
    {
        status = 0;
        matchPage = -1;
    }

    final void release()
    {
        result = null;
        text = null;
    }

    /**
     * The first record of a new store: page 1 (short), then section 0 (short).
     */
    final byte[] firstRecord()
    {
        return new byte[] {0, 1, 0, 0};
    }

    /**
     * Status -1 picks section startIndex, -2 ... -8 section 106 - status. A section that is not
     * there gives status 11.
     */
    final void scan()
    {
        section = status == -1 ? startIndex : 106 - status;
        if(missing())
            status = 11;
    }

    /**
     * Copies up to maxLength bytes of the current section from offset. An offset outside the
     * section gives status 10.
     */
    final void fill()
    {
        if(missing() || offset < 0 || sectionStarts[section][0] + offset >= end(section))
        {
            status = 10;
            return;
        }
        resultLength = (short)Math.min(maxLength, end(section) - sectionStarts[section][0] - offset);
        System.arraycopy(text, sectionStarts[section][0] + offset, result, 0, resultLength);
    }

    /**
     * Finds the first match of pattern that starts in [startOffset, limit). With skipMarks set,
     * bytes found in marks are skipped inside a match. No match gives status 12.
     */
    final void search()
    {
        for(int start = startOffset; start < limit; start++)
        {
            int pos = start;
            int matched = 0;
            while(matched < pattern.length && pos < text.length)
            {
                if(matched > 0 && skipMarks && isMark(text[pos]))
                    pos++;
                else if(text[pos] == pattern[matched])
                {
                    pos++;
                    matched++;
                } else
                    break;
            }
            if(matched == pattern.length)
            {
                location[0] = start;
                locate();
                matchPage = (short)(location[1] / pageChars + 1);
                position = matchStart = start;
                matchLength = (short)(pos - start);
                status = 0;
                return;
            }
        }
        status = 12;
    }

    /**
     * Turns the absolute offset in location[0] into its section (location[0]) and the offset within
     * that section (location[1]).
     */
    final void locate()
    {
        int s = sectionStarts.length - 1;
        while(s > 0 && sectionStarts[s][0] > location[0])
            s--;
        location[1] = location[0] - sectionStarts[s][0];
        location[0] = s;
    }

    private boolean missing()
    {
        return text == null || section < 0 || section >= sectionStarts.length;
    }

    private int end(int s)
    {
        return s + 1 < sectionStarts.length ? sectionStarts[s + 1][0] : text.length;
    }

    private boolean isMark(byte b)
    {
        for(int i = 0; i < marks.length; i++)
            if(marks[i] == b)
                return true;
        return false;
    }
}
