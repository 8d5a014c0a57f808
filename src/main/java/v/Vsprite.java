/*
 * Builds a tree that paint draws depth first, each node before its children, so children appear on
 * top. Children form a singly linked list through m_child and m_sibling, with m_parent pointing
 * back; every linking method unlinks first, so a sprite sits in one list at a time. Position,
 * scale and alpha are 17.15 values relative to the parent, multiplied down the tree during paint,
 * which also records each screen rectangle for pick.
 */
package v;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/* A node of the sprite tree: a colour box, a picture or a text, drawn before its children */
public class Vsprite {

public static int m_inset;

public Vsprite m_child;
public Vsprite m_sibling;
public Vsprite m_parent;
public int m_sx; /* 17.15 pixels relative to the parent */
public int m_sy;
public int m_sx0; /* Screen rectangle of the last render, pixels */
public int m_sy0;
public int m_sx1;
public int m_sy1;
public int m_width;
public int m_height;
public int m_wx; /* World position */
public int m_wy;
public int m_wz;
public int m_id;
public int m_libi = -1;
/**
 * 32768 is opaque; paint multiplies it by the parent's alpha.
 */
public int m_alpha = 32768;
/**
 * Floor for the combined scale in paintChildren; 0 means no floor.
 */
public int m_scalemin;
public int m_zclipped;
public int m_color;
public boolean m_shadow;
public boolean m_noSubPixel;
int m_scale = 32768;
/**
 * Sort key for add: larger z sits earlier in the list and is painted first, under later siblings.
 */
int m_z;
Vilib m_ilib;

public Vsprite() {
}

public Vsprite(int x, int y, int w, int h, int color) {
  setXyi(x, y);
  setWidthHeight(w, h);
  m_color = color;
}

public Vsprite(Vsprite parent, Vilib lib, int pic, int x, int y) {
  setImage(lib, pic);
  setXyi(x, y);
  parent.add(this);
}

public void add(Vsprite p) { /* Ordered by z, larger first */
  p.off();
  p.m_parent = this;
  Vsprite prev = null;
  Vsprite q = m_child;
  // The >= puts a new sprite after siblings of equal z; e.g. adding z 1 to z 2, 1, 0 places it
  // between the 1 and the 0.
  while (q != null && q.m_z >= p.m_z) {
    prev = q;
    q = q.m_sibling;
  }
  p.m_sibling = q;
  if (prev == null)
    m_child = p;
  else
    prev.m_sibling = p;
}

public void addTail(Vsprite p) {
  p.off();
  p.m_parent = this;
  p.m_sibling = null;
  if (m_child == null)
    m_child = p;
  else {
    Vsprite q = m_child;
    while (q.m_sibling != null)
      q = q.m_sibling;
    q.m_sibling = p;
  }
}

/**
 * Ignores null and sprites of other parents; the cleared links let the sprite be added anywhere
 * again.
 */
public void remove(Vsprite p) {
  if (p == null || p.m_parent != this)
    return;
  if (m_child == p)
    m_child = p.m_sibling;
  else {
    for (Vsprite q = m_child; q != null; q = q.m_sibling) {
      if (q.m_sibling == p) {
        q.m_sibling = p.m_sibling;
        break;
      }
    }
  }
  p.m_parent = null;
  p.m_sibling = null;
}

public void removeAll() {
  while (m_child != null)
    remove(m_child);
}

public void off() {
  if (m_parent != null)
    m_parent.remove(this);
}

public boolean isLinked() {
  return m_parent != null;
}

public Vtext addBs(String s) {
  return addLine(s, 0, false);
}

public Vtext addCenterBs(String s) {
  return addLine(s, 0, true);
}

public Vtext addBottom(String s, int gap) {
  return addLine(s, gap, false);
}

public Vtext addCenterBottom(String s, int gap) {
  return addLine(s, gap, true);
}

private Vtext addLine(String s, int gap, boolean center) { /* A text line under the last, growing this box */
  Vtext t = new Vtext(s);
  // Widening comes before the x is computed, so a centred line uses the new width; e.g. inset 4
  // and text 120 wide give width 128 and x (128 - 120) / 2 = 4.
  if (t.m_width + 2 * m_inset > m_width)
    m_width = t.m_width + 2 * m_inset;
  int y = m_height + gap;
  t.setXyi(center ? m_width - t.m_width >> 1 : m_inset, y);
  m_height = y + t.m_height;
  addTail(t);
  return t;
}

public void setXy(int x, int y) {
  m_sx = x;
  m_sy = y;
}

public void setXyi(int x, int y) {
  setXy(x << 15, y << 15);
}

public void addXy(int x, int y) {
  setXy(m_sx + x, m_sy + y);
}

public int getX() {
  return m_sx;
}

public int getY() {
  return m_sy;
}

public void center(int x0, int y0, int x1, int y1) {
  // Centres the scaled size; e.g. width 100 at scale 16384 is 50 pixels, so between 0 and 200 x
  // becomes 75.
  setXyi(x0 + (x1 - x0 - (m_width * m_scale >> 15) >> 1), y0 + (y1 - y0 - (m_height * m_scale >> 15) >> 1));
}

public void setWidthHeight(int w, int h) {
  m_width = w;
  m_height = h;
}

public int getWidth() {
  return m_width;
}

public int getHeight() {
  return m_height;
}

public void setScale(int scale) {
  m_scale = scale;
}

public int getScale() {
  return m_scale;
}

public void setScaleMin(int scale) {
  m_scalemin = scale;
}

public void setZ(int z) {
  m_z = z;
}

public void setAlpha(int alpha) {
  m_alpha = alpha;
}

public int getAlpha() {
  return m_alpha;
}

public void setColor(int color) {
  m_color = color;
}

public void setImage(Vilib lib, int pic) {
  m_ilib = lib;
  setImage(pic);
}

public void setImage(int pic) { /* Takes the picture's size */
  m_libi = pic;
  BufferedImage b = m_ilib.get(pic);
  if (b != null)
    setWidthHeight(b.getWidth(), b.getHeight());
}

public void setId(int id) {
  m_id = id;
}

public int getId() {
  return m_id;
}

public void setWxyz(int x, int y, int z) {
  m_wx = x;
  m_wy = y;
  m_wz = z;
}

public int getWx() {
  return m_wx;
}

public int getWy() {
  return m_wy;
}

public int getWz() {
  return m_wz;
}

public boolean pick(int x, int y) {
  return pick(x, y, 0);
}

/**
 * Tests against the rectangle of the last paint, half-open at the far edge; a sprite never painted
 * matches nothing unless margin is positive.
 */
public boolean pick(int x, int y, int margin) {
  return x >= m_sx0 - margin && x < m_sx1 + margin && y >= m_sy0 - margin && y < m_sy1 + margin;
}

/* Draws this sprite and its children; x, y are this sprite's screen position in 17.15, scale and alpha its own */
void paint(Graphics2D g, int x, int y, int scale, int alpha) {
  // The rectangle is stored before the alpha test, so a transparent sprite still has current
  // bounds.
  m_sx0 = x >> 15;
  m_sy0 = y >> 15;
  m_sx1 = m_sx0 + (int) ((long) m_width * scale >> 15);
  m_sy1 = m_sy0 + (int) ((long) m_height * scale >> 15);
  // Children are skipped too, since their multiplied alpha would also be 0.
  if (alpha <= 0)
    return;
  Composite c = g.getComposite();
  if (alpha < 32768)
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 32768f));
  draw(g, scale);
  // Restored before the children, which set their own composite from their multiplied alpha.
  g.setComposite(c);
  paintChildren(g, x, y, scale, alpha);
}

void paintChildren(Graphics2D g, int x, int y, int scale, int alpha) {
  for (Vsprite p = m_child; p != null; p = p.m_sibling) {
    // E.g. parent scale 16384 and child scale 32768 give 16384; a child at 10 pixels then lands 5
    // pixels right.
    int s = Viewport.fmul(p.m_scale, scale);
    if (s < p.m_scalemin)
      s = p.m_scalemin;
    p.paint(g, x + Viewport.fmul(p.m_sx, scale), y + Viewport.fmul(p.m_sy, scale), s, Viewport.fmul(p.m_alpha, alpha));
  }
}

void draw(Graphics2D g, int scale) { /* Own content within the screen rectangle */
  int w = m_sx1 - m_sx0;
  int h = m_sy1 - m_sy0;
  if (m_color != 0) {
    g.setColor(new Color(m_color, true));
    g.fillRect(m_sx0, m_sy0, w, h);
  }
  if (m_libi >= 0 && m_ilib != null) {
    BufferedImage b = m_ilib.get(m_libi);
    // The picture is stretched to the scaled rectangle.
    if (b != null)
      g.drawImage(b, m_sx0, m_sy0, w, h, null);
  }
}

}
