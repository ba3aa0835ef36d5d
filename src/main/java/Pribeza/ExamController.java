/*
 * Drives a paged reader on a MIDlet display: user actions change a BookReader session, and the
 * session's result picks what is drawn next. Each action (advance, selectOption, submit, findNext,
 * openItem, goToPage) calls the session and then tests session.state. A positive value goes to
 * showMessage, which renders a message. Zero or a negative value goes to showResults or showMatch,
 * which lay out page text. All of them set state and end in showScreen, which picks the canvas and
 * hands it painter.buffer. The single TextRenderer is shared, so every render first sets its
 * width, height, colour and direction and reads buffer only afterwards. The constructor must run
 * first, because it loads glyphs and sizes pages before any screen is built.
 */
package Pribeza;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Switches between the menu, page, info and result screens and keeps state, the current screen
 * code, in step with session.state.
 */
final class ExamController
{

    /**
     * Owner whose Display every screen switch goes through; exit clears it.
     */
    Pribeza_2 midlet;
    CarouselCanvas menuCanvas;
    PageCanvas screen;
    int width;
    int height;
    TextRenderer painter;
    int selectedIndex;
    int state;
    BookReader session;
    InfoCanvas infoCanvas;
    /**
     * Scratch output of encodeDigits; ten bytes hold every digit of any non-negative int, since
     * 2147483647 has ten digits.
     */
    byte digitBuffer[] = new byte[10];
    Image numberImage;
    /**
     * The paginator.startIndex that numberImage was last drawn for; showResults and showMatch
     * redraw only when it differs.
     */
    int pageNumber;
    /**
     * Colours are picked only by fixed index (12, 13, 17 and 18 here).
     */
    int palette[] = {
        0, 16777215, 13619199, 10994143, 13314491, 16777096, 13434815, 8627843, 15987639, 11513609,
        15859894, 10630791, 14663335, 11173177, 16764159, 10033049, 12303291, 16770731, 16777215
    };

    public ExamController(Pribeza_2 owner, int screenWidth, int screenHeight)
    {
        numberImage = null;
        pageNumber = -1;
        midlet = owner;
        width = screenWidth;
        height = screenHeight;
        painter = new TextRenderer();
        painter.loadGlyphs();
        menuCanvas = new CarouselCanvas(this, (byte)3);
        screen = new PageCanvas(this);
        // Rough characters per page: text area width times height, divided by minLineHeight and by
        // 6. For example, width 176, height 208, barHeight plus labelOffset 20 and minLineHeight
        // 12 give 163 * 186 = 30318, then 2526, then 421.
        short capacity = (short)(((width - 13) * (height - (screen.barHeight + screen.labelOffset + 2))) / painter.minLineHeight / 6);
        session = new BookReader();
        // Both limits are set before session.init runs, so the session and the renderer share one
        // page size.
        session.pageSize = capacity;
        painter.maxLength = session.pageSize;
        painter.highlightMode = 1;
        session.init();
        // Both branches draw the number image; only a positive session state is copied, otherwise
        // state keeps its default 0.
        if(session.state > 0)
        {
            renderPageNumber();
            state = session.state;
        } else
        {
            renderPageNumber();
        }
    }

