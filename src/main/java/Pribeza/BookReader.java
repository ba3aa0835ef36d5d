/*
 * Drives paging and searching over a paginated text source and keeps bookmarks in a page store.
 * init lazily builds the Paginator and PageStore, and most methods call it when a collaborator is
 * null; close releases them and nulls the fields so the next call rebuilds them. The field state
 * carries results between calls. Positive values are error codes copied from the paginator or
 * store. A non-negative value passed into resetPosition selects a section. -1 marks a position
 * that seekPage records in the store, and -10 marks a search jump that seekPage must not record.
 * Page numbers start at 1, and each page covers pageSize bytes of the paginator's offset space.
 */
package Pribeza;

public final class BookReader
{
    Paginator paginator;
    PageStore pageStore;
    short currentPage = 0;
    short pageOffset = 0;
    /**
     * Holds a copy of the bytes from the last successful seekPage, which findPageStart scans; it
     * is sized 2*pageSize to match the paginator's maxLength.
     */
    byte[] pageBuffer;
    byte[] markerBytes = {80, 126, 83, 81, 94, (byte) 0xe0, (byte) 0xe0, (byte) 0xe0};
    short pageSize = 100;
    /**
     * Selects the search range used by search and findNext.
     */
    byte scope = 0;
    boolean skipMarks = false;
    int state = 0;
    Page pageInfo;

    /**
     * After init, state is the paginator's positive error status, else the store's status: 0, or a
     * positive message code when the store failed.
     */
    final void init()
    {
	if(paginator == null)
	    {
		paginator = new Paginator();
		// The paginator may return up to two pages' worth of bytes, which is why pageBuffer below
		// is also 2*pageSize.
		paginator.maxLength = (short) (2*pageSize);
		paginator.pageChars = pageSize;
		paginator.clear();
		paginator.build();
	    }
	else
	    paginator.status = (byte) 0;
	if(pageStore == null)
	    {
		pageStore = new PageStore();
		pageStore.title = "Sahifeh";
		if(!pageStore.exists()  )
		    {
			// A newly created store is seeded with the paginator's first record.
			pageStore.create( paginator.firstRecord() );
		    }
	    }
	else
	    paginator.status = (byte) 0;
	if(pageBuffer == null) pageBuffer = new byte[2 * pageSize];
	// currentPage 0 means nothing has been loaded yet, so the first nextPage loads page 1.
	this.pageOffset = (short) (this.currentPage = (short) 0);
	if(pageInfo == null) pageInfo = new Page();
	state = paginator.status; 
	if(state == 0) state = pageStore.status;
    }

    /**
     * Nulling every collaborator makes the next getPages, deletePage, savePage or seek path call
     * init again.
     */
    final void close()
    { release(); paginator = null; pageStore = null; pageBuffer = null; pageInfo = null; }

    final Page[] getPages()
    {
	// A leftover positive error is cleared so that a stale code is not reported; negative markers
	// such as -1 are kept.
	if(state>0) state = 0;
	if(pageStore == null) init();
	pageStore.refresh();
	if(pageStore.status > 0) { state = pageStore.status; }
	return pageStore.pages;
    }

    final void deletePage(byte index)
    {
	if(state>0) state = 0;
	if(pageStore == null) init();
	pageStore.deletePage(index);
	if(pageStore.status > 0) { state = pageStore.status; }
    }

    final void savePage(String name)
    {
	if(state>0) state = 0;
	if(pageStore == null) { init(); if(state> 0) return; }
	// The saved position is an absolute offset: the current page's start inside the section, plus
	// the section start, plus pageOffset. E.g. page 3, pageSize 100, section start 500 and
	// pageOffset 40 give 200 + 500 + 40 = 740.
	pageStore.addPage( name.getBytes(), ( (this.currentPage-1) * this.pageSize) + paginator.sectionStarts[pageStore.section][0] + pageOffset );
	if(pageStore.status>0) state = pageStore.status;
    }

    final void restorePosition()
    {
	if(pageStore == null) init();
	// Passing the stored section through state makes resetPosition scan from it and leave state at
	// -1, so the following seekPage writes page and section back to the store.
	this.state = pageStore.section;
	this.resetPosition();
	this.seekPage( pageStore.page );
    }

    final void resetPosition()
    {
	if(paginator == null) init();
	if(state>=0)
	    {
		paginator.startIndex = state;
		paginator.startMode = 0;
		// (byte) 255 is -1, so state becomes -1 and the next seekPage records the position.
		paginator.status = (byte) 255;
		state = paginator.status;
		paginator.scan();
	    }
	else
	    {
		// A negative state, such as -10 from a search, scans from section 0 and is handed to the
		// paginator as its status.
		paginator.startIndex =(short) 0;
		paginator.startMode = 0;
		paginator.status = (byte) state;
		paginator.scan();
	    }
    }

