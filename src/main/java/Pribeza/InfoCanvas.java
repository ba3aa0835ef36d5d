package Pribeza;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Names the page being read. Under the header bar it shows the name so far and a picker over the
 * letter glyph codes 9 to 82 with the current one framed: LEFT and RIGHT (4 and 6) move the frame,
 * FIRE (5) adds the framed glyph and the backspace keys delete the last one.
 */
class InfoCanvas extends Canvas
implements CommandListener
{

    ExamController controller;
    Command okCommand;
    Command backCommand;
    byte name[] = new byte[20];
    int length;
    byte current = 9;
    Image nameImage;

    InfoCanvas(ExamController controller)
    {
        this.controller = controller;
        okCommand = new Command("Save", Command.OK, 0);
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    protected void keyPressed(int keyCode)
    {
        int action = getGameAction(keyCode);
        String keyName = getKeyName(keyCode).toUpperCase();
        if(action == LEFT || keyCode == KEY_NUM4)
        {
            if(current > 9)
                current--;
        } else if(action == RIGHT || keyCode == KEY_NUM6)
        {
            if(current < 82)
                current++;
        } else if(action == FIRE || keyCode == KEY_NUM5)
        {
            if(length < name.length)
                name[length++] = current;
            showName();
        } else if(length > 0 && (keyCode == -9 || keyName.indexOf("CLEAR") != -1 || keyName.indexOf("BACK_SPACE") != -1))
        {
            length--;
            showName();
        }
        repaint();
    }

    private void showName()
    {
        nameImage = null;
        if(length > 0)
        {
            controller.painter.width = (short)(getWidth() - 10);
            controller.painter.height = (short)controller.painter.minLineHeight;
            controller.painter.backgroundColor = 0xffffff;
            controller.painter.rightToLeft = true;
            controller.painter.renderText(name, (short)0, (short)length);
            nameImage = controller.painter.buffer;
        }
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(command == backCommand)
        {
            controller.state = 0;
            controller.advance();
        } else if(length > 0)
        {
            // The name goes as a String of the glyph codes, so getBytes() gives the codes back.
            char codes[] = new char[length];
            for(int i = 0; i < length; i++)
                codes[i] = (char)name[i];
            controller.savePage(new String(codes));
        }
    }

    protected void paint(Graphics g)
    {
        int width = getWidth();
        int barHeight = controller.screen.barHeight;
        int lineHeight = controller.painter.minLineHeight;
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, getHeight());
        g.setColor(controller.palette[13]);
        g.fillRect(0, 0, width, barHeight);
        g.setColor(0xffffff);
        g.drawString("Pribeza", 5, 1, Graphics.TOP | Graphics.LEFT);
        if(nameImage != null)
            g.drawImage(nameImage, width - 5, barHeight + 4, Graphics.TOP | Graphics.RIGHT);
        // The framed glyph in the middle, with its neighbours in code order on both sides.
        int y = barHeight + 8 + 2 * lineHeight;
        for(int code = Math.max(9, current - 4); code <= Math.min(82, current + 4); code++)
            g.drawImage(controller.painter.glyphImages[code + 20], width / 2 + (code - current) * 16, y, Graphics.TOP | Graphics.HCENTER);
        g.setColor(controller.palette[13]);
        g.drawRect(width / 2 - 8, y - 2, 16, lineHeight);
    }
}