    final void showScreen(Image image)
    {
        // State picks the screen: 0 shows the main menu, 1 and 14 show the page with a number
        // label, 13 shows results, and others call showPage with a mode derived from state.
        switch(state)
        {
        case 0: // '\0'
            infoCanvas = null;
            showMenu((byte)0);
            break;

        case 1: // '\001'
        case 14: // '\016'
            // The current page is drawn as a 45-wide right-to-left strip; for example, page 123
            // fills digitBuffer with {2, 1, 0} and a count of 3.
            byte digitCount = encodeDigits(session.currentPage);
            painter.backgroundColor = palette[12];
            painter.width = 45;
            painter.height = (short)painter.minLineHeight;
            painter.rightToLeft = true;
            painter.renderText(digitBuffer, (short)0, (short)digitCount);
            screen.labelImage = painter.buffer;
            screen.iconImage = numberImage;
            // Only state 1 passes 0. State 14, from showMatch, passes -1.
            screen.showPage(image, (byte)(state != 1 ? -1 : 0));
            Display.getDisplay(midlet).setCurrent(screen);
            break;

        case 13: // '\r'
            // ResultCanvas receives the options stored earlier by setOptions.
            ResultCanvas result = new ResultCanvas(this, session.skipMarks, session.scope);
            Display.getDisplay(midlet).setCurrent(result);
            break;

        case 15: // '\017'
            screen.showPage(image, state);
            Display.getDisplay(midlet).setCurrent(screen);
            break;

        default:
            // The mode is state minus one: state 4 set by showMessage gives 3, 5 gives 4, 6 gives
            // 5, and 2 gives 1.
            screen.showPage(image, state - 1);
            Display.getDisplay(midlet).setCurrent(screen);
            break;
        }
    }

    private void renderPageNumber()
    {
        // The label shows pageNumber % 54 + 1 split into units and tens glyphs. The initial -1
        // gives (-1 % 54) + 1 = 0, so both bytes are -1 and the tens byte becomes -32. For 60, the
        // result is 7, so the units byte is 6 and the tens byte becomes -32.
        session.markerBytes[6] = (byte)((pageNumber % 54 + 1) % 10 - 1);
        session.markerBytes[7] = (byte)((pageNumber % 54 + 1) / 10 - 1);
        if(session.markerBytes[7] == -1)
            session.markerBytes[7] = -32;
        painter.backgroundColor = palette[13];
        painter.width = (short)(width - 4);
        numberImage = null;
        painter.height = (short)painter.minLineHeight;
        painter.rightToLeft = true;
        painter.renderText(session.markerBytes, (short)0, (short)session.markerBytes.length);
        numberImage = painter.buffer;
    }

    final void advance()
    {
        // selectedIndex is copied into session.state before the move, so the session sees the last
        // selection or -1.
        session.state = selectedIndex;
        switch(state)
        {
        case 0: // '\0'
            session.restorePosition();
            break;

        case 1: // '\001'
            session.nextPage();
            break;

        case 2: // '\002'
            session.prevPage();
            break;

        case 3: // '\003'
            // seekPage needs loaded content.
            if(session.pageStore == null)
                session.init();
            session.seekPage((short)1);
            break;
        }
        // States other than 0 to 3 move nothing but still reach this test and redisplay.
        if(session.state > 0)
        {
            state = session.state;
            showMessage();
            return;
        } else
        {
            showResults();
            return;
        }
    }

    final void savePage(String name)
    {
        // A fresh InfoCanvas is built on the next showInfo call.
        infoCanvas = null;
        session.savePage(name);
        if(session.state > 0)
        {
            // A failed save is reported with message 3.
            state = 7;
            showMessage();
        } else
        {
            // State 0 makes advance reopen the page being read.
            state = 0;
            advance();
        }
    }

    /**
     * Created lazily and then reused until savePage or showScreen in state 0 clears it.
     */
    final void showInfo()
    {
        if(infoCanvas == null)
            infoCanvas = new InfoCanvas(this);
        Display.getDisplay(midlet).setCurrent(infoCanvas);
    }

