package golf;

import v.Vdisplay;

/* The start: the game in a window */
public class Main {

public static void main(String[] args) {
  Vdisplay display = new Vdisplay(480, 320, true);
  Golf golf = new Golf();
  golf.setWidthHeight(display.getWidth(), display.getHeight());
  golf.init(display);
  new Thread(golf).start();
}

}
