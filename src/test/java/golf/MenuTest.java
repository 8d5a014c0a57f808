/*
 * Drives the real game through its menus with the Play harness. Each test starts a game on its own
 * thread, feeds it keys and presses, and polls with Play.until for the screen to change. Choices
 * kept in the preferences are checked by starting a second Play on the same temporary directory
 * after stopping the first.
 */
package golf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import v.Vsprite;
import v.Vtext;

class MenuTest {

/**
 * A fresh directory per test, so saved preferences carry over only between the games of one test.
 */
@TempDir
Path prefs;

@Test
void startShowsTheMainMenu() throws Exception {
  Play p = new Play(prefs);
  assertEquals(List.of("New Game", "Sound: On", "Help", "About", "Buy Full Version", "Exit"), Play.texts(p.g.m_menum));
  assertEquals(Golf.STATE_MAIN_MENU, p.g.m_state);
  assertTrue(p.g.m_terrain != null && p.g.m_contour != null, "the first hole is loaded");
  p.stop();
}

@Test
void newGameSetupShowsAndSavesTheChoices() throws Exception {
  Play p = new Play(prefs);
  p.type('N');
  Play.until(() -> Play.texts(p.g).contains("Player: Male"));
  assertTrue(Play.texts(p.g).containsAll(List.of("Start Game", "Course", "Opponent: Liz", "Back")));
  p.type('P');
  p.type('O');
  Play.until(() -> Play.texts(p.g).containsAll(List.of("Player: Female", "Opponent: Chip")));
  p.type('S');
  Play.until(() -> p.g.m_terrain.isLinked() && p.g.m_state == Golf.STATESWINGWAIT);
  p.stop();
  // A new game on the same directory reads back the choices made above.
  Play q = new Play(prefs);
  assertEquals(62, q.g.m_golferPic);
  assertEquals(2, q.g.m_opponent);
  q.stop();
}

@Test
void courseChoiceLoadsItsFirstHole() throws Exception {
  Play p = new Play(prefs);
  p.type('N');
  Play.until(() -> Play.texts(p.g).contains("Course"));
  p.type('C');
  Play.until(() -> Play.texts(p.g).containsAll(List.of("1 Sierra Pines", "2 Desert Palms", "3 Maritime Moors", "4 Random Hole", "Back")));
  // The second course shows as m_course 1, so the index counts from zero.
  p.type('2');
  Play.until(() -> Play.texts(p.g).contains("Start Game"));
  assertEquals(1, p.g.m_course);
  assertEquals("c1_holes_1_3", p.g.m_terrainName);
  p.type('C');
  Play.until(() -> Play.texts(p.g).contains("4 Random Hole"));
  p.type('4');
  Play.until(() -> Play.texts(p.g).contains("Start Game"));
  assertTrue(p.g.m_random);
  p.stop();
}

@Test
void soundTogglesAndIsKept() throws Exception {
  Play p = new Play(prefs);
  p.type('S');
  Play.until(() -> Play.texts(p.g.m_menum).contains("Sound: Off"));
  assertTrue(p.g.m_soundOff);
  p.stop();
  Play q = new Play(prefs);
  assertTrue(q.g.m_soundOff);
  assertTrue(Play.texts(q.g.m_menum).contains("Sound: Off"));
  q.type('S');
  Play.until(() -> Play.texts(q.g.m_menum).contains("Sound: On"));
  // Starts a game with sound on, so playing clips must not turn the sound off.
  q.play();
  assertFalse(q.g.m_soundOff, "the clips play, or the sink takes them");
  q.stop();
}

/**
 * Finds the first direct child of the game matching c, or null. Deeper sprites are not searched.
 */
Vsprite child(Golf g, java.util.function.Predicate<Vsprite> c) {
  Vsprite q = g.m_child;
  while (q != null && !c.test(q))
    q = q.m_sibling;
  return q;
}

@Test
void helpScrollsAndClosesOnAnotherKey() throws Exception {
  Play p = new Play(prefs);
  p.type('H');
  // The help text is found as a Vtext taller than the 320-pixel screen.
  Play.until(() -> child(p.g, q -> q instanceof Vtext && q.getHeight() > 320) != null);
  Vsprite help = child(p.g, q -> q instanceof Vtext && q.getHeight() > 320);
  p.type('8');
  Play.until(() -> help.getY() < 0);
  p.type('2');
  Play.until(() -> help.getY() == 0);
  p.press(100, 100);
  // Dragging from y 100 to 90 scrolls the text up ten pixels, which is -10 << 15 in fixed point.
  p.d.mouseDragged(new MouseEvent(p.d, MouseEvent.MOUSE_DRAGGED, 0, 0, 100, 90, 0, false));
  Play.until(() -> help.getY() == -10 << 15);
  // Presses the sprite drawn with library image 23, four pixels inside its top left corner, which
  // scrolls further.
  Vsprite down = child(p.g, q -> q.m_libi == 23);
  p.press(down.m_sx0 + 4, down.m_sy0 + 4);
  Play.until(() -> help.getY() < -10 << 15);
  p.type('X');
  Play.until(() -> !help.isLinked() && p.g.m_menum.isLinked());
  p.stop();
}

@Test
void aboutShowsTheBoxUntilAKey() throws Exception {
  Play p = new Play(prefs);
  for (int i = 0; i < 3; i++)
    p.key(KeyEvent.VK_UP); /* From New Game round to Exit, Buy, About */
  p.key(KeyEvent.VK_ENTER);
  Play.until(() -> p.g.m_copyright.isLinked() && !p.g.m_menum.isLinked());
  assertTrue(Play.texts(p.g.m_copyright).contains("Copyright 2017 AcmeGames"));
  p.type('X');
  Play.until(() -> !p.g.m_copyright.isLinked() && p.g.m_menum.isLinked());
  p.stop();
}

@Test
void buyHandsTheStoreAddressToTheDisplay() throws Exception {
  PrintStream out = System.out;
  ByteArrayOutputStream b = new ByteArrayOutputStream();
  // Captures standard output, where the address must appear. The finally block restores it even
  // when the wait fails.
  System.setOut(new PrintStream(b, true));
  try {
    Play p = new Play(prefs);
    p.type('B');
    Play.until(() -> b.toString().contains(Golf.URL));
    p.stop();
  }
  finally {
    System.setOut(out);
  }
}

@Test
void exitByAPressEndsTheGameAndBackMovesToExitFirst() throws Exception {
  Play p = new Play(prefs);
  p.key(KeyEvent.VK_BACK_SPACE);
  // Backspace only moves the selection to Exit, and the game keeps running until the press.
  Play.until(() -> p.g.m_menum.getSelected().getId() == 'E');
  assertTrue(p.g.isRunning());
  p.press(p.g.m_menum.getSelected());
  // The game thread ends on its own, so this test does not call stop. The join waits at most 20
  // seconds.
  p.t.join(20000);
  assertFalse(p.t.isAlive());
  assertFalse(p.g.isRunning());
}

}