    /**
     * Builds one row per saved page, titleLength + 16 bytes long. Byte 0 is 3, bytes 1 to 3 hold
     * the item number padded from suffix, and the title starts at 4. The suffix tail follows, then
     * the section number and -40, then filler up to the end.
     */
    final void showItems()
    {
        // -1 marks that no list entry is selected yet.
        selectedIndex = -1;
        byte suffix[] = {-31, -31, -31, -31, -32, -41, 43, 35, 83, 23, -32};
        Page entries[] = session.getPages();
        byte rows[][] = new byte[entries.length][];
        for(int i = 0; i < entries.length; i++)
        {
            rows[i] = new byte[entries[i].titleLength + 16];
            System.arraycopy(entries[i].title, 0, rows[i], 4, entries[i].titleLength);
            rows[i][0] = 3;
            byte digitCount = encodeDigits(i + 1);
            System.arraycopy(digitBuffer, 0, rows[i], 1, digitCount);
            // The number is padded to three bytes: item 1 gives one digit at byte 1 plus
            // suffix[1..2]; item 10 gives digits {-1, 0} plus suffix[2].
            System.arraycopy(suffix, digitCount, rows[i], digitCount + 1, 3 - digitCount);
            // The eight bytes suffix[3..10] fill bytes titleLength + 4 to titleLength + 11.
            System.arraycopy(suffix, 3, rows[i], 4 + entries[i].titleLength, suffix.length - 3);
            // paginator.location is used as scratch to find each entry's page, so after the loop
            // location[0] holds the last entry's section.
            session.paginator.location[0] = entries[i].target;
            session.paginator.locate();
            // The shown number is location[0] % 54 + 1, which is 1 to 54 for a non-negative
            // section, so one or two digits are written at titleLength + 12.
            byte pageDigits = encodeDigits(session.paginator.location[0] % 54 + 1);
            System.arraycopy(digitBuffer, 0, rows[i], entries[i].titleLength + 12, pageDigits);
            rows[i][entries[i].titleLength + 12 + pageDigits] = -40;
            pageDigits++;
            // pad the rest of the row with filler glyphs
            byte pos = (byte)(entries[i].titleLength + 12 + pageDigits);
            while(rows[i].length > pos) 
                rows[i][pos++] = -31;
        }

        byte title[] = {
            72, 119, 113, 83, 41, -32, 79, 26, 104
        };
        menuCanvas.savedIndices[1] = 0;
        // Unlike the fixed menus, this list is shown with the final flag true.
        menuCanvas.showMenu((byte)1, rows, title, true);
        menuCanvas.showNotify();
        Display.getDisplay(midlet).setCurrent(menuCanvas);
    }

    /**
     * Lays out the page at session.pageOffset and shows it. If layout reports an error, a message
     * is shown instead.
     */
    private void showResults()
    {
        if(session.paginator.startIndex != pageNumber)
        {
            pageNumber = session.paginator.startIndex;
            renderPageNumber();
        }
        painter.rightToLeft = true;
        // selectedIndex -1, set by goToPage, openItem and searches, picks palette[17]; any other
        // value picks palette[18].
        painter.backgroundColor = selectedIndex != -1 ? palette[18] : palette[17];
        // Margins are reset here because layout takes the full text area.
        painter.marginLeft = 0;
        painter.marginTop = 0;
        painter.width = (short)(width - 13);
        painter.height = (short)(height - (screen.barHeight + screen.labelOffset + 2));
        painter.layoutText(session.pageBuffer, session.pageOffset);
        // The offset moves to where the rendered text starts, the page's first word, which
        // savePage saves. This happens even when an error code follows.
        session.pageOffset = painter.lineStart;
        if(painter.status != 0)
        {
            state = painter.status;
            showMessage();
            return;
        }
        // Session -1 maps to state 1 (page with label), -6 maps to 5 (showPage mode 4), and
        // anything else, such as -10 from openItem, maps to 6 (mode 5).
        state = session.state != -1 ? session.state != -6 ? 6 : 5 : 1;
        showScreen(painter.buffer);
    }

    /**
     * Shows the page with the current search match marked, using the same geometry as showResults
     * but without resetting margins or moving pageOffset.
     */
    private void showMatch()
    {
        if(session.paginator.startIndex != pageNumber)
        {
            pageNumber = session.paginator.startIndex;
            renderPageNumber();
        }
        painter.rightToLeft = true;
        painter.backgroundColor = selectedIndex != -1 ? palette[18] : palette[17];
        painter.width = (short)(width - 13);
        painter.height = (short)(height - (screen.barHeight + screen.labelOffset + 2));
        // Mode 2 applies only to this call; restoring 1 keeps later layouts unmarked.
        painter.highlightMode = 2;
        // A single mark covers matchLength characters from paginator.position.
        int marks[] = new int[1];
        marks[0] = session.paginator.position;
        painter.setHighlights(session.pageBuffer, session.pageOffset, marks, session.paginator.matchLength);
        painter.highlightMode = 1;
        state = 14;
        showScreen(painter.buffer);
    }

