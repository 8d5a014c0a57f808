package v;

import java.awt.Color;
import java.awt.Graphics2D;

/* Filled polygons, drawn in 2D under the parent's position and scale; m_rotate is the turn they were made with */
public class Vpolyn extends Vsprite {

public int m_rotate;
int[] m_pt = new int[0]; /* x, y pairs, 17.15 */
int[] m_start = new int[1]; /* Polygon i holds the points m_start[i] to m_start[i + 1] */
int[] m_fill = new int[0]; /* ARGB per polygon */
int m_polyn;
int m_ptn;
boolean m_open;

void clear(int points, int polys) {
  m_pt = new int[points * 2];
  m_start = new int[polys + 1];
  m_fill = new int[polys];
  m_polyn = 0;
  m_ptn = 0;
  m_open = false;
}

void polygon(int fill) { /* Starts a polygon while there is room */
  m_open = m_polyn < m_fill.length;
  if (m_open) {
    m_fill[m_polyn++] = fill;
    m_start[m_polyn] = m_ptn;
  }
}

void point(int x, int y) {
  if (m_open && m_ptn < m_pt.length >> 1) {
    m_pt[m_ptn * 2] = x;
    m_pt[m_ptn * 2 + 1] = y;
    m_start[m_polyn] = ++m_ptn;
  }
}

void made() {
}

@Override
void draw(Graphics2D g, int scale) {
  super.draw(g, scale);
  for (int i = 0; i < m_polyn; i++) {
    int a = m_start[i];
    int n = m_start[i + 1] - a;
    int[] xs = new int[n];
    int[] ys = new int[n];
    for (int j = 0; j < n; j++) {
      xs[j] = m_sx0 + (Viewport.fmul(m_pt[(a + j) * 2], scale) >> 15);
      ys[j] = m_sy0 + (Viewport.fmul(m_pt[(a + j) * 2 + 1], scale) >> 15);
    }
    g.setColor(new Color(m_fill[i], true));
    g.fillPolygon(xs, ys, n);
  }
}

}
