package golf;

import static org.junit.jupiter.api.Assertions.fail;

import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieHeader;
import com.flagstone.transform.ShowFrame;
import com.flagstone.transform.datatype.Bounds;
import com.flagstone.transform.datatype.Color;
import com.flagstone.transform.fillstyle.FillStyle;
import com.flagstone.transform.fillstyle.SolidFill;
import com.flagstone.transform.shape.DefineShape;
import com.flagstone.transform.shape.Line;
import com.flagstone.transform.shape.Shape;
import com.flagstone.transform.shape.ShapeStyle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import v.Vdisplay;
import v.Vsprite;
import v.Vtext;

/* The real Golf on a headless display, its window's events fed in, on its own thread as the start runs it */
class Play {

final Vdisplay d;
final Golf g = new Golf();
final Thread t = new Thread(g);

Play(Path prefs, int w, int h) {
  System.setProperty("prefs.dir", prefs.toString());
  d = new Vdisplay(w, h, false);
  g.setWidthHeight(w, h);
  g.init(d);
  t.start();
  until(() -> g.m_menum != null && g.m_menum.isLinked());
}

Play(Path prefs) {
  this(prefs, 480, 320);
}

void key(int code) {
  d.keyPressed(new KeyEvent(d, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
}

void type(char c) {
  d.keyPressed(new KeyEvent(d, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
}

void press(int x, int y) {
  d.mousePressed(new MouseEvent(d, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
}

void press(Vsprite p) {
  press(p.m_sx0 + p.m_sx1 >> 1, p.m_sy0 + p.m_sy1 >> 1);
}

static void until(BooleanSupplier c) {
  long end = System.currentTimeMillis() + 20000;
  while (!c.getAsBoolean()) {
    if (System.currentTimeMillis() > end)
      fail("timed out");
    try {
      Thread.sleep(1);
    }
    catch (InterruptedException e) {
      fail(e);
    }
  }
}

void typeUntil(char c, BooleanSupplier done) { /* Again and again, where the game may drop a key */
  until(() -> {
    type(c);
    try {
      Thread.sleep(50);
    }
    catch (InterruptedException e) {
      fail(e);
    }
    return done.getAsBoolean();
  });
}

void untilState(int state) {
  until(() -> g.m_state == state);
}

void play() { /* New game, opponent None, to the first shot */
  type('N');
  until(() -> texts(g).contains("Start Game"));
  while (g.m_opponent != 0) {
    int o = g.m_opponent;
    type('O');
    until(() -> g.m_opponent != o);
  }
  type('S');
  ready();
}

void ready() { /* The hole is set up and the aim tracer runs: keys are read again */
  until(() -> g.m_state == Golf.STATESWINGWAIT && g.m_terrain.isLinked() && g.m_menu.isLinked()
            && g.m_ballTracer.m_wy > g.m_ball.m_wy);
}

void swing() { /* Fire, fire once the meter runs, and on until the next shot is set up */
  type('5');
  until(() -> g.m_force > 0);
  type('5');
  until(() -> g.m_state != Golf.STATE_FORCE_SET);
}

void stop() throws InterruptedException {
  d.exit();
  t.join();
}

/* Writes <name>.swf where the game finds its resources: on a 512 x 512 yard frame, one rectangle
   per five numbers (RGB, x0, z0, x1, z1 in yards), each later one on top */
static void swf(String name, int... r) throws Exception {
  List<FillStyle> fills = new ArrayList<FillStyle>();
  Shape s = new Shape();
  for (int i = 0; i < r.length; i += 5) {
    fills.add(new SolidFill(new Color(r[i] >> 16, r[i] >> 8 & 255, r[i] & 255)));
    s.add(new ShapeStyle().setMove(r[i + 1] * 20, r[i + 2] * 20).setFillStyle(fills.size()));
    int w = (r[i + 3] - r[i + 1]) * 20;
    int h = (r[i + 4] - r[i + 2]) * 20;
    s.add(new Line(w, 0)).add(new Line(0, h)).add(new Line(-w, 0)).add(new Line(0, -h));
  }
  MovieHeader header = new MovieHeader();
  header.setFrameSize(new Bounds(0, 0, 10240, 10240));
  Movie m = new Movie();
  m.add(header).add(new DefineShape(1, header.getFrameSize(), fills, new ArrayList<>(), s)).add(ShowFrame.getInstance());
  m.encodeToFile(Path.of(Play.class.getResource("/").toURI()).resolve(name + ".swf").toFile());
}

static String text(Vtext t) {
  return (String) field(t, "m_text");
}

static Object field(Vtext t, String name) { /* Vtext keeps its text and colour to itself */
  try {
    Field f = Vtext.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(t);
  }
  catch (ReflectiveOperationException e) {
    throw new AssertionError(e);
  }
}

static ArrayList<String> texts(Vsprite p) { /* The text lines of p and all it holds */
  ArrayList<String> a = new ArrayList<String>();
  if (p instanceof Vtext)
    a.add(text((Vtext) p));
  for (Vsprite q = p.m_child; q != null; q = q.m_sibling)
    a.addAll(texts(q));
  return a;
}

}