    final void deleteItem(byte index)
    {
        // The list is rebuilt at once because later indices shift after a deletion.
        session.deletePage(index);
        showItems();
    }

    final void selectItemAt(byte index)
    {
        // The index refers to the order of getPages, the same order showItems used to number its
        // rows.
        openItem(session.getPages()[index].target);
    }

    private void releaseSession()
    {
        if(session != null)
            session.release();
    }

    /**
     * Releases and closes the session, then drops the references to the renderer and canvases.
     */
    final void release()
    {
        releaseSession();
        session.close();
        session = null;
        painter = null;
        menuCanvas = null;
        screen = null;
    }

    final void exit()
    {
        // destroyApp runs while midlet is still set, and only then is the reference cleared.
        midlet.destroyApp(true);
        midlet = null;
    }

    final void setSelection(int value)
    {
        selectedIndex = value;
        // The value is both remembered locally and passed to the session before its position is
        // reset.
        session.state = value;
        session.resetPosition();
    }

    final void selectOption(byte option)
    {
        // Maps the option to a session status: option 0 gives 1, option 1 gives 0, and option 2
        // gives -1.
        selectedIndex = (byte)(option * -1 + 1);
        session.state = selectedIndex;
        session.resetPosition();
        session.seekPage((short)1);
        if(session.state > 0)
        {
            state = session.state;
            showMessage();
        } else
        {
            // Lays out like showResults but always uses palette[18], keeps pageOffset and does not
            // refresh the page number.
            painter.rightToLeft = true;
            painter.backgroundColor = palette[18];
            painter.marginLeft = 0;
            painter.marginTop = 0;
            painter.width = (short)(width - 13);
            painter.height = (short)(height - (screen.barHeight + screen.labelOffset + 2));
            painter.layoutText(session.pageBuffer, session.pageOffset);
            state = session.state != -1 ? session.state != -6 ? 6 : 5 : 1;
            showScreen(painter.buffer);
        }
    }