    final void seekPage(short pageNum)
    {
	if(state == -1) { pageStore.page = pageNum; pageStore.section = (short) paginator.startIndex; }
	this.currentPage = pageNum;
	if(paginator == null) init();
	// -10 is passed on as -1, so the paginator treats it like a normal seek while this class still
	// knows not to touch the store.
	paginator.status = (byte) (state == -10 ? -1 : state);
	// E.g. page 3 with pageSize 100 starts at offset 200.
	paginator.offset = (pageNum-1) * this.pageSize;
	paginator.fill();
	if(paginator.status > 0)
	    {
		// On failure the page counter steps back, except at page 1, so a nextPage past the end
		// leaves the last good page current.
		if(this.currentPage != 1) { this.currentPage--; if(state == -1) pageStore.page--; }
		state = paginator.status;
		return;
	    }
	// pageOffset becomes the number of bytes the fill returned.
	this.pageOffset = paginator.resultLength;
	System.arraycopy(paginator.result, 0, pageBuffer, 0, this.pageOffset);
	state = paginator.status;
    }

    final void nextPage()
    { this.seekPage((short) (this.currentPage+1));
    }

    final void prevPage()
    {
	if(currentPage == 1) {
	    // Status 2 reports an attempt to go before the first page; no seek happens.
	    state = 2; return; }
	this.seekPage((short) ( (int)  ( 
		    (currentPage-1) ) ) );
    }

    final void release()
    {
	if(paginator != null) paginator.release();
	if(pageStore != null) pageStore.release();
    }

    final void search(byte[] pattern, byte[] marks)
    {
	if(paginator == null) init(); 
	paginator.pattern = pattern;
	paginator.marks = marks;
	paginator.limit = paginator.fullLimit;
	// Scope 0 searches from the start, 1 from the saved page, and 2 from the start up to
	// the end of the saved page.
	switch(scope)
	    {
	    case 0:
		paginator.startOffset = 0;
		break;
	    case 1:
		// E.g. section start 1000 and saved page 4 give a start of 1000 + 300 = 1300.
		paginator.startOffset = paginator.sectionStarts[pageStore.section][0] + (pageStore.page-1) * this.pageSize;
		break;
	    case 2:
		paginator.startOffset = 0;
		// E.g. section start 1000 and saved page 4 give a limit of 1400.
		paginator.limit = paginator.sectionStarts[pageStore.section][0] + pageStore.page * this.pageSize;
		break;
	    default:
		paginator.startOffset = 0;
		break;
	    }
	paginator.skipMarks = skipMarks;
	paginator.matchPage = -1;
	paginator.search();
	if(paginator.status > 0) { state = paginator.status; return; }
	// location[0] is the matched section. resetPosition scans it, then state is set to -10 so that
	// the jump to the match is not saved as the reading position.
	state = paginator.location[0];
	this.resetPosition();
	state = -10;
	this.seekPage(paginator.matchPage);
	// For a section with a single start, position is first made relative to the section, then made
	// relative to the current page at the end.
	if(paginator.sectionStarts[paginator.location[0] ].length == 1) { paginator.position -= paginator.sectionStarts[paginator.location[0]][0]; }
	// findPageStart reads pageBuffer, which the seekPage just above has filled with the match's
	// page.
	short m = findPageStart(paginator.matchPage, paginator.position);
	if(paginator.matchPage != m)
	    {
		state = -10;
		this.seekPage( m );
	    }
	if(paginator.sectionStarts[paginator.location[0] ].length == 1) { paginator.position -= (currentPage-1) * pageSize; }
    }

    /**
     * If no separator lies before the match within its page, the word began on the previous page,
     * if there is one.
     * E.g. position 250 with pageSize 100 checks the first 50 bytes.
     */
    final short findPageStart(short pageIdx, int position)
    {
	int staticOff =(int) (position % pageSize); short k = 0;
	while( k< staticOff && !( pageBuffer[k] == (byte) 0xe0) && !(pageBuffer[k] == (byte) 0xe1)  && !(pageBuffer[k] == (byte) 0xe3) ) k++;
	if(k==staticOff && pageIdx > 1) return((short) (pageIdx - 1) ); else return pageIdx;
    }

    final void findNext()
    {
	// Continues right after the previous match, so a successful search or findNext must come
	// first. Scope 1's start offset is not reapplied here.
	paginator.startOffset = paginator.matchStart + paginator.matchLength;
	paginator.limit = paginator.fullLimit;
	switch(scope)
	    {
	    case 2:
		paginator.limit = paginator.sectionStarts[pageStore.section][0] + pageStore.page * this.pageSize;
		break;
	    default: break;
	    }
	paginator.search();
	if(paginator.status > 0) { state = paginator.status; return; }
	state = paginator.location[0]; 
	this.resetPosition();
	state = -10;
	this.seekPage(paginator.matchPage);
	if(paginator.sectionStarts[paginator.location[0] ].length == 1) { paginator.position -= paginator.sectionStarts[paginator.location[0]][0]; }
	short m = this.findPageStart(paginator.matchPage, paginator.position);
	if(paginator.matchPage != m)
	    {
		state = -10;
		this.seekPage( m );
	    }
	if(paginator.sectionStarts[paginator.location[0] ].length == 1) { paginator.position -= (currentPage-1) * pageSize; }
    }

}
