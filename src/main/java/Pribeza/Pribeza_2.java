package Pribeza;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the splash while the controller loads, then the main menu, or the message for
 * a start-up failure.
 */
public final class Pribeza_2 extends MIDlet
{

    ExamController controller;

    protected void startApp()
    {
        if(controller != null)
            return;
        SplashCanvas splash = new SplashCanvas();
        splash.type = 1;
        splash.loadImage();
        Display.getDisplay(this).setCurrent(splash);
        controller = new ExamController(this, splash.getWidth(), splash.getHeight());
        if(controller.state > 0)
            controller.showMessage();
        else
            controller.showMenu((byte)0);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        controller.release();
        notifyDestroyed();
    }
}