    /**
     * Turns state into a message and the next state, then shows it with showScreen.
     */
    final void showMessage()
    {
        byte messages[][] = {
            {
                72, 119, 113, 33, -32, 75, 107, 103, -32, 61, 
                66, 106, 43, -32, 80, 88, 38, 45, 43, -46
            }, {
                79, 97, 83, 78, 24, 33, -32, 38, 81, 105, 
                -32, 76, 109, 83, 39, -32, 62, 33, -32, 63, 
                83, 81, 83, 60, -32, 45, 70, 126, 88, -46, 
                -31, -32, 62, 83, -32, 14, 45, 46, 61, 23, 
                -32, 79, 106, 74, 120, 126, 86, -32, 62, 90, 
                38, 23, -32, 71, 124, 83, -32, 12, -32, 78, 
                97, 119, 83, -32, 80, 98, 90, 38, 41, -32, 
                69, 106, 43, -32, 45, 38, -32, 66, 26, 86, 
                -32, 38, 45, 38, 82, 33, -32, 69, 88, 79, 
                83, 41, -32, 61, -32, 79, 113, 117, 106, 78, 
                83, 41, -32, 79, 119, 126, 88, -32, 64, 90, 
                -32, 12, -32, 62, 90, 38, 23, -32, 79, 83, 
                -32, 38, 45, 70, 83, 58, -32, 80, 124, 83, 
                81, 126, 88, -46, -31, -29, -99, -111, -109, -31, 
                -46, -31, -97, -115, -97, -110, -97, -102, -122, -97, 
                -114, -31, -64, -31, -99, -111, -110, -116, -97, -99, 
                -116, -29, -31, 62, 90, 38, 23, -32, 64, 26, 
                126, 33, -32, 79, 113, 117, 106, 78, 83, 41, 
                -32, 43, 81, 122, 90, -32, 12, -32, 62, 33, 
                -32, 70, 83, 81, 86, -32, 71, 90, 76, 86, 
                -32, 79, 90, 38, 66, 24, 33, -32, 80, 124, 
                83, 81, 126, 88, -46
            }, {
                78, 97, 119, 83, -32, 80, 90, 59, -32, 38, 
                74, 91, 38, 45, -32, 45, 38, -32, 79, 111, 
                88, 43, 38, -32, 80, 117, 84, -32, 80, 124, 
                83, 81, 126, 88, -46
            }, {
                71, 124, 83, -32, 79, 34, -32, 64, 106, 38, 
                80, 126, 88, -32, 68, 88, 38, 76, 110, 90, 
                -32, -1, -1, 0, -32, -34, -31, 72, 119, 113, 
                33, -32, 79, 26, 104, -34, -31, -32, 43, 38, 
                71, 109, 33, -32, 62, 83, 71, 126, 88, -46
            }, {
                72, 119, 113, 33, -32, 79, 106, 45, 43, -32, 
                80, 98, 90, -32, 61, 66, 106, 43, -32, 80, 
                88, 38, 45, 43, -46
            }, {
                76, 123, 124, 33, -32, 79, 106, 45, 43, -32, 
                80, 98, 90, -32, 81, 83, 74, 86, -32, 80, 
                116, 88, -46
            }, {
                71, 124, 83, 45, 22, -32, 70, 106, 45, 22, 
                -32, 61, 38, 45, 43, -32, 71, 88, 22, -32, 
                38, 71, 109, 107, 83, 22, -32, 79, 34, -32, 
                62, 83, 71, 88, -46
            }, {
                71, 124, 83, 45, 22, -32, 43, 35, 83, 23, 
                -32, 61, 38, 45, 43, -32, 71, 88, 22, 12, 
                -32, 38, 71, 109, 107, 83, 22, -32, 79, 34, 
                -32, 62, 83, 71, 88, -46, -31, -32, 72, 113, 
                126, 119, 33, -32, 70, 111, 83, 43, 81, 33, 
                12, -32, 3, 4, -32, -31, 43, 35, 83, -32, 
                43, 45, -32, 69, 106, 43, -32, 66, 83, 23, 
                -32, 43, 38, 43, 22, -32, 38, 70, 86, -46, 
                -31
            }, {
                71, 124, 83, 45, 22, -32, 14, 81, 33, -32, 
                61, 38, 45, 43, -32, 71, 88, 22, -32, 38, 
                71, 109, 107, 83, 22, -32, 79, 34, -32, 62, 
                83, 71, 88, -46
            }
        };

        // The message area is two text lines plus 2 pixels tall.
        painter.height = (short)(painter.minLineHeight * 2 + 2);
        painter.width = (short)(width - 13);
        painter.rightToLeft = true;
        painter.backgroundColor = palette[17];
        switch(state)
        {
        case 1: // '\001'
        case 3: // '\003'
        case 5: // '\005'
            // States 1, 3 and 5 share one message and continue in state 4, which showScreen shows
            // as mode 3.
            state = 4;
            painter.renderText(messages[2], (short)0, (short)messages[2].length);
            break;

        case 10: // '\n'
            state = 4;
            painter.renderText(messages[0], (short)0, (short)messages[0].length);
            break;

        case 11: // '\013'
            state = 4;
            painter.renderText(messages[4], (short)0, (short)messages[4].length);
            break;

        case 7: // '\007'
            state = 4;
            painter.renderText(messages[3], (short)0, (short)messages[3].length);
            break;

        case 12: // '\f'
            // Only this message leads to state 2, which showScreen shows as mode 1.
            state = 2;
            painter.renderText(messages[5], (short)0, (short)messages[5].length);
            break;

        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
            screen.returnCode = 4;
            // The message index uses state before it is overwritten, so states 16 to 18 pick
            // messages 6 to 8; this is why state = 4 comes after.
            painter.renderText(messages[state - 10], (short)0, (short)messages[state - 10].length);
            state = 4;
            break;

        case 2: // '\002'
        case 4: // '\004'
            // Leaves the current display untouched.
            return;

        default:
            // Any other code is shown as its digits; for example, state 8 renders one glyph, 7.
            byte digitCount = encodeDigits(state);
            painter.renderText(digitBuffer, (short)0, (short)digitCount);
            state = 4;
            break;
        }
        showScreen(painter.buffer);
    }

