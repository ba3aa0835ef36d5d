/*
 * Loads one of two bundled images, chosen by type, and paints it centred on a white screen. paint
 * draws nothing until loadImage has succeeded.
 */
package Pribeza;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas {
   Image image = null;
   byte type;

   final void loadImage() {
      InputStream stream = null;
      int size = 0;
      if (this.type == 1) {
         stream = this.getClass().getResourceAsStream("a.png");
         size = 1539;
      } else {
         stream = this.getClass().getResourceAsStream("d.png");
         size = 3168;
      }

      if (stream == null) {
         return;
      }

      byte[] data = new byte[size];

      try {
         // readFully needs exactly size bytes; a shorter resource or any failure leaves image
         // null.
         new DataInputStream(stream).readFully(data);
         this.image = Image.createImage(data, 0, size);
         stream.close();
      } catch (Exception e) {
      }
   }

   protected final void paint(Graphics graphics) {
      if (this.image == null) {
         return;
      }

      graphics.setColor(16777215);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.drawImage(this.image, this.getWidth() / 2, this.getHeight() / 2 - this.image.getHeight() / 2, 17);
   }
}
