package Pribeza;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Names the page being read (its own issue).
 */
class InfoCanvas extends Canvas
{

    InfoCanvas(ExamController controller)
    {
    }

    protected void paint(Graphics graphics)
    {
    }
}
