package Pribeza;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The search query, picked with InfoCanvas's picker. * toggles flag (skip the marks inside words)
 * and # steps level: 0 searches from the start, 1 from the saved page, 2 from the start to the end
 * of the saved page.
 */
final class ResultCanvas extends InfoCanvas
{

    boolean flag;
    byte level;

    ResultCanvas(ExamController controller, boolean flag, byte level)
    {
        super(controller);
        this.flag = flag;
        this.level = level;
        removeCommand(okCommand);
        okCommand = new Command("Search", Command.OK, 0);
        addCommand(okCommand);
    }

    protected void keyPressed(int keyCode)
    {
        if(keyCode == KEY_STAR)
            flag = !flag;
        else if(keyCode == KEY_POUND)
            level = (byte)((level + 1) % 3);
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
            controller.setOptions(flag, level);
            // the mark codes, which TextRenderer draws without advancing
            byte marks[] = {-20, -19, -18, -17, -16, -15, -14, -13, -12};
            controller.submit(name, (byte)length, marks);
        }
    }

    protected void paint(Graphics g)
    {
        super.paint(g);
        g.setColor(0);
        g.drawString("* " + (flag ? "1" : "0") + "   # " + level, getWidth() / 2, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
