package Pribeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Pribeza_2 headless in MicroEmulator, as the phone does, and drives its screens.
 */
abstract class MidletTest
{

    Pribeza_2 midlet;
    ExamController app;

    /**
     * rms is memory, or file for a store that outlives a restart.
     */
    final void start(String rms)
    {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "Pribeza.Pribeza_2"});
        midlet = (Pribeza_2)MIDletBridge.getCurrentMIDlet();
        app = midlet.controller;
    }

    /**
     * Display.setCurrent takes effect a moment later.
     */
    final void assertShown(Displayable screen) throws InterruptedException
    {
        for(int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() != screen; i++)
            Thread.sleep(20);
        assertSame(screen, Display.getDisplay(midlet).getCurrent());
    }

    /**
     * Selects a carousel entry as FIRE does once the carousel rests on it.
     */
    final void select(int index)
    {
        app.menuCanvas.selectedIndex = (short)index;
        app.menuCanvas.commandAction(app.menuCanvas.selectCommand, app.menuCanvas);
    }

    final void press(CarouselCanvas canvas, int gameAction)
    {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    final void press(PageCanvas canvas, int gameAction)
    {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    final void command(Command command)
    {
        app.screen.commandAction(command, app.screen);
    }

    /**
     * Opens a title of a variant through Contents (menu entry 1).
     */
    final void open(int variant, int title)
    {
        select(1);
        select(variant);
        select(title);
    }

    /**
     * From a page opened through Contents back to the main menu.
     */
    final void closeContents()
    {
        command(app.screen.exitCommand);
        app.menuCanvas.commandAction(app.menuCanvas.backCommand, app.menuCanvas);
        app.menuCanvas.commandAction(app.menuCanvas.backCommand, app.menuCanvas);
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
