/*
 * Serves as the root sprite and as the game's link to Vdisplay; init must run first, since it sets
 * m_display, which every other method uses, and points the display back here. Each frame is
 * painted over black into the display's back image and then handed to show; fixed-point helpers
 * use 15 fraction bits, so 32768 is 1.0.
 */
package v;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;

/* The screen: the root sprite, and the game loop's services (input, time, frames) */
public class Viewport extends Vsprite implements Runnable {

public static final int ADHEIGHT = 0; /* The ad stand-in shows no banner */
static final Random s_random = new Random();

public Vdisplay m_display;
public boolean m_pause;
public boolean m_soundOff;
public int m_tlast;
public int m_mousex;
public int m_mousey;
public int m_dragx;
public int m_dragy;
int m_twait;
int m_gradient;

/**
 * The product is taken in a long before the shift, so it cannot overflow; e.g. fmul(65536, 16384)
 * is 32768, 2 × 0.5 = 1.
 */
public static int fmul(int a, int b) {
  return (int) ((long) a * b >> 15);
}

/**
 * The dividend is shifted up first to keep the fraction; b of 0 throws ArithmeticException.
 */
public static int fdiv(int a, int b) {
  return (int) (((long) a << 15) / b);
}

/**
 * Results run from -32768 to 32768; fsin(8192), a quarter turn, gives 32768.
 */
public static int fsin(int a) { /* 32768 is a whole turn */
  return (int) Math.round(Math.sin(a * Math.PI / 16384) * 32768);
}

public static int fcos(int a) {
  return fsin(a + 8192);
}

public static int fdist(int dx, int dz) {
  return (int) Math.hypot(dx, dz);
}

/**
 * Gives the 17.15 root of a 17.15 value; e.g. 131072 (4.0) gives the square root of 2^32, 65536
 * (2.0).
 */
public static int fsqrtl(long v) {
  return (int) Math.sqrt(v * 32768.0);
}

public static int fran() {
  return s_random.nextInt(32768);
}

/**
 * Both ends are included; b below a makes nextInt throw.
 */
public static int franRange(int a, int b) {
  return a + s_random.nextInt(b - a + 1);
}

public void init(Vdisplay display) {
  m_display = display;
  display.m_viewport = this;
  m_twait = display.time();
}

public void run() {
}

public boolean isRunning() {
  return m_display.m_running;
}

public char keyGet() {
  return m_display.keyGet(this);
}

public void render() {
  m_display.show(frame());
}

public void renderWait() {
  render();
  waitMs(32);
}

public void waitMs(int ms) { /* m_tlast: the milliseconds since the last wait; 0 starts afresh */
  m_display.sleep(ms);
  int t = m_display.time();
  // With ms 0, m_tlast reads 0, so the time spent before this call is not counted as one step.
  m_tlast = ms == 0 ? 0 : t - m_twait;
  m_twait = t;
}

public void addCenter(Vsprite p) {
  p.center(0, 0, m_width, m_height);
  addTail(p);
}

public void setColorGradient(int color) {
  m_gradient = color;
}

public boolean visible(Vsprite p) {
  return p.m_sx1 > 0 && p.m_sx0 < m_width && p.m_sy1 > 0 && p.m_sy0 < m_height;
}

public void wipeLeftToRight() {
  wipe(true);
}

public void wipeTopToBottom() {
  wipe(false);
}

private void wipe(boolean across) { /* The new frame sweeps over the last one */
  BufferedImage last = m_display.m_front;
  BufferedImage b = frame();
  if (m_display.m_frame != null && last != null && last.getWidth() == m_width && last.getHeight() == m_height) {
    // Seven partial copies each reveal one more eighth, 12 ms apart, before show draws the frame
    // whole; without a window or after a resize, only show runs.
    for (int i = 1; i < 8; i++) {
      Graphics2D g = last.createGraphics();
      g.setClip(0, 0, across ? m_width * i >> 3 : m_width, across ? m_height : m_height * i >> 3);
      g.drawImage(b, 0, 0, null);
      g.dispose();
      m_display.blit(last);
      m_display.sleep(12);
    }
  }
  m_display.show(b);
}

private BufferedImage frame() {
  // This is the image that show last swapped out, so drawing here leaves the displayed front image
  // untouched.
  BufferedImage b = m_display.back(m_width, m_height);
  Graphics2D g = b.createGraphics();
  g.setColor(Color.BLACK);
  g.fillRect(0, 0, m_width, m_height);
  paint(g, m_sx, m_sy, m_scale, m_alpha);
  g.dispose();
  return b;
}

@Override
void draw(Graphics2D g, int scale) { /* The background colour, or a gradient down to m_gradient */
  // The gradient needs both colours nonzero; otherwise the base class fills m_color alone.
  if (m_color != 0 && m_gradient != 0) {
    g.setPaint(new GradientPaint(0, 0, new Color(m_color, true), 0, m_height, new Color(m_gradient, true)));
    g.fillRect(0, 0, m_width, m_height);
  }
  else
    super.draw(g, scale);
}

}
