/*
 * A sprite that shows one line, a fixed caption with a number or buffer appended, or a text
 * resource word-wrapped to its width. Each change of text resizes the sprite from its font and
 * widens the parent to fit, and draw paints the lines only when m_libi is negative.
 */
package v;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/* A sprite that shows a line of text, or a word-wrapped text file */
public class Vtext extends Vsprite {

static Vfont s_font;
static int s_textColor = -1;

String m_caption;
String m_text;
String[] m_lines;
/**
 * Taken from the shared default at construction, so a later setFontDefault does not change texts
 * already made.
 */
Vfont m_font = getFontDefault();
/**
 * -1 sets every bit, so the default is opaque white once draw reads it with alpha.
 */
int m_textColor = s_textColor;

public Vtext() {
  this("");
}

public Vtext(String s) {
  setText(s);
}

public void setText(String s) {
  m_caption = s;
  show(s);
}

public void setNumber(int n) {
  // The caption is kept, so repeated calls replace the number: caption "Strokes " and 3 show
  // "Strokes 3".
  show(m_caption + n);
}

public void setField(StringBuffer sb) {
  show(m_caption + sb);
}

private void show(String s) {
  m_text = s;
  m_lines = null;
  setWidthHeight(m_font.stringWidth(s), m_font.getHeight());
  Vsprite p = m_parent;
  // The width the parent needs in pixels: this sprite's left edge out of fixed point plus its
  // width and inset. The parent only grows here.
  int right = (m_sx >> 15) + m_width + m_inset;
  if (p != null && p.m_width < right)
    p.m_width = right;
}

public void setFile(Vdisplay display, String name) { /* Word-wraps the text resource to the set width */
  ArrayList<String> lines = new ArrayList<String>();
  // Needs the width set first. Words break at single spaces, and a word wider than w still gets a
  // line of its own.
  int w = m_width - 2 * m_inset;
  try (InputStream in = display.open(name)) {
    BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    for (String para = r.readLine(); para != null; para = r.readLine()) {
      StringBuilder line = new StringBuilder();
      for (String word : para.split(" ")) {
        if (line.length() != 0 && m_font.stringWidth(line + " " + word) > w) {
          lines.add(line.toString());
          line.setLength(0);
        }
        if (line.length() != 0)
          line.append(' ');
        line.append(word);
      }
      lines.add(line.toString());
    }
  }
  catch (IOException e) {
  }
  // A read error keeps the lines read so far.
  m_lines = lines.toArray(new String[0]);
  m_height = m_lines.length * m_font.getHeight();
}

public void setTextColor(int color) {
  m_textColor = color;
}

public static Vfont getFontDefault() {
  if (s_font == null) {
    s_font = new Vfont();
    s_font.open(null, "f16.bin");
  }
  return s_font;
}

public static void setFontDefault(Vfont f) {
  s_font = f;
}

public static void setTextColorDefault(int color) {
  s_textColor = color;
}

@Override
void draw(Graphics2D g, int scale) {
  super.draw(g, scale);
  if (m_libi < 0) {
    g.setColor(new Color(m_textColor, true));
    int x = m_sx0;
    String[] lines = m_lines;
    if (lines == null)
      lines = new String[] { m_text };
    else
      x += m_inset;
    for (int i = 0; i < lines.length; i++)
      m_font.draw(g, lines[i], x, m_sy0 + i * m_font.getHeight());
  }
}

}
