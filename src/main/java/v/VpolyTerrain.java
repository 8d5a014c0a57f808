package v;

import java.util.Arrays;

/* The course's polygons: per fill colour a texture, a shade (c 0-255 puts the ground c/32 units high),
   friction and restitution. Heights and surfaces are read from a grid that makeHeight() fills */
public class VpolyTerrain extends Vpolyn {

static final int GRID = 256;

public int[] m_color = new int[0]; /* The distinct fill colours, RGB */
public int m_colorn;
int[] m_ci; /* Colour index per polygon */
int[] m_tex;
int[] m_shade;
int[] m_friction;
int[] m_restitution;
byte[] m_grid; /* Colour index + 1 per cell, 0 where no polygon lies */

@Override
void made() {
  m_color = new int[m_polyn];
  m_ci = new int[m_polyn];
  m_colorn = 0;
  for (int i = 0; i < m_polyn; i++) {
    int c = m_fill[i] & 0xFFFFFF;
    int j = 0;
    while (j < m_colorn && m_color[j] != c)
      j++;
    if (j == m_colorn)
      m_color[m_colorn++] = c;
    m_ci[i] = j;
  }
  m_tex = new int[m_colorn];
  m_shade = new int[m_colorn];
  m_friction = new int[m_colorn];
  m_restitution = new int[m_colorn];
  m_grid = null;
}

public void setColor(int i, int c) { /* Shade 0-255 */
  m_shade[i] = c;
}

public void setTexture(int i, Vilib lib, int pic) {
  m_tex[i] = pic;
}

public void setFrictionRestitution(int i, int f, int r) {
  m_friction[i] = f;
  m_restitution[i] = r;
}

public void makeHeight() { /* Fills the grid polygon by polygon, the later on top (even-odd rule at cell centres) */
  m_grid = new byte[GRID * GRID];
  double cw = m_width * 32768.0 / GRID;
  double ch = m_height * 32768.0 / GRID;
  double[] xs = new double[m_ptn];
  for (int k = 0; k < m_polyn; k++) {
    int a = m_start[k];
    int n = m_start[k + 1] - a;
    for (int j = 0; j < GRID; j++) {
      double z = (j + 0.5) * ch;
      int m = 0;
      for (int e = 0; e < n; e++) {
        int p = (a + e) * 2;
        int q = (a + (e + 1) % n) * 2;
        if ((m_pt[p + 1] <= z) != (m_pt[q + 1] <= z))
          xs[m++] = m_pt[p] + (z - m_pt[p + 1]) * (m_pt[q] - m_pt[p]) / (m_pt[q + 1] - m_pt[p + 1]);
      }
      Arrays.sort(xs, 0, m);
      for (int s = 0; s + 1 < m; s += 2) {
        for (int i = Math.max(0, (int) Math.ceil(xs[s] / cw - 0.5)); i < GRID && (i + 0.5) * cw < xs[s + 1]; i++)
          m_grid[j * GRID + i] = (byte) (m_ci[k] + 1);
      }
    }
  }
}

int cell(int i, int j) { /* Colour index, -1 where none */
  if (m_grid == null || i < 0 || j < 0 || i >= GRID || j >= GRID)
    return -1;
  return (m_grid[j * GRID + i] & 255) - 1;
}

private static double grid(int v, int size) { /* A 17.15 coordinate in cells */
  return v * (double) GRID / (size * 32768.0);
}

int at(int x, int z) {
  if (m_width == 0 || m_height == 0)
    return -1;
  return cell((int) Math.floor(grid(x, m_width)), (int) Math.floor(grid(z, m_height)));
}

private int shadeHeight(int i, int j) {
  int c = cell(i, j);
  return c < 0 ? 0 : m_shade[c] << 10;
}

public int getHeight(int x, int z) { /* Between the cell centres */
  if (m_width == 0 || m_height == 0)
    return 0;
  double gx = grid(x, m_width) - 0.5;
  double gz = grid(z, m_height) - 0.5;
  int i = (int) Math.floor(gx);
  int j = (int) Math.floor(gz);
  double fx = gx - i;
  double fz = gz - j;
  return (int) ((shadeHeight(i, j) * (1 - fx) + shadeHeight(i + 1, j) * fx) * (1 - fz)
              + (shadeHeight(i, j + 1) * (1 - fx) + shadeHeight(i + 1, j + 1) * fx) * fz);
}

public int getTexture(int x, int z) {
  int c = at(x, z);
  return c < 0 ? 0 : m_tex[c];
}

}
