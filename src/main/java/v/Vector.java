/*
 * Holds a 3D point or velocity; magnitudeApprox squares in double, so large components cannot
 * overflow, and keeps 17.15 units.
 */
package v;

/* A 3D vector in 17.15 fixed point */
public class Vector {

public int m_x;
public int m_y;
public int m_z;

public void set(int x, int y, int z) {
  m_x = x;
  m_y = y;
  m_z = z;
}

public void set(Vector v) {
  set(v.m_x, v.m_y, v.m_z);
}

public int magnitudeApprox() {
  return (int) Math.sqrt((double) m_x * m_x + (double) m_y * m_y + (double) m_z * m_z);
}

}
