package Pribeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Pribeza_2 headless in MicroEmulator, as the phone does, and drives its screens.
 */
abstract class MidletTest
{

    Pribeza_2 midlet;
    ExamController app;
    Display display;

    /**
     * rms is memory, or file for a store that outlives a restart.
     */
    final void start(String rms)
    {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "Pribeza.Pribeza_2"});
        midlet = (Pribeza_2)MIDletBridge.getCurrentMIDlet();
        app = midlet.controller;
        display = Display.getDisplay(midlet);
    }

    /**
     * Lets the screens a test left queued show before the next MIDlet starts.
     */
    @After
    public final void settle() throws InterruptedException
    {
        if(MIDletBridge.getMIDletContext(midlet) != null)
            input(() -> {});
    }

    /**
     * Display.setCurrent takes effect a moment later.
     */
    final void assertShown(Displayable screen) throws InterruptedException
    {
        for(int i = 0; i < 100 && display.getCurrent() != screen; i++)
            Thread.sleep(20);
        assertSame(screen, display.getCurrent());
    }

    /**
     * Runs an input on the event thread, where MicroEmulator delivers keys and shows screens, and
     * waits for it: from another thread it races the host's own command list.
     */
    final void input(final Runnable action) throws InterruptedException
    {
        final Throwable failure[] = new Throwable[1];
        final boolean done[] = new boolean[1];
        display.callSerially(() -> {
            try
            {
                action.run();
            }
            catch(Throwable t)
            {
                failure[0] = t;
            }
            synchronized(done)
            {
                done[0] = true;
                done.notify();
            }
        });
        synchronized(done)
        {
            if(!done[0])
                done.wait(5000);
        }
        assertTrue("the event thread ran the input", done[0]);
        if(failure[0] != null)
            throw new AssertionError(failure[0]);
    }

    /**
     * Selects a carousel entry as FIRE does once the carousel rests on it.
     */
    final void select(int index) throws InterruptedException
    {
        input(() -> {
            app.menuCanvas.selectedIndex = (short)index;
            app.menuCanvas.commandAction(app.menuCanvas.selectCommand, app.menuCanvas);
        });
    }

    final void press(CarouselCanvas canvas, int gameAction) throws InterruptedException
    {
        input(() -> canvas.keyPressed(canvas.getKeyCode(gameAction)));
    }

    final void press(PageCanvas canvas, int gameAction) throws InterruptedException
    {
        key(canvas, canvas.getKeyCode(gameAction));
    }

    final void key(PageCanvas canvas, int keyCode) throws InterruptedException
    {
        input(() -> canvas.keyPressed(keyCode));
    }

    final void key(InfoCanvas canvas, int keyCode) throws InterruptedException
    {
        input(() -> canvas.keyPressed(keyCode));
    }

    final void command(Command command) throws InterruptedException
    {
        input(() -> app.screen.commandAction(command, app.screen));
    }

    final void command(InfoCanvas canvas, Command command) throws InterruptedException
    {
        input(() -> canvas.commandAction(command, canvas));
    }

    final void back() throws InterruptedException
    {
        input(() -> app.menuCanvas.commandAction(app.menuCanvas.backCommand, app.menuCanvas));
    }

    /**
     * Opens a title of a variant through Contents (menu entry 1).
     */
    final void open(int variant, int title) throws InterruptedException
    {
        select(1);
        select(variant);
        select(title);
    }

    /**
     * From a page opened through Contents back to the main menu.
     */
    final void closeContents() throws InterruptedException
    {
        command(app.screen.exitCommand);
        back();
        back();
    }

    /**
     * Checks that the page shown is page of section s in g.chs.
     */
    final void assertPage(int s, int page) throws IOException
    {
        assertEquals(page, app.session.currentPage);
        byte text[] = section(s);
        int from = (page - 1) * app.session.pageSize;
        byte expected[] = new byte[Math.min(app.session.pageSize, text.length - from)];
        System.arraycopy(text, from, expected, 0, expected.length);
        byte shown[] = new byte[expected.length];
        System.arraycopy(app.session.pageBuffer, 0, shown, 0, shown.length);
        assertArrayEquals(expected, shown);
    }

    /**
     * Section s of g.chs, read apart from the program.
     */
    static byte[] section(int s) throws IOException
    {
        DataInputStream in = new DataInputStream(MidletTest.class.getResourceAsStream("g.chs"));
        int starts[] = new int[in.readUnsignedShort() + 1];
        for(int i = 0; i < starts.length - 1; i++)
            starts[i] = in.readInt();
        byte text[] = new byte[in.available()];
        in.readFully(text);
        starts[starts.length - 1] = text.length;
        byte out[] = new byte[starts[s + 1] - starts[s]];
        System.arraycopy(text, starts[s], out, 0, out.length);
        return out;
    }
}
