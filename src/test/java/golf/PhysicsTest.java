/*
 * Each test rebuilds a game on the flat fairway with the ball on the ground at x 256 and z 500
 * yards. It then steps the ball's physics directly, without the game thread. Distances come back
 * in whole yards along -z.
 */
package golf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import v.Vdisplay;
import v.Vector;
import v.Vsprite;
import v.Vterrain;

/* The ball's rules on a flat fairway made by the game's own terrainInit from a SWF */
class PhysicsTest {

Golf g = new Golf();

@BeforeEach
void fairway() throws Exception {
  // One green rectangle over the whole 512-yard frame.
  Play.swf("flat_fairway", 0x00C800, 0, 0, 512, 512);
  g.setWidthHeight(480, 320);
  g.init(new Vdisplay(480, 320, false));
  g.m_terrain = new Vterrain(480, 320, true);
  g.terrainInit("flat_fairway");
  g.m_ball = new Vsprite();
  g.m_ball.setWxyz(256 << 15, g.m_contour.getHeight(256 << 15, 500 << 15), 500 << 15);
}

int shot(int club) { /* Full force straight north; answers where the ball rests, yards from the tee */
  g.m_club = club;
  g.m_force = 100 * 65536;
  g.ballHit();
  Vector v = g.m_ballp.m_velocity;
  for (int i = 0; i < 2000 && !(g.m_ballp.m_grounded && v.m_x == 0 && v.m_y == 0 && v.m_z == 0); i++)
    g.m_ballp.step(60 << 5);
  assertTrue(g.m_ballp.m_grounded && v.magnitudeApprox() == 0, "comes to rest");
  // Yards travelled north: a rest at z 250 << 15 gives (500 << 15) - (250 << 15) >> 15 = 250,
  // since subtraction binds before the shift.
  return (500 << 15) - g.m_ballp.m_position.m_z >> 15;
}

@Test
void fullShotsRestNearTheClubsRange() {
  for (int c = Golf.CLUBDRIVER; c <= Golf.CLUBWEDGE; c++) {
    int range = g.m_clubRangeLoft[c * 2] / Golf.YARDS;
    int d = shot(c);
    // Accepts within 15 percent: a range of 250 passes 213 to 286 after integer truncation.
    assertTrue(d > range * 85 / 100 && d < range * 115 / 100, Golf.m_clubs[c] + " went " + d);
  }
}

@Test
void aFullPuttRollsNearAHundredFeet() {
  int d = shot(Golf.CLUBPUTTER) * 3;
  assertTrue(d > 85 && d < 115, "putt went " + d + " feet");
  assertEquals(g.m_ball.m_wy, g.m_ballp.m_position.m_y, "rolls on the ground");
}

@Test
void aBallBouncesByTheRestitution() {
  // Restitution is three tenths of 32768; the ball then drops from 8 yards at rest.
  g.m_contour.setFrictionRestitution(0, 32768 * 3 / 10, 16384);
  int h = g.m_ball.m_wy;
  g.m_ballp.setPosition(256 << 15, h + (8 << 15), 256 << 15);
  g.m_ballp.setVelocity(0, 0, 0);
  int top = 0;
  boolean landed = false;
  for (int i = 0; i < 400; i++) {
    g.m_ballp.step(16 << 5);
    // Heights count only after the first upward velocity, the rebound, so the height of the drop
    // itself is never taken as the top.
    landed |= g.m_ballp.m_velocity.m_y > 0;
    if (landed)
      top = Math.max(top, g.m_ballp.m_position.m_y - h);
  }
  assertTrue(top > (8 << 15) / 5 && top < (8 << 15) / 3, "a quarter of the drop: " + top);
  assertTrue(g.m_ballp.m_grounded && g.m_ballp.m_velocity.magnitudeApprox() == 0);
}

}
