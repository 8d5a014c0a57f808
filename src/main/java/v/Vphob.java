package v;

/* A ball in the world: gravity and wind in the air; on the ground of a VpolyTerrain it bounces by the
   surface's restitution, loses speed by its friction, rolls down slopes and comes to rest */
public class Vphob {

static final int STEP = 256; /* Longest integration step, 17.15 seconds */
static final int BOUNCEMIN = 32768; /* Slower bounces end on the ground */
static int s_gravity;

public Vector m_position = new Vector();
public Vector m_velocity = new Vector();
public Vector m_wind = new Vector(); /* Pushes the ball while it flies */
public boolean m_grounded;
VpolyTerrain m_ground;

public static void setGravity(int g) {
  s_gravity = g;
}

public void setPosition(int x, int y, int z) {
  m_position.set(x, y, z);
}

public Vector getPosition() {
  return m_position;
}

public void setVelocity(int x, int y, int z) {
  m_velocity.set(x, y, z);
}

public void setGround(VpolyTerrain ground) {
  m_ground = ground;
}

public void step(int t) { /* t in 17.15 seconds */
  for (; t > 0; t -= STEP)
    step0(Math.min(t, STEP));
}

private int height(int x, int z) {
  return m_ground == null ? 0 : m_ground.getHeight(x, z);
}

private int surface(Vector p) { /* Colour index under p, -1 where none */
  return m_ground == null ? -1 : m_ground.at(p.m_x, p.m_z);
}

private void step0(int dt) {
  Vector p = m_position;
  Vector v = m_velocity;
  int g = Viewport.fmul(s_gravity, dt);
  if (v.m_y > 0 || p.m_y > height(p.m_x, p.m_z)) { /* Flying */
    m_grounded = false;
    v.m_x += Viewport.fmul(m_wind.m_x, dt) >> 4;
    v.m_y += g;
    v.m_z += Viewport.fmul(m_wind.m_z, dt) >> 4;
    p.set(p.m_x + Viewport.fmul(v.m_x, dt), p.m_y + Viewport.fmul(v.m_y, dt), p.m_z + Viewport.fmul(v.m_z, dt));
    int h = height(p.m_x, p.m_z);
    if (p.m_y <= h) { /* Landing: bounce, and keep (1 - friction) cubed of the speed along the ground */
      int c = surface(p);
      int keep = 32768 - (c < 0 ? 16384 : m_ground.m_friction[c]);
      keep = Viewport.fmul(Viewport.fmul(keep, keep), keep);
      p.m_y = h;
      v.m_x = Viewport.fmul(v.m_x, keep);
      v.m_z = Viewport.fmul(v.m_z, keep);
      v.m_y = -Viewport.fmul(v.m_y, c < 0 ? 0 : m_ground.m_restitution[c]);
      if (v.m_y < BOUNCEMIN) {
        v.m_y = 0;
        m_grounded = true;
      }
    }
  }
  else { /* Rolling: pulled down the slope, slowed by twice friction times gravity */
    m_grounded = true;
    v.m_y = 0;
    int d = 32768;
    int sx = height(p.m_x + d, p.m_z) - height(p.m_x - d, p.m_z) >> 1;
    int sz = height(p.m_x, p.m_z + d) - height(p.m_x, p.m_z - d) >> 1;
    v.m_x += Viewport.fmul(g, sx);
    v.m_z += Viewport.fmul(g, sz);
    int c = surface(p);
    int speed = Viewport.fdist(v.m_x, v.m_z);
    int slow = -Viewport.fmul(g, c < 0 ? 16384 : m_ground.m_friction[c]) * 2;
    if (speed <= slow)
      v.set(0, 0, 0);
    else {
      v.m_x = (int) ((long) v.m_x * (speed - slow) / speed);
      v.m_z = (int) ((long) v.m_z * (speed - slow) / speed);
      p.m_x += Viewport.fmul(v.m_x, dt);
      p.m_z += Viewport.fmul(v.m_z, dt);
    }
    p.m_y = height(p.m_x, p.m_z);
  }
}

}