    final void showMenu(byte menu)
    {
        // Menus 0, 2, 3 and 4 use fixed rows; menu 1 loads its rows from a resource. Every branch
        // ends at showNotify and setCurrent.
        if(menu == 0)
        {
            byte items[][] = {
                {
                    13, 14, 69, 90, 81, 105, -32, 72, 119, 113, 
                    33, -32, 79, 105, -32, 43, 70, 109, 90, 70, 
                    34, -32, 62, 33, -32, 14, 69, 90, 81, 105, 
                    -32, 72, 119, 113, 33, -32, 79, 97, 83, 78, 
                    24, 33, -32, 71, 88, 22
                }, {
                    5, 74, 26, 90, 70, 86, -32, 74, 26, 90, 
                    70, 86, -32, 43, 35, 83, 37, 83
                }, {
                    9, 72, 119, 113, 83, 41, -32, 79, 26, 104, 
                    -32, 43, 70, 109, 90, 70, 34, -32, 62, 33, 
                    -32, 72, 119, 113, 83, 41, -32, 35, 123, 83, 
                    79, 86, -32, 77, 89, 38, 45, 23, -32, 71, 
                    88, 22
                }, {
                    5, 66, 115, 109, 111, 106, -32, 66, 115, 109, 
                    111, 106, 23, -32, 76, 123, 124, 33, 38, 23, -32, 
                    43, 45, -32, 79, 109, 105
                }, {
                    10, 62, 90, 61, -32, 62, 33, -32, -46, -46, 
                    -46, -32, 79, 90, 38, 66, 24, 33, -32, 70, 
                    90, 81, 31, -32, 62, 33, -32, 43, 35, 83
                }, {
                    13, 38, 52, 123, 83, 35, 83, 41, -32, 76, 
                    109, 126, 107, 33, -32, 38, 52, 123, 83, 35, 
                    83, 64, 34, -32, 43, 45, 62, 83, 45, 22, 
                    -32, 38, 81, 105, -32, 76, 109, 126, 107, 33
                }, {
                    6, 45, 38, 37, 125, 124, 83, -32, 45, 38, 
                    37, 125, 124, 83, 23, -32, 38, 70, 109, 119, 
                    83, 43, 22, -32, 38, 46, -32, 76, 109, 126, 
                    107, 33
                }, {
                    7, 43, 45, 62, 83, 45, 22, 23, -32, 43, 
                    45, 62, 83, 45, 22, -32, 64, 106, 78, 126, 
                    88, 76, 125, 125, 88, 22, -32, -46, -46, -46
                }, {
                    4, 69, 90, 61, 16, -32, 69, 90, 61, 16, 
                    -32, 38, 46, -32, 80, 90, 59, -32, 38, 74, 
                    91, 38, 45
                }
            };

            byte title[] = {
                72, 113, 126, 119, 33, -32, 70, 111, 83, 43, 
                81, 33
            };
            menuCanvas.showMenu((byte)0, items, title, false);
        } else
        if(menu == 2)
        {
            byte items[][] = {
                {
                    9, 64, 106, 38, 74, 120, 125, 83, 79, 33, 
                    -32, 75, 106, 38, 80, 126, 105, -32, 61, -32, 
                    79, 106, 38, 45, 43, -32, 79, 90, 62, 106, 
                    52, -32, 62, 33, -32, 68, 100, -32, 80, 116, 
                    90
                }, {
                    6, 69, 83, 43, 79, 126, 105, 69, 83, 43, 
                    79, 126, 105, -32, 64, 106, 78, 126, 88, -32, 
                    76, 109, 126, 107, 33, -32, 72, 113, 126, 119, 
                    33, -32, 70, 111, 83, 43, 81, 33
                }, {
                    15, 63, 83, 45, 48, -32, 14, 70, 83, 60, 
                    -32, 38, 74, 91, 38, 45, -32, 43, 45, 62, 
                    83, 45, 22, -32, 64, 106, 78, 126, 88, -32, 
                    76, 125, 125, 88, 22, -32, 80, 90, 59, -32, 
                    38, 74, 91, 38, 45
                }, {
                    6, -65, -73, -67, -84, -67, -31, 63, 116, 109, 
                    126, 107, 83, 60, -32, 35, 123, 124, 34, -32, 
                    64, 106, 78, 126, 88, -32, 80, 90, 59, -32, 
                    38, 74, 91, 38, 45
                }
            };

            byte title[] = {
                43, 45, 62, 83, 45, 22, 23
            };
            menuCanvas.showMenu((byte)1, items, title, false);
        } else
        if(menu == 4)
        {
            byte items[][] = {
                {
                    4, 35, 90, 62, 34, 74, 26, 90, 70, 86, 
                    -32, -45, -31, -32, 43, 35, 83, 37, 83, -32, 
                    62, 33, -32, 46, 62, 83, 60, -32, 35, 90, 
                    62, 34
                }, {
                    5, 74, 83, 45, 70, 34, 74, 26, 90, 70, 
                    86, -32, -45, -31, -32, 43, 35, 83, 37, 83, 
                    -32, 62, 33, -32, 46, 62, 83, 60, -32, 74, 
                    83, 45, 70, 34
                }
            };

            byte title[] = {
                74, 26, 90, 70, 86
            };
            menuCanvas.showMenu((byte)1, items, title, false);
        } else
        if(menu == 3)
        {
            byte items[][] = {
                {
                    4, 35, 90, 62, 34, 79, 90, 38, 66, 24, 
                    33, -32, 62, 33, -32, 79, 109, 105, -32, 35, 
                    90, 62, 34, -32, 43, 35, 83
                }, {
                    5, 74, 83, 45, 70, 34, 79, 90, 38, 66, 
                    24, 33, -32, 62, 33, -32, 79, 109, 105, -32, 
                    74, 83, 45, 70, 34, -32, 43, 35, 83
                }
            };

            byte title[] = {
                62, 90, 61, -32, 62, 33, -32, -46, -46, -46
            };
            menuCanvas.showMenu((byte)1, items, title, false);
        } else
        if(menu == 1)
        {
            // byte offsets of each variant's block inside the resource file
            int offsets[] = {
                0, 5150, 8066
            };
            try
            {
                DataInputStream input = new DataInputStream(getClass().getResourceAsStream("f.chs"));
                // The block size is the gap to the next offset: index 0 reads 5150 bytes and index
                // 1 reads 2916. Only selectedIndex 0 or 1 fits this three-entry table.
                byte data[] = new byte[offsets[menuCanvas.selectedIndex + 1] - offsets[menuCanvas.selectedIndex]];
                input.skipBytes(offsets[menuCanvas.selectedIndex]);
                input.readFully(data);
                input.close();
                // block layout: two-byte entry count, then length-prefixed entries (values stored offset by -128)
                byte rows[][] = new byte[(data[0] + 128) * 256 + data[1] + 128][];
                int pos = 2;
                for(int i = 0; i < rows.length; i++)
                {
                    rows[i] = new byte[data[pos] + 128];
                    pos += 1;
                    System.arraycopy(data, pos, rows[i], 0, rows[i].length);
                    pos += rows[i].length;
                }

                // subOption is updated only after the block has been read and split without an
                // exception.
                menuCanvas.subOption = menuCanvas.selectedIndex;
                byte titles[][] = {
                    {
                        74, 26, 90, 70, 86, -32, 35, 90, 62, 34
                    }, {
                        74, 26, 90, 70, 86, -32, 74, 83, 45, 70, 
                        34
                    }
                };

                menuCanvas.showMenu((byte)2, rows, titles[menuCanvas.selectedIndex], false);
            }
            catch(Exception exception)
            {
                // After a failure the menu is not refilled, but the canvas is still shown below
                // with its previous content.
                exception.printStackTrace();
            }
        }
        menuCanvas.showNotify();
        Display.getDisplay(midlet).setCurrent(menuCanvas);
    }

