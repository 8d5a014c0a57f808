package v;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/* A font of a given pixel height. The bitmap font files are missing art: the JDK's own font stands in,
   at the pixel height in the file's name (f16.bin is 16 pixels) */
public class Vfont {

Font m_font;
FontMetrics m_fm;
int m_height;

public void open(Vdisplay display, String name) {
  m_height = Integer.parseInt(name.replaceAll("\\D", ""));
  Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
  int size = m_height;
  do {
    m_font = new Font(Font.SANS_SERIF, Font.PLAIN, size--);
    m_fm = g.getFontMetrics(m_font);
  } while (m_fm.getAscent() + m_fm.getDescent() > m_height && size > 1);
  g.dispose();
}

public int getHeight() {
  return m_height;
}

public int tab(int x) { /* The next tab stop after x */
  int t = m_height * 4;
  return (x / t + 1) * t;
}

public int stringWidth(String s) {
  return draw(null, s, 0, 0);
}

/* Draws s with its top left at x, y (or only measures it, with no g); '\t' goes to the next tab stop,
   '\u0001' marks a number and is not drawn. Answers the width */
int draw(Graphics2D g, String s, int x, int y) {
  int w = 0;
  String[] runs = s.replace("\u0001", "").split("\t", -1);
  for (int i = 0; i < runs.length; i++) {
    if (i != 0)
      w = tab(w);
    if (g != null) {
      g.setFont(m_font);
      g.drawString(runs[i], x + w, y + m_fm.getAscent());
    }
    w += m_fm.stringWidth(runs[i]);
  }
  return w;
}

}
