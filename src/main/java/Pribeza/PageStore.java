package Pribeza;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The reading position and the saved pages, in the RecordStore named title. Record 1 holds page
 * and section as two shorts; every later record is one saved page: its target as an int, then
 * its name. status is 0 after a call that worked, else a message code: 5 when the RecordStore
 * failed, 7 when it is full.
 */
final class PageStore
{

    String title;
    short page;
    short section;
    int status;
    Page pages[] = new Page[0];
    private int recordIds[] = new int[0];
    private RecordStore store;

    /**
     * Opens the store if it is there and reads the position from its first record.
     */
    final boolean exists()
    {
        status = 0;
        try
        {
            store = RecordStore.openRecordStore(title, false);
            readPosition(store.getRecord(1));
        }
        catch(RecordStoreNotFoundException e)
        {
            return false;
        }
        catch(Exception e)
        {
            status = 5;
        }
        return true;
    }

    /**
     * Creates the store with first as its position record.
     */
    final void create(byte first[])
    {
        status = 0;
        try
        {
            store = RecordStore.openRecordStore(title, true);
            store.addRecord(first, 0, first.length);
            readPosition(first);
        }
        catch(Exception e)
        {
            status = 5;
        }
    }

    /**
     * Reads the saved pages, in the order they were added.
     */
    final void refresh()
    {
        status = 0;
        try
        {
            Page found[] = new Page[store.getNumRecords() - 1];
            int ids[] = new int[found.length];
            int n = 0;
            for(int id = 2; n < found.length; id++)
            {
                byte record[];
                try
                {
                    record = store.getRecord(id);
                }
                catch(Exception deleted)
                {
                    continue;
                }
                Page entry = new Page();
                for(int b = 0; b < 4; b++)
                    entry.target = entry.target << 8 | record[b] & 0xff;
                entry.titleLength = record.length - 4;
                entry.title = new byte[entry.titleLength];
                System.arraycopy(record, 4, entry.title, 0, entry.titleLength);
                ids[n] = id;
                found[n++] = entry;
            }
            pages = found;
            recordIds = ids;
        }
        catch(Exception e)
        {
            status = 5;
        }
    }

    /**
     * Saves a page named title at target. With 100 pages stored nothing is added and status is 7.
     */
    final void addPage(byte title[], int target)
    {
        status = 0;
        try
        {
            if(store.getNumRecords() > 100)
            {
                status = 7;
                return;
            }
            byte record[] = new byte[title.length + 4];
            for(int b = 0; b < 4; b++)
                record[b] = (byte)(target >> 24 - 8 * b);
            System.arraycopy(title, 0, record, 4, title.length);
            store.addRecord(record, 0, record.length);
        }
        catch(Exception e)
        {
            status = 5;
        }
    }

    /**
     * Deletes pages[index], then reads the pages again.
     */
    final void deletePage(byte index)
    {
        try
        {
            store.deleteRecord(recordIds[index]);
            refresh();
        }
        catch(Exception e)
        {
            status = 5;
        }
    }

    /**
     * Writes the position back and closes the store. A second call does nothing.
     */
    final void release()
    {
        if(store == null)
            return;
        try
        {
            byte record[] = {(byte)(page >> 8), (byte)page, (byte)(section >> 8), (byte)section};
            store.setRecord(1, record, 0, record.length);
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            status = 5;
        }
        store = null;
    }

    private void readPosition(byte record[])
    {
        page = (short)(record[0] << 8 | record[1] & 0xff);
        section = (short)(record[2] << 8 | record[3] & 0xff);
    }
}