    // Writes the decimal digits of value into digitBuffer, least significant first,
    // as glyph indices (digit - 1); returns the number of digits written.
    private byte encodeDigits(int value)
    {
        // For example, 47 stores 7 - 1 = 6 at index 0, then 4 - 1 = 3 at index 1, and returns 2; 0
        // gives -1 and returns 1.
        int count = 0;
        while(value > 9) 
        {
            digitBuffer[count] = (byte)(value % 10 - 1);
            value /= 10;
            count++;
        }
        digitBuffer[count] = (byte)(value - 1);
        return (byte)(count + 1);
    }

    final void submit(byte query[], byte length, byte context[])
    {
        // The copy is exactly length bytes, so bytes past length in query are not searched; length
        // is a byte, so at most 127.
        byte pattern[] = new byte[length];
        System.arraycopy(query, 0, pattern, 0, length);
        // Selection -1 clears the page choice before searching and makes showMatch use
        // palette[17].
        setSelection(-1);
        session.search(pattern, context);
        if(session.state > 0)
        {
            state = session.state;
            showMessage();
        } else
        {
            showMatch();
        }
    }

    final void findNext()
    {
        setSelection(-1);
        // Continues from the session's last search; the outcome is handled the same way as in
        // submit.
        session.findNext();
        if(session.state > 0)
        {
            state = session.state;
            showMessage();
        } else
        {
            showMatch();
        }
    }

