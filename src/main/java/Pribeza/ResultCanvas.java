package Pribeza;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The search query, picked with InfoCanvas's picker. * toggles skipMarks (skip the marks inside
 * words) and # steps scope: 0 searches from the start, 1 from the saved page, 2 from the start to
 * the end of the saved page.
 */
final class ResultCanvas extends InfoCanvas
{

    boolean skipMarks;
    byte scope;

    ResultCanvas(ExamController controller, boolean skipMarks, byte scope)
    {
        super(controller);
        this.skipMarks = skipMarks;
        this.scope = scope;
        removeCommand(okCommand);
        okCommand = new Command("Search", Command.OK, 0);
        addCommand(okCommand);
    }

    protected void keyPressed(int keyCode)
    {
        if(keyCode == KEY_STAR)
            skipMarks = !skipMarks;
        else if(keyCode == KEY_POUND)
            scope = (byte)((scope + 1) % 3);
        super.keyPressed(keyCode);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(command == backCommand)
        {
            controller.state = 0;
            controller.showScreen(null);
        } else if(length > 0)
        {
            controller.setOptions(skipMarks, scope);
            // the mark codes, which TextRenderer draws without advancing
            byte marks[] = {-20, -19, -18, -17, -16, -15, -14, -13, -12};
            controller.submit(name, (byte)length, marks);
        }
    }

    protected void paint(Graphics g)
    {
        super.paint(g);
        g.setColor(0);
        g.drawString("* " + (skipMarks ? "1" : "0") + "   # " + scope, getWidth() / 2, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
