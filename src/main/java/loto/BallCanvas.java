package loto;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BallCanvas extends Canvas {

    /**
     * ancho is the cell size, and the radius is half of it minus the margin. For example, ancho 40
     * gives a radius of 16, a 32-pixel circle inside a 4-pixel border.
     */
    protected BallCanvas(int ix, int iy, int numero, int ancho, boolean fallo) {
        originX = ix;
        originY = iy;
        number = numero;
        this.radius = (ancho / 2) - margin;
        jitter = fallo;
    }

    public final void paint(Graphics g) {
        g.setColor(Util.green[0], Util.green[1], Util.green[2]);
        int x = originX + margin;
        int y = originY + margin;
        int w = 2 * radius;
        // The offset is 0 to margin-1 on each axis, so the circle stays inside the cell. margin
        // must stay positive for nextInt.
        if (jitter) {
            g.setColor(Util.red[0], Util.red[1], Util.red[2]);
            //desplazamiento aleatorio dentro del margin.
            x = x + random.nextInt(margin);
            y = y + random.nextInt(margin);
        }
        //DIBUJA EL RELLENO DEL POLIGONO
        g.fillArc(x, y, w, w, 0, 360);
        //DIBUJA EL BORDE
        g.setColor(Util.black[0], Util.black[1], Util.black[2]);
        g.drawArc(x, y, w, w, 0, 360);
        //Color en negro para pintar el texto.
        Font f = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
        g.setFont(f);

        // Setting the baseline half a font height below the centre roughly centres the digits
        // vertically.
        g.drawString("" + number, x + radius, y + radius + (g.getFont().getHeight() / 2), Graphics.BASELINE | Graphics.HCENTER);
    }

    private int number = 0;
    private int originX = 0;
    private int originY = 0;
    private int margin = 4;
    private int radius = 0;
    private boolean jitter = false;

    private static Random random = new Random();
}
