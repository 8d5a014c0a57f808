package golf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import v.Vsprite;
import v.Vtext;

class PlayTest {

@TempDir
Path prefs;
Play p;

@AfterEach
void stop() throws Exception {
  if (p != null)
    p.stop();
}

Play play() {
  p = new Play(prefs);
  p.play();
  return p;
}

@Test
void aHoleShowsTheCourseAndTheOverlay() {
  Golf g = play().g;
  assertEquals(List.of("Hole 1", "Par 4 - 1", "Score 0", "Yards 360", "1W-250"), Play.texts(g.m_overlay).subList(0, 5));
  assertTrue(Play.texts(g.m_overlay).get(5).startsWith("Wind "));
  for (Vsprite s : new Vsprite[] { g.m_golfer, g.m_ball, g.m_flag })
    assertEquals(g.m_terrain, s.m_parent);
  Play.until(() -> g.m_ballTracer.isLinked() && g.m_ballTracer.m_wz < g.m_ball.m_wz - (1 << 15));
  assertTrue(g.m_flag.m_sx0 > 0 && g.m_flag.m_sx1 < 480 && g.m_flag.m_sy1 < g.m_golfer.m_sy1, "the flag ahead");
}

@Test
void aimCameraAndHidingTheMenu() {
  Golf g = play().g;
  int aim = g.m_aim;
  p.type('6');
  Play.until(() -> g.m_aim == aim + 128);
  int y = g.m_terrain.m_wy;
  p.type('2');
  Play.until(() -> g.m_terrain.m_wy == y + Golf.FEET);
  p.type('0');
  Play.until(() -> g.m_menuHide && g.m_menu.m_child.m_sibling == null && !g.m_overlay.isLinked()
                && g.m_menu.m_sy1 - g.m_menu.m_sy0 == g.m_menu.m_square);
  p.press(g.m_menu);
  Play.until(() -> !g.m_menuHide && g.m_menu.m_child.m_sibling != null);
  int a = g.m_aim;
  p.press(240, 100); /* On the course: aims by a step */
  Play.until(() -> g.m_aim != a);
  p.d.mouseDragged(new MouseEvent(p.d, MouseEvent.MOUSE_DRAGGED, 0, 0, 260, 100, 0, false));
  Play.until(() -> g.m_aim <= a + 128 - 20 * 64);
}

@Test
void theClubMenuSetsTheClubAndTheStance() {
  Golf g = play().g;
  p.type('1');
  Play.until(() -> g.m_menuc.isLinked());
  p.type('3');
  Play.until(() -> g.m_club == 2 && !g.m_menuc.isLinked());
  assertTrue(Play.texts(g.m_overlay).contains("3i-200"));
  assertEquals(37, g.m_golfer.m_libi);
  putter();
  assertEquals(54, g.m_golfer.m_libi);
}

void putter() {
  p.type('1');
  Play.until(() -> p.g.m_menuc.isLinked());
  p.type('*');
  Play.until(() -> p.g.m_club == Golf.CLUBPUTTER && p.g.m_state == Golf.STATESWINGWAIT);
}

@Test
void aSwingFliesStopsAndCountsAStroke() {
  Golf g = play().g;
  int z = g.m_ball.m_wz;
  p.swing();
  Play.until(() -> g.m_strokes == 1 && g.m_state == Golf.STATESWINGWAIT);
  assertTrue(g.m_ball.m_wz < z - (1 << 15), "the ball went toward the flag: " + z + " to " + g.m_ball.m_wz + ", " + g.m_force);
  assertTrue(Play.texts(g.m_overlay).contains("Par 4 - 2"));
}

@Test
void aBallOffTheScreenIsFollowedOnTheMap() {
  Golf g = play().g;
  g.m_aim = g.m_terrain.getHeading() + 8192; /* To the right, out of the view */
  fullForce(Golf.STATEOVERHEADBALLMOVE);
  assertTrue(g.m_overhead.isLinked() && !g.m_terrain.isLinked());
  Play.until(() -> g.m_strokes == 1 && g.m_state == Golf.STATESWINGWAIT && g.m_terrain.isLinked());
}

@Test
void aPuttRollsOnTheGround() {
  Golf g = play().g;
  putter();
  int z = g.m_ball.m_wz;
  p.swing();
  p.untilState(Golf.STATE_PUTT);
  Play.until(() -> g.m_strokes == 1 && g.m_state == Golf.STATESWINGWAIT);
  assertTrue(g.m_ball.m_wz < z && g.m_ball.m_wy == 0);
}

void fullForce(int state) { /* Fire, and let the meter fill: a bad shot at full force */
  p.type('5');
  p.untilState(state);
}

@Test
void outOfBoundsCostsAStrokeAndPlaysAgain() {
  Golf g = play().g;
  int x = g.m_ball.m_wx;
  g.m_aim = 24576; /* West, off the course */
  fullForce(Golf.STATE_OVERHEAD_MESSAGE);
  assertTrue(Play.texts(g).contains("Out of bounds"));
  assertEquals(2, g.m_strokes);
  assertEquals(x, g.m_ball.m_wx);
  p.type('X');
  Play.until(() -> g.m_state == Golf.STATESWINGWAIT && g.m_terrain.isLinked());
}

@Test
void waterCostsAStrokeAndPlaysAgain() throws Exception {
  Play.swf("c2_holes_1_3", 0x0000C8, 0, 0, 512, 512, 0x00C800, 83, 451, 103, 471);
  p = new Play(prefs);
  p.type('N');
  Play.until(() -> Play.texts(p.g).contains("Course"));
  p.type('C');
  Play.until(() -> Play.texts(p.g).contains("3 Maritime Moors"));
  p.type('3');
  p.play();
  Golf g = p.g;
  assertEquals(3, g.m_contour.getTexture(256 << 15, 256 << 15));
  int z = g.m_ball.m_wz;
  fullForce(Golf.STATE_OVERHEAD_SINK);
  Play.until(() -> g.m_state == Golf.STATESWINGWAIT && g.m_terrain.isLinked());
  assertEquals(2, g.m_strokes);
  assertEquals(z, g.m_ball.m_wz);
}

@Test
void twelveStrokesEndTheHole() {
  Golf g = play().g;
  g.m_strokes = 11;
  p.swing();
  p.untilState(Golf.STATE_SCORE);
  assertEquals("Scorecard", Play.text(g.m_scoreTitle));
}

void holeOut() { /* Putts from four inches south of the cup */
  putter();
  Golf g = p.g;
  g.m_ball.setWxyz(g.m_flag.m_wx, 0, g.m_flag.m_wz + (1 << 12));
  g.m_aim = 0;
  p.swing();
  p.untilState(Golf.STATE_SCORE);
}

@Test
void holingOutShowsTheScoreCard() {
  Golf g = play().g;
  g.m_strokes = 2;
  holeOut();
  assertEquals(61, g.m_golfer.m_libi, "celebrates");
  assertEquals(List.of("Birdie!", "Hole 1\t\t\t\u0001-1", "Strokes\t\t\t\u00013", "Round\t\t\t\u0001-1", "Score\t\t\t\u00013"),
               Play.texts(g.m_scoreCard));
}

Play liz() { /* A new game against Liz, the first opponent */
  p = new Play(prefs);
  p.type('N');
  Play.until(() -> Play.texts(p.g).contains("Opponent: Liz"));
  p.type('S');
  p.ready();
  return p;
}

@Test
void aTwoPlayerScoreCardHasTwoColumns() {
  liz();
  p.g.m_odone = true;
  p.g.m_ostrokes = 5;
  holeOut();
  assertEquals(List.of("Hole 1\t\t\u0001-3\t\u0001+1", "Strokes\t\t\u00011\t\u00015"), Play.texts(p.g.m_scoreCard).subList(1, 3));
}

@Test
void aRestartPlayedFromTheMenuStartsBothScoresAtNone() throws Exception {
  liz();
  p.g.m_odone = true;
  p.g.m_ostrokes = 5;
  holeOut();
  p.stop();
  p = new Play(prefs);
  p.type('9');
  p.ready();
  p.g.m_odone = true;
  p.g.m_ostrokes = 5;
  holeOut();
  assertEquals("Score\t\t\u00011\t\u00015", Play.text(p.g.m_scoreScore));
}

@Test
void theOpponentPlaysWhenFarther() {
  Golf g = liz().g;
  p.swing();
  Play.until(() -> g.m_oturn && g.m_golferPic == 112);
  Play.until(() -> !g.m_oturn && g.m_state == Golf.STATESWINGWAIT);
  assertEquals(1, g.m_ostrokes);
  assertEquals(1, g.m_strokes);
}

void menuInTheOpponentsFlight() {
  Golf g = p.g;
  p.swing();
  Play.until(() -> g.m_oturn && g.m_state == Golf.STATE_BALL_MOVE);
  p.typeUntil('9', () -> g.m_menum.isLinked());
}

@Test
void theMenuInTheOpponentsTurnKeepsThePlayersGolfer() throws Exception {
  liz();
  menuInTheOpponentsFlight();
  p.type('N');
  Play.until(() -> Play.texts(p.g).contains("Start Game"));
  assertTrue(Play.texts(p.g).contains("Player: Male"), "caption");
  p.type('P');
  Play.until(() -> Play.texts(p.g).contains("Player: Female"));
  p.stop();
  liz();
  menuInTheOpponentsFlight();
  p.type('S');
  Play.until(() -> Play.texts(p.g).contains("Sound: Off"));
  p.type('N');
  for (String o : new String[] { "Liz", "Chip" }) {
    Play.until(() -> Play.texts(p.g).contains("Opponent: " + o));
    p.type('O');
  }
  Play.until(() -> Play.texts(p.g).contains("Opponent: None"));
  p.type('B');
  p.ready();
  p.stop();
  p = new Play(prefs);
  assertEquals(62, p.g.m_golferPic, "saved");
}

@Test
void afterTheHoleTheTopScoresThenTheNextCourse() throws Exception {
  Golf g = play().g;
  holeOut();
  p.typeUntil('X', () -> Play.texts(g).contains("Top Scores"));
  Vsprite top = g.m_child;
  while (!Play.texts(top).contains("Top Scores"))
    top = top.m_sibling;
  Vtext mine = (Vtext) top.m_child.m_sibling;
  assertEquals("1\t--\tSierra Pines", Play.text(mine));
  assertEquals(0xFFFFFF00, Play.field(mine, "m_textColor"), "marked");
  p.type('5');
  Play.until(() -> g.m_course == 1 && g.m_state == Golf.STATESWINGWAIT && g.m_terrain.isLinked());
  p.stop();
  p = new Play(prefs);
  assertEquals(1, p.g.prefRead(Golf.PREFS_TOP), "kept");
}

@Test
void topScoresKeepTheSevenBestFirst() {
  Golf g = new Golf();
  for (int score : new int[] { 5, 3, 9, 4, 8, 7, 6, 2, 10 }) {
    g.m_score = score;
    g.topInsert();
  }
  for (int i = 0; i < Golf.TOPN; i++)
    assertEquals(i + 2, g.prefRead(Golf.PREFS_TOP + i * 4));
}

@Test
void theOverheadViewZoomsAndScrolls() {
  Golf g = play().g;
  p.type('7');
  Play.until(() -> g.m_state == Golf.STATEOVERHEAD && g.m_overhead.isLinked());
  int scale = g.m_overhead.getScale();
  p.type('1');
  Play.until(() -> g.m_overhead.getScale() == Golf.fmul(Golf.ZOOMSCALE, scale));
  int y = g.m_overhead.getY();
  p.type('8');
  Play.until(() -> g.m_overhead.getY() < y);
  p.type('3');
  Play.until(() -> g.m_overhead.getScale() < Golf.fmul(Golf.ZOOMSCALE, scale));
  p.type('9');
  Play.until(() -> g.m_state == Golf.STATESWINGWAIT && g.m_terrain.isLinked() && !g.m_overhead.isLinked());
}

@Test
void backToTheMenuAndResume() {
  Golf g = play().g;
  fullForce(Golf.STATE_BALL_MOVE);
  p.typeUntil('5', () -> g.m_menum.isLinked() && Play.texts(g.m_menum).contains("Resume"));
  p.type('R');
  Play.until(() -> g.m_strokes == 1 && g.m_state == Golf.STATESWINGWAIT && g.m_menu.isLinked());
  int x = g.m_ball.m_wx;
  p.type('9');
  Play.until(() -> g.m_menum.isLinked());
  p.type('R');
  Play.until(() -> g.m_state == Golf.STATESWINGWAIT && g.m_menu.isLinked());
  assertEquals(x, g.m_ball.m_wx);
  fullForce(Golf.STATE_BALL_MOVE);
  p.typeUntil('5', () -> g.m_menum.isLinked());
  p.type('N');
  Play.until(() -> Play.texts(g).contains("Course"));
  p.type('C');
  Play.until(() -> Play.texts(g).contains("2 Desert Palms"));
  p.type('2');
  Play.until(() -> Play.texts(g).contains("Start Game"));
  p.type('B');
  Play.until(() -> g.m_menum.isLinked());
  p.type('R');
  p.ready();
  assertEquals(0, g.m_strokes);
  assertEquals(Golf.m_holeCoords[Golf.HOLEN * Golf.HOLESKEW] << 15, g.m_ball.m_wx, "the new course's tee");
}

@Test
void resizingLaysTheViewOutAgainAndButtonsTakePresses() {
  Golf g = play().g;
  g.setWidthHeight(800, 600);
  Play.until(() -> g.m_terrain.getWidth() == 800 && g.m_menu.getWidth() == 800 && g.m_ball.m_sy1 > 320);
  Vsprite above = g.m_menu.m_child.m_sibling.m_sibling;
  assertEquals('7', above.getId());
  p.press(above);
  p.untilState(Golf.STATEOVERHEAD);
}

@Test
void smallScreensUseListMenus() throws Exception {
  p = new Play(prefs, 160, 160);
  p.play();
  Golf g = p.g;
  assertEquals(0, g.m_menu.m_square);
  assertTrue(g.m_menu.m_child instanceof Vtext);
  p.type('7');
  p.untilState(Golf.STATEOVERHEAD);
}

}
