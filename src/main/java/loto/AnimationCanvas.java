/*
 * Draws the numbers of one Bet as a row of balls filling the canvas and keeps redrawing it.
 * showBet records the screen it replaces, stores the bet and makes the canvas current. run, on its
 * own thread, repaints every frameDelay milliseconds, so a change to panicMode shows up without
 * another call.
 */
package loto;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class AnimationCanvas extends Canvas implements Runnable {
 
  private Display display = null;
  private int width = 0;
  private int height = 0;
  private int bgRed = 255;
  private int bgGreen = 255;
  private int bgBlue = 255;
  private Bet currentBet = null;
  private long frameDelay = 100;
  boolean panicMode = false;
  Displayable previousDisplayable = null;

  public AnimationCanvas(Display d) {    
    display = d;
    width = getWidth();
    height = getHeight();
  }

  public final void showBet(Bet b) {
    previousDisplayable = display.getCurrent();
    currentBet = b;
    display.setCurrent(this);
    repaintCanvas();
  }

  public final void paint(Graphics graphics) {    
        graphics.setColor(bgRed, bgGreen, bgBlue);
        graphics.fillRect(0, 0, width, height);   
        // Each ball gets an equal slice of the width, centred vertically; with a 240-pixel width
        // and six numbers, each ball is 40 pixels wide.
        int ballWidth = width / Bet.quantity;   
        int yPosition = height / 2 - ballWidth / 2;
        BallCanvas ballCanvas = null;
        for(int i=0; i < Bet.quantity; i++ ) {
          int number = currentBet.getNumber(i);          
          ballCanvas = new BallCanvas(i * ballWidth, yPosition, number, ballWidth, panicMode);
          ballCanvas.paint(graphics);
        }
  }    

  public final void run() {    
    while(true){            
      repaintCanvas();
      try{
        Thread.sleep(frameDelay);
      }
      catch(InterruptedException e){
        System.out.println("InterruptedException en game loop: " + e);
      }      
    }
  }
  
  private void repaintCanvas(){
    repaint(0, 0, width, height);
    // serviceRepaints blocks until the pending paint has run, so the frame is drawn before the
    // caller continues or the loop sleeps.
    serviceRepaints();
  }
}
