package v;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/* The course seen from a camera at (m_wx, m_wy, m_wz) with a heading (0 faces -z). Its children are world
   sprites, projected each frame far to near, standing on their world points.
   The ground image is a stand-in for the renderer: the sky gradient above the horizon, a ground colour below */
public class Vterrain extends Vsprite {

static final int FOCAL = 840; /* Pixels for one yard seen one yard away */
static final int GROUND = 0xFF3C8C3C;

public VpolyTerrain m_contour;
public Vilib m_lib;
int m_heading;
int m_horizon;
int m_skyTop;
int m_skyBot;
BufferedImage m_image;

public Vterrain(int w, int h, boolean doubleBuffer) {
  setWidthHeight(w, h);
}

public void move(int d) { /* Along the heading */
  m_wx += Viewport.fmul(Viewport.fsin(m_heading), d);
  m_wz -= Viewport.fmul(Viewport.fcos(m_heading), d);
}

public void setHeading(int h) {
  m_heading = h & 0x7FFF;
}

public int getHeading() {
  return m_heading;
}

public void lookAt(int x, int z) {
  setHeading((int) Math.round(Math.atan2(x - m_wx, m_wz - z) * 16384 / Math.PI));
}

public int rotateX(int x, int z) { /* A camera offset (x right, z negative ahead) in world axes */
  return Viewport.fmul(x, Viewport.fcos(m_heading)) - Viewport.fmul(z, Viewport.fsin(m_heading));
}

public int rotateZ(int x, int z) {
  return Viewport.fmul(x, Viewport.fsin(m_heading)) + Viewport.fmul(z, Viewport.fcos(m_heading));
}

public void setHeight(int h) { /* Above the ground under the camera */
  m_wy = (m_contour == null ? 0 : m_contour.getHeight(m_wx, m_wz)) + h;
}

public void setHorizon(int y) {
  m_horizon = y;
}

public void setSkyGradient(int top, int bottom) {
  m_skyTop = top;
  m_skyBot = bottom;
}

public void renderTerrain() {
  m_image = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_RGB);
  Graphics2D g = m_image.createGraphics();
  g.setPaint(new GradientPaint(0, 0, new Color(m_skyTop), 0, m_horizon, new Color(m_skyBot)));
  g.fillRect(0, 0, m_width, m_horizon);
  g.setColor(new Color(GROUND));
  g.fillRect(0, m_horizon, m_width, m_height - m_horizon);
  g.dispose();
}

public void destroy() {
  m_image = null;
}

@Override
void draw(Graphics2D g, int scale) {
  if (m_image == null || m_image.getWidth() != m_width || m_image.getHeight() != m_height)
    renderTerrain();
  g.drawImage(m_image, m_sx0, m_sy0, null);
}

@Override
void paintChildren(Graphics2D g, int x, int y, int scale, int alpha) {
  int sin = Viewport.fsin(m_heading);
  int cos = Viewport.fcos(m_heading);
  ArrayList<Vsprite> seen = new ArrayList<Vsprite>();
  ArrayList<Long> order = new ArrayList<Long>(); /* Distance ahead, then the index in seen */
  for (Vsprite p = m_child; p != null; p = p.m_sibling) {
    int ahead = Viewport.fmul(p.m_wx - m_wx, sin) - Viewport.fmul(p.m_wz - m_wz, cos);
    p.m_zclipped = ahead < 16384 ? 1 : 0;
    if (p.m_zclipped != 0)
      p.m_sx0 = p.m_sx1 = p.m_sy0 = p.m_sy1 = -1;
    else {
      order.add((long) ahead << 32 | seen.size());
      seen.add(p);
    }
  }
  order.sort(null);
  for (int i = order.size() - 1; i >= 0; i--) { /* Far to near */
    Vsprite p = seen.get((int) (long) order.get(i));
    int ahead = (int) (order.get(i) >> 32);
    int k = (int) (((long) FOCAL << 30) / ahead); /* Pixels per yard there */
    int right = Viewport.fmul(p.m_wx - m_wx, cos) + Viewport.fmul(p.m_wz - m_wz, sin);
    int sx = x + (m_width << 14) + Viewport.fmul(right, k);
    int sy = y + (m_horizon << 15) - Viewport.fmul(p.m_wy - m_wy, k);
    int s = Math.max(Viewport.fmul(p.m_scale, k), p.m_scalemin);
    int w = (int) ((long) p.m_width * s);
    if (p.m_shadow) {
      g.setColor(new Color(0, 0, 0, 64));
      g.fillOval(sx - w / 2 >> 15, sy - (w >> 4) >> 15, w >> 15, w >> 18);
    }
    p.paint(g, sx - (w >> 1), sy - (int) ((long) p.m_height * s), s, Viewport.fmul(p.m_alpha, alpha));
  }
}

}
