package v;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/* The desktop platform: a resizable AWT window that shows the Viewport's frames and turns key, mouse and
   window events into its input. Without a window (tests) frames are drawn into an image, and the clock
   moves only as the game waits, twice as fast. Preferences are files in the folder of the setting prefs.dir */
public class Vdisplay extends Canvas implements KeyListener, MouseListener, MouseMotionListener {

Viewport m_viewport;
Frame m_frame;
volatile boolean m_running = true;
long m_start = System.currentTimeMillis();
volatile int m_clock;
final ArrayDeque<int[]> m_keys = new ArrayDeque<int[]>();
BufferedImage m_front;
BufferedImage m_back;
boolean m_ads;
int m_lastx;
int m_lasty;

public Vdisplay(int width, int height, boolean window) {
  Vmenu.m_mouse = true;
  setSize(width, height);
  if (window) {
    m_frame = new Frame("Golf");
    setPreferredSize(new Dimension(width, height));
    m_frame.add(this);
    m_frame.pack();
    addKeyListener(this);
    m_frame.addKeyListener(this);
    addMouseListener(this);
    addMouseMotionListener(this);
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        if (m_viewport != null)
          m_viewport.setWidthHeight(getWidth(), getHeight());
      }
    });
    m_frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        exit();
      }

      @Override
      public void windowIconified(WindowEvent e) {
        m_viewport.m_pause = true;
      }

      @Override
      public void windowDeiconified(WindowEvent e) {
        m_viewport.m_pause = false;
      }
    });
    m_frame.setVisible(true);
    requestFocus();
  }
}

public int time() { /* Milliseconds since the start */
  return m_frame != null ? (int) (System.currentTimeMillis() - m_start) : m_clock;
}

void sleep(int ms) { /* Without a window the clock moves by ms while half of that passes */
  try {
    if (m_frame == null) {
      m_clock += ms;
      ms >>= 1;
    }
    Thread.sleep(ms);
  }
  catch (InterruptedException e) {
    m_running = false;
  }
}

char keyGet(Viewport v) {
  synchronized (m_keys) {
    int[] e = m_keys.poll();
    if (e == null)
      return 0;
    v.m_mousex = e[1];
    v.m_mousey = e[2];
    return (char) e[0];
  }
}

private void queue(int key, int x, int y) {
  synchronized (m_keys) {
    m_keys.add(new int[] { key, x, y });
  }
}

@Override
public void keyPressed(KeyEvent e) {
  char k = Character.toUpperCase(e.getKeyChar());
  switch (e.getKeyCode()) {
    case KeyEvent.VK_LEFT: k = '\u0001'; break;
    case KeyEvent.VK_RIGHT: k = '\u0002'; break;
    case KeyEvent.VK_UP: k = '\u0003'; break;
    case KeyEvent.VK_DOWN: k = '\u0004'; break;
    case KeyEvent.VK_ENTER: k = '\u0005'; break;
    case KeyEvent.VK_ESCAPE: k = '\u0006'; break;
    case KeyEvent.VK_BACK_SPACE: k = '\b'; break;
    case KeyEvent.VK_DELETE: k = '\u007f'; break;
    default:
      if (!(k >= '0' && k <= '9' || k >= 'A' && k <= 'Z' || "+-*# ".indexOf(k) >= 0))
        return;
  }
  queue(k, 0, 0);
}

@Override
public void mousePressed(MouseEvent e) { /* A press is fire at the pointer */
  m_lastx = e.getX();
  m_lasty = e.getY();
  queue('\u0005', Math.max(1, m_lastx), Math.max(1, m_lasty));
}

@Override
public void mouseDragged(MouseEvent e) {
  m_viewport.m_dragx += e.getX() - m_lastx;
  m_viewport.m_dragy += e.getY() - m_lasty;
  m_lastx = e.getX();
  m_lasty = e.getY();
}

@Override
public void keyReleased(KeyEvent e) {
}

@Override
public void keyTyped(KeyEvent e) {
}

@Override
public void mouseReleased(MouseEvent e) {
}

@Override
public void mouseClicked(MouseEvent e) {
}

@Override
public void mouseEntered(MouseEvent e) {
}

@Override
public void mouseExited(MouseEvent e) {
}

@Override
public void mouseMoved(MouseEvent e) {
}

BufferedImage back(int w, int h) {
  if (m_back == null || m_back.getWidth() != w || m_back.getHeight() != h)
    m_back = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
  return m_back;
}

void show(BufferedImage b) {
  synchronized (this) {
    m_back = m_front;
    m_front = b;
  }
  blit(b);
}

void blit(BufferedImage b) {
  Graphics g = m_frame != null ? getGraphics() : null;
  if (g != null) {
    g.drawImage(b, 0, 0, null);
    g.dispose();
    Toolkit.getDefaultToolkit().sync();
  }
}

@Override
public synchronized void paint(Graphics g) {
  if (m_front != null)
    g.drawImage(m_front, 0, 0, null);
}

@Override
public void update(Graphics g) {
  paint(g);
}

InputStream open(String name) throws IOException { /* A resource */
  InputStream in = Vdisplay.class.getResourceAsStream("/" + name);
  if (in == null)
    throw new FileNotFoundException(name);
  return in;
}

private File prefsFile(String name) {
  return new File(System.getProperty("prefs.dir", System.getProperty("user.home") + "/.golf"), name);
}

public boolean prefsRead(String name, byte[] prefs) {
  try (InputStream in = new FileInputStream(prefsFile(name))) {
    in.readNBytes(prefs, 0, prefs.length);
    return true;
  }
  catch (IOException e) {
    return false;
  }
}

public void prefsWrite(String name, byte[] prefs) {
  File f = prefsFile(name);
  f.getParentFile().mkdirs();
  try (OutputStream out = new FileOutputStream(f)) {
    out.write(prefs);
  }
  catch (IOException e) {
    System.err.println("Preferences not saved: " + e);
  }
}

public String getPin() { /* The desktop has no device PIN */
  return "";
}

public void exit() {
  m_running = false;
  if (m_frame != null)
    m_frame.dispose();
}

public boolean isAudioSupported() {
  return true;
}

public boolean audio(String name) { /* Plays <name>.wav; where the machine has no audio line, a stand-in sink takes the clip */
  try (AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(open(name + ".wav")))) {
    byte[] data = in.readAllBytes();
    try {
      Clip c = AudioSystem.getClip();
      c.open(in.getFormat(), data, 0, data.length);
      c.addLineListener(ev -> {
        if (ev.getType() == LineEvent.Type.STOP)
          c.close();
      });
      c.start();
    }
    catch (LineUnavailableException | IllegalArgumentException e) {
      /* Stand-in sink: the clip was read whole and goes nowhere */
    }
    return true;
  }
  catch (IOException | UnsupportedAudioFileException e) {
    return false;
  }
}

public void ads(boolean show) { /* Stand-in for the ad service: keeps the state, shows no ad */
  m_ads = show;
}

public void showUrl(String url) { /* Stand-in for the app store: prints the address, no purchase */
  System.out.println("Store: " + url);
}

}
