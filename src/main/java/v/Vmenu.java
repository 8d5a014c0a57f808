package v;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/* A menu: items listed top to bottom with the selected one marked, or square touch buttons
   (m_square) along the left and right edges and the bottom of the screen */
public class Vmenu extends Vsprite {

public static boolean m_mouse;
public static Vilib m_lib;
static int s_color;

public int m_square;
public int m_dim = 32768;
public Vsprite m_selected;
ArrayList<Vsprite> m_buttons = new ArrayList<Vsprite>();

public Vmenu() {
  m_color = s_color;
}

public static void setColorDefault(int color) {
  s_color = color;
}

public Vtext add(String s) {
  return add(s, s.charAt(0));
}

public Vtext add(String s, char id) {
  Vtext t = new Vtext(s);
  t.setId(id);
  item(t);
  return t;
}

public Vtext addIcon(String s, int pic) {
  Vtext t = new Vtext(s);
  t.setId(s.charAt(0));
  t.setImage(m_lib, pic);
  item(t);
  return t;
}

private void item(Vsprite p) { /* Lays the item out under the last; the first is selected */
  int y = m_height + m_inset;
  p.setXyi(m_inset, y);
  m_height = y + p.m_height;
  if (p.m_width + 2 * m_inset > m_width)
    m_width = p.m_width + 2 * m_inset;
  if (m_child == null)
    m_selected = p;
  addTail(p);
}

public void addTouch(char id, int icon) {
  Vsprite b = new Vsprite(0, 0, m_square, m_square, s_color);
  b.setId(id);
  Vsprite i = new Vsprite(b, m_lib, icon, 0, 0);
  i.setXyi(m_square - i.m_width >> 1, m_square - i.m_height >> 1);
  m_buttons.add(b);
  addTail(b);
}

public void select(int id) {
  for (Vsprite p = m_child; p != null; p = p.m_sibling) {
    if (p.m_id == id)
      m_selected = p;
  }
}

public void selectOrdinal(int n) {
  Vsprite p = m_child;
  for (; p != null && n > 0; n--)
    p = p.m_sibling;
  if (p != null)
    m_selected = p;
}

public int selectedOrdinal() {
  int n = 0;
  for (Vsprite p = m_child; p != null; p = p.m_sibling, n++) {
    if (p == m_selected)
      return n;
  }
  return -1;
}

public Vsprite getSelected() {
  return m_selected;
}

public Vtext getSelectedText() { /* The caption, also inside a button that mend() made */
  Vsprite p = m_selected;
  if (p instanceof Vtext)
    return (Vtext) p;
  for (p = p.m_child; p != null; p = p.m_sibling) {
    if (p instanceof Vtext)
      return (Vtext) p;
  }
  return null;
}

public char key(char key, int mousex, int mousey) {
  if (key == '\u0005' && (mousex != 0 || mousey != 0)) { /* Pointer press: the item under it, or none */
    for (Vsprite p = m_child; p != null; p = p.m_sibling) {
      if (p.pick(mousex, mousey)) {
        m_selected = p;
        return (char) p.m_id;
      }
    }
    return 0;
  }
  for (Vsprite p = m_child; key != 0 && p != null; p = p.m_sibling) {
    if (p.m_id == key) {
      m_selected = p;
      return key;
    }
  }
  if (m_square == 0 && m_selected != null) {
    if (key == '\u0005' || key == '\n')
      return (char) m_selected.m_id;
    if (key == '\u0003' || key == '\u0004') {
      int count = 0;
      for (Vsprite p = m_child; p != null; p = p.m_sibling)
        count++;
      selectOrdinal((selectedOrdinal() + (key == '\u0003' ? count - 1 : 1)) % count);
      return 0;
    }
  }
  return key;
}

public void resize(int w, int h) { /* Touch buttons: left column from the top, right column, then the bottom row */
  removeAll();
  int sq = m_square;
  int n = m_buttons.size();
  int rows = Math.max(1, Math.min((n + 2) / 3, (h - sq) / sq));
  int xb = w - (n - 2 * rows) * sq >> 1;
  for (int i = 0; i < n; i++) {
    Vsprite b = m_buttons.get(i);
    if (i < rows)
      b.setXyi(0, i * sq);
    else if (i < 2 * rows)
      b.setXyi(w - sq, (i - rows) * sq);
    else
      b.setXyi(xb + (i - 2 * rows) * sq, h - sq);
    b.setAlpha(m_dim);
    addTail(b);
  }
  setWidthHeight(w, h);
}

public void erase() { /* Only the first button stays */
  while (m_child != null && m_child.m_sibling != null)
    remove(m_child.m_sibling);
}

public void removeAllStar() {
  for (Vsprite p = m_child; p != null; p = p.m_sibling)
    p.removeAll();
  removeAll();
  m_selected = null;
}

@Override
void paintChildren(Graphics2D g, int x, int y, int scale, int alpha) {
  super.paintChildren(g, x, y, scale, alpha);
  Vsprite p = m_selected;
  if (m_square == 0 && p != null && p.m_parent == this) {
    g.setColor(Color.YELLOW);
    g.setStroke(new BasicStroke(2));
    g.drawRect(p.m_sx0 - 1, p.m_sy0 - 1, p.m_sx1 - p.m_sx0 + 2, p.m_sy1 - p.m_sy0 + 2);
  }
}

}