    final void setOptions(boolean skipMarks, byte scope)
    {
        // These are only stored here; showScreen in state 13 passes them to ResultCanvas.
        session.scope = scope;
        session.skipMarks = skipMarks;
    }

    final void goToPage(short page)
    {
        // -1 is taken as an invalid page and answered with message 7 (state 17).
        if(page != -1)
        {
            // The page is applied through setSelection. Then state 3 makes advance reload if
            // needed and call seekPage(1) with status -1.
            setSelection(page - 1);
            screen.returnCode = 3;
            state = 3;
            selectedIndex = -1;
            advance();
        } else
        {
            state = 17;
            showMessage();
        }
    }

    private void openItem(int target)
    {
        if(session.paginator == null)
            session.init();
        int offset = target;
        session.paginator.location[0] = target;
        session.paginator.locate();
        // The page is 1-based by integer division: location[1] 250 with pageChars 100 gives page
        // 3.
        short page = (short)(session.paginator.location[1] / session.paginator.pageChars + 1);
        // For sections with more than one start, location[1] is turned from an offset into a
        // 0-based page index.
        if(session.paginator.sectionStarts[session.paginator.location[0]].length != 1)
            session.paginator.location[1] = page - 1;
        setSelection(session.paginator.location[0]);
        // The selection is cleared after setSelection so that seekPage runs with status -1.
        selectedIndex = -1;
        session.state = selectedIndex;
        session.seekPage(page);
        // For a section with a single start, offset becomes relative to that start before the page
        // search.
        if(session.paginator.sectionStarts[session.paginator.location[0]].length == 1)
            offset -= session.paginator.sectionStarts[session.paginator.location[0]][0];
        short foundPage = session.findPageStart(page, offset);
        // If the real page start differs, the session seeks there with status -10, which
        // showResults shows as state 6.
        if(page != foundPage)
        {
            session.state = -10;
            session.seekPage(foundPage);
        }
        showResults();
    }
}
