package golf;

import v.Vdisplay;
import v.Vector;
import v.Vfont;
import v.Viewport;
import v.Vilib;
import v.Vmenu;
import v.Vphob;
import v.VpolyTerrain;
import v.Vpolyn;
import v.Vsprite;
import v.Vswf;
import v.Vterrain;
import v.Vtext;

public class Golf extends Viewport {

static final boolean ATT_TRIAL = false;
static final boolean CHEAT = false;
static final int WORLDBITS = 9; /* 2 ^ n */
static final int POLYDIM   = 1 << 9;
static final int WORLDDIM  = 1 << WORLDBITS; /* Pixels: 512 */
static final int GRAVITY   = 359834;
static final int YARDS     = 32768 - 2;
static final int FEET      = YARDS / 3;
static final int INCHES    = FEET / 12;
static final int FTPERSEC  = 11184;
static final int MPH       = 16403;
static final int VELMIN    = 455;
static final int FORCEWIDTH  = 40;
static final int FORCEHEIGHT = 192;
static final int FORCEH4     = FORCEHEIGHT >> 2;
static final int UPDOWN    = FEET;
static final int MAGIC     = 59;
static final int SWINGFRAMES = 2 + 1;
static final int SCROLLAMT    = 1 << 20;
static final int SCROLLSHOW   = 1 << 22;
static final int BALLMINSCALE = (1 << 15) * 3 / 4;
static final int WINDBITS   = 7;
static final int WINDSTEP   = 1 << WINDBITS;
static final int AIMTHRESH  = 1 << 10; /* Changing aim beyond thresh turns the camera */
static final int ZOOMSCALE    = 3 * 16384;
static final int ZOOMSCALEINV = (1 << 30) / ZOOMSCALE;
static final int CAMDIST = 28 * FEET;

static final int CLUBDRIVER = 0;
static final int CLUBWEDGE  = 9;
static final int CLUBPUTTER = 10;
static final int CLUBN      = 11;

static final int COURSEN    = 3;
static final int C_MOUNTAIN = 0;
static final int C_DESERT   = 1;
static final int C_OCEAN    = 2;
static final int C_JUNGLE   = 3;

static final int FLAGRAN  = 3;
static final int HOLEN    = 18;
static final int HOLESKEW = 6;
static final int MENUCOLORBG = 0x80008080;
static final int MENUINSET   = 2;
static final int TEXTCOLOR   = -1;
static final int TRACERN     = 8;
static final boolean TREESHADOW = true;
static final int WS = 2;

static final int STATE_BALL_MOVE      = 0;
static final int STATE_NEWHOLE        = 2;
static final int STATE_OVERHEAD_SINK  = 5;
static final int STATE_OVERHEAD_MESSAGE = 7;
static final int STATE_MAIN_MENU      = 9;
static final int STATE_SCORE          = 10;
static final int STATE_FORCE_SET      = 11;
static final int STATE_PUTT           = 13;
static final int STATE_SWING          = 12;
static final int STATE_MOVE           = 14;
static final int STATEOVERHEAD        = 4;
static final int STATEOVERHEADBALLMOVE = 8;
static final int STATESWINGWAIT       = 6;
static final int STATENEWSIZE         = 1;

static final int SKYTOP = 0xFF005995;
static final int SKYBOT = 0xFF3399FF;

static final int TOPN    = 7;
static final int PREFS_PIN     = 6;
static final int PREFS_KEY     = 8;
static final int PREFS_SCORE   = 2;
static final int PREFS_COURSE  = 10;
static final int PREFS_TOP     = 12;
static final int PREFS_FLAGS   = 4;
static final int PREFS_HOLE    = 0;
static final int PREFS_N       = PREFS_TOP + TOPN * 4;

static final boolean OROBOT = false;

static final String URL = "market://details?id=com.example.golffull";

static final String[] m_opponentName = { "None", "Liz", "Chip" };

static final String[] m_clubs = {
  "1 1W-250", "2 3W-230", "3 3i-200", "4 4i-185", "5 5i-170", "6 6i-155",
  "7 7i-140", "8 8i-125", "9 9i-110", "# PW-60", "* PT-100"
};

/* Pairs of range and loft per club */
static final int[] m_clubRangeLoft = {
  8191500, 1092,
  7536180, 1365,
  6553200, 1456,
  6061710, 1820,
  5570220, 2184,
  5078730, 2548,
  4587240, 2912,
  4095750, 3276,
  3604260, 3640,
  1965960, 5461,
  1092200, 0
};

static final String[] m_courseName = { "1 Sierra Pines", "2 Desert Palms", "3 Maritime Moors", "4 Random Hole" };

/* Per hole: tee x, z, flag x, z, first look-at x, z */
static final int[] m_holeCoords = {
  89, 436, 75, 76, 75, 76,
  178, 95, 187, 252, 187, 252,
  291, 461, 472, 56, 300, 167,
  89, 441, 94, 71, 94, 71,
  193, 150, 190, 332, 190, 332,
  282, 450, 459, 57, 303, 251,
  175, 449, 88, 134, 161, 202,
  272, 268, 279, 380, 279, 380,
  426, 444, 307, 61, 411, 304,
  88, 436, 92, 94, 92, 94,
  176, 196, 184, 386, 184, 386,
  447, 465, 236, 67, 427, 183,
  75, 447, 150, 138, 90, 215,
  191, 252, 190, 428, 203, 432,
  289, 460, 462, 62, 288, 169,
  90, 402, 84, 97, 84, 97,
  165, 152, 175, 385, 175, 388,
  442, 457, 199, 56, 452, 216,

  79, 465, 58, 60, 58, 60,
  170, 158, 174, 343, 174, 343,
  409, 463, 187, 64, 420, 209,
  62, 455, 127, 67, 127, 67,
  199, 230, 212, 418, 212, 418,
  294, 454, 446, 64, 298, 225,
  79, 464, 102, 63, 102, 63,
  175, 189, 168, 400, 168, 400,
  408, 464, 198, 95, 404, 203,
  66, 452, 134, 74, 50, 293,
  203, 172, 197, 382, 197, 382,
  304, 449, 417, 59, 281, 204,
  59, 448, 158, 71, 71, 192,
  268, 291, 288, 449, 288, 449,
  409, 465, 269, 60, 406, 262,
  79, 461, 194, 69, 83, 202,
  170, 164, 179, 398, 179, 398,
  266, 446, 430, 68, 260, 167,

  93, 461, 212, 60, 77, 179,
  192, 151, 163, 307, 163, 307,
  223, 463, 449, 61, 273, 248,
  182, 465, 74, 79, 152, 180,
  276, 154, 280, 333, 280, 333,
  444, 469, 215, 46, 398, 86,
  69, 455, 74, 72, 99, 219,
  227, 247, 225, 384, 225, 384,
  438, 470, 185, 63, 418, 105,
  58, 400, 64, 63, 76, 196,
  144, 200, 137, 457, 137, 457,
  232, 464, 457, 48, 215, 106,
  76, 460, 259, 102, 82, 154,
  197, 247, 196, 463, 196, 463,
  283, 462, 155, 48, 386, 153,
  65, 457, 63, 127, 64, 231,
  151, 231, 158, 366, 158, 366,
  445, 453, 157, 93, 440, 120
};

static final String[] m_holeTerrain = {
  "holes_1_3", "holes_1_3", "holes_1_3",
  "holes_4_6", "holes_4_6", "holes_4_6",
  "holes_7_9", "holes_7_9", "holes_7_9",
  "holes_10_12", "holes_10_12", "holes_10_12",
  "holes_13_15", "holes_13_15", "holes_13_15",
  "holes_16_18", "holes_16_18", "holes_16_18"
};

static final byte[] m_par = { 4, 3, 5, 4, 3, 5, 4, 3, 5, 4, 3, 5, 4, 3, 5, 4, 3, 5 };

boolean m_dragok;
boolean m_resume;
String m_pin;
String m_terrainName;
Vphob m_ballp = new Vphob();
Vector m_ballpLast = new Vector();
Vector m_v = new Vector();
VpolyTerrain m_contour;
Vsprite m_forceControl;
Vsprite m_forceSprite;
int m_force;
Vsprite m_golfer;
Vsprite m_flag;
Vsprite m_flago;
Vtext m_message;
Vsprite m_ball;
Vsprite m_ballShadow;
int m_ballStopped;
boolean m_bad;
Vsprite m_overhead;
Vsprite m_ballTracer;
Vsprite m_balloShadow;
Vsprite m_ballo;
Vterrain m_terrain;
Vmenu m_menu;
Vilib m_lib;
int m_score;
int m_oscore;
int m_ostrokes;
int m_strokes;
boolean m_sunk;
int m_club;
int m_course; /* Course */
int m_hole; /* Hole is per course */
int m_aim;
int m_aimdist;
int m_ty0;
int m_ballDist;
boolean m_applet;
Vsprite m_overlay;
Vtext m_overlayHole;
Vtext m_overlayStroke;
Vtext m_overlayYards;
Vtext m_overlayClub;
Vmenu m_menuo;
Vmenu m_menuc;
Vmenu m_menum;
boolean m_menuHide;
Vtext m_overlayWind;
Vtext m_overlayScore;
boolean m_eval = true;
Vsprite m_scoreCard;
Vtext m_scoreTitle;
Vtext m_scoreHole;
Vtext m_scoreStrokes;
Vtext m_scoreRound;
Vtext m_scoreScore;
int m_ovx;
int m_ovy;
int m_state;
int m_statelast;
Vpolyn m_windArrow;
Vswf m_windSwf;
int m_windAngle;
int m_windAngle2;
int m_windMph;
int m_windMph2;
Vsprite m_evalMenu;
Vtext m_evalIn;
int m_camdist;
int m_camheight;
int m_width2;
int m_height2;
int m_scalemin;
Vtext m_wait;
int m_keyTries;
int m_pscore;
boolean m_pdone;
int m_oballx;
int m_obally;
int m_oballz;
int m_pballx;
int m_pbally;
int m_pballz;
int m_oforce;
Vtext m_evalPin;
boolean m_oturn;
int m_pstrokes;
boolean m_odone;
Vsprite m_copyright;
int m_pbase = 37;
boolean m_preloadFail;

int m_opponent = 1;
int m_golferPic = m_pbase;
boolean m_random;
Vtext m_soundMenu;
byte[] m_prefs = new byte[PREFS_N];
StringBuffer m_sb = new StringBuffer();
Vswf m_swf = new Vswf();
Vsprite[] m_tracer = new Vsprite[TRACERN];
int m_traceri;
Vsprite m_korea;

void aim(int h) {
  m_aim += h;
  m_aimdist = 0;
  int d = m_aim - m_terrain.getHeading() & 0x7FFF;
  if (d > 16384)
    d = 32768 - d;
  if (d > AIMTHRESH) {
    m_terrain.move(m_camdist);
    m_terrain.setHeading(m_aim);
    m_terrain.move(-m_camdist);
    wipeLeftToRight();
    flush();
  }
}

void ballHit() {
  int force = m_force >> 15;
  m_state = STATE_BALL_MOVE;
  if (m_oturn)
    m_ballp.m_wind.set(0, 0, 0);
  else {
    int w = fmul(m_windMph, 196836);
    m_ballp.m_wind.set(fmul(w, fsin(m_windAngle)), 0, -fmul(w, fcos(m_windAngle)));
  }
  m_ballStopped = 0;
  m_strokes++;
  int c = m_club << 1;
  int dist = m_clubRangeLoft[c];
  int loft = m_clubRangeLoft[c + 1];
  dist = (int) ((long) dist * force / 200L);
  int vel;
  int yvel;
  if (loft == 0) {
    vel = fsqrtl(dist * 12);
    yvel = 0;
  }
  else {
    long t = fmul(dist, 29491) * (long) GRAVITY;
    vel = fsqrtl(t / fsin(loft << 1));
    yvel = fmul(fsin(loft), vel);
    vel = fmul(fcos(loft), vel);
  }
  int sin = fsin(m_aim);
  int cos = fcos(m_aim);
  m_ballp.setPosition(m_ball.getWx(), m_ball.getWy(), m_ball.getWz());
  m_ballpLast.set(m_ballp.getPosition());
  m_ballp.setVelocity(fmul(sin, vel), yvel, fmul(-cos, vel));
}

boolean ballMove() {
  flagWave();
  int t = m_tlast;
  if (t <= 0 || t > 60)
    t = 60;
  t <<= 5;
  m_ballp.step(t);
  int x = m_ballp.m_position.m_x;
  int y = m_ballp.m_position.m_y;
  int z = m_ballp.m_position.m_z;
  boolean result;
  if ((x >> 24) != 0 || (z >> 24) != 0) {
    sound("bad");
    m_strokes++;
    if (m_state == STATE_BALL_MOVE)
      overheadSwitch(STATEOVERHEAD);
    message("Out of bounds");
    m_ball.setWxyz(m_ballpLast.m_x, m_ballpLast.m_y, m_ballpLast.m_z);
    holeViewChange();
    m_state = STATE_OVERHEAD_MESSAGE;
    result = true;
  }
  else {
    int h = m_contour.getHeight(x, z);
    Vsprite tr = m_tracer[m_traceri];
    if (y - h > FEET && m_club != CLUBWEDGE) {
      if (tr == null) {
        tr = new Vsprite();
        m_tracer[m_traceri] = tr;
        tr.setImage(m_lib, 36);
        tr.setAlpha(16384);
        tr.setScale(m_ball.getScale());
        tr.m_scalemin = m_ball.m_scalemin >> 1;
      }
      tr.setWxyz(m_ball.m_wx, m_ball.m_wy, m_ball.m_wz);
      if (!tr.isLinked())
        m_terrain.addTail(tr);
    }
    else
      m_terrain.remove(tr);
    m_traceri++;
    if (m_traceri == TRACERN)
      m_traceri = 0;
    /* Check if the ball is in the cup */
    m_v.set(m_flag.getWx() - x, m_flag.getWy() - y, m_flag.getWz() - z);
    int d = m_v.magnitudeApprox();
    boolean in = false;
    if (d < 2 * FEET) {
      if (d <= INCHES)
        in = true;
      else if (distanceSquaredToLine(m_flag.m_wx, m_flag.m_wz, m_ball.m_wx, m_ball.m_wz, x, z) <= INCHES)
        in = true;
    }
    m_ball.setWxyz(x, y, z);
    m_ballShadow.setWxyz(x, h, z);
    m_ballo.setXy(x, z);
    m_balloShadow.setXy(x, ((y - h) >> 1) + z);
    if (in) {
      int vel = m_ballp.m_velocity.magnitudeApprox();
      if (vel < 182000) {
        sound("incup");
        m_ballp.setVelocity(0, 0, 0);
        if (m_strokes <= m_par[m_hole]
            && (m_opponent == 0 || !m_oturn || !m_pdone || m_strokes <= m_pstrokes)) {
          /* Celebrate */
          golfer(61);
          m_ball.off();
          m_ballShadow.off();
          render();
          m_terrain.add(m_ball);
          m_terrain.add(m_ballShadow);
          if (m_opponent != 0 && !m_oturn && !m_odone && !m_pdone)
            sound("music");
          waitMs(400);
        }
        if (m_oturn)
          m_odone = true;
        else
          m_pdone = true;
        if (m_opponent != 0 && (!m_odone || !m_pdone))
          m_sunk = true;
        else {
          m_ball.off();
          m_ballShadow.off();
          m_ballTracer.off();
          m_ballo.off();
          m_balloShadow.off();
          render();
          waitMs(500);
          scoreCard();
        }
        return false;
      }
      else {
        Vector vv = m_ballp.m_velocity;
        vv.m_y = 0;
        int vvel = vv.magnitudeApprox();
        vvel -= vvel >> 4;
        int tx = fran();
        vv.set(fmul(tx, vvel), 0, fmul(32768 - tx, vvel));
      }
    }
    int delta = d - m_ballDist;
    if (delta > -VELMIN * 4 && delta < VELMIN * 4) { /* -1820, 1820, stopped */
      m_ballStopped++;
      /* Check for ball rolling away close to the hole */
      if (m_club == CLUBPUTTER && delta > 0) {
        if (d > FEET && d < FEET * 10)
          m_bad = true;
      }
    }
    else {
      m_ballStopped = 0;
      m_ballDist = d;
    }
    boolean stopped;
    if (m_ballStopped >= 20)
      stopped = true;
    else
      stopped = false;
    Vector v = m_ballp.m_velocity;
    if ((m_ballp.m_grounded && v.m_x == 0 && v.m_y == 0 && v.m_z == 0) || stopped) {
      /* Texture 3 is water */
      t = m_contour.getTexture(x, z);
      if (m_strokes >= 12) { /* Over the limit */
        sound("bad");
        if (m_oturn)
          m_odone = true;
        else
          m_pdone = true;
        if (m_opponent == 0)
          m_odone = true;
        if (m_odone && m_pdone)
          scoreCard();
        return false;
      }
      if (t == 3) {
        sound("water");
        m_strokes++;
        if (m_state == STATE_BALL_MOVE)
          overheadSwitch(STATE_OVERHEAD_SINK);
        m_ball.setWxyz(m_ballpLast.m_x, m_ballpLast.m_y, m_ballpLast.m_z);
        int i = (m_course * HOLEN + m_hole) * HOLESKEW;
        if (m_ballpLast.m_x >> 15 == m_holeCoords[i] && m_ballpLast.m_z >> 15 == m_holeCoords[i + 1])
          holeViewChange(m_holeCoords[i + 4] << 15, m_holeCoords[i + 5] << 15);
        else
          holeViewChange();
        m_balloShadow.setXyi(-1000, -1000);
        m_state = STATE_OVERHEAD_SINK;
        return true;
      }
    }
    result = !stopped;
  }
  return result;
}

final void click() {
  if (Vmenu.m_mouse)
    sound("click");
}

void clubSelect(int club) {
  if (club < CLUBDRIVER)
    club = CLUBDRIVER;
  else if (club >= CLUBN)
    club = CLUBPUTTER;
  m_club = club;
  m_overlayClub.setText(m_clubs[club].substring(2));
  if (club == CLUBPUTTER)
    m_golfer.setImage(m_golferPic + 17);
  else
    m_golfer.setImage(m_golferPic);
}

void clubSelectDistance(int dist) {
  int bx = m_ball.m_wx;
  int bz = m_ball.m_wz;
  int fx = m_flag.m_wx - bx >> 5; /* 1/32 of the way toward the flag */
  int fz = m_flag.m_wz - bz >> 5;
  if (m_contour.getTexture(bx + fx, bz + fz) == 4)
    clubSelect(CLUBPUTTER);
  else {
    if (dist >= 60 * YARDS) {
      for (int i = 0; i < 18; i += 2) {
        if (m_clubRangeLoft[i] < dist) {
          i >>= 1;
          if (i != 0)
            i--;
          clubSelect(i);
          return;
        }
      }
      clubSelect(8);
    }
    else
      clubSelect(CLUBWEDGE);
  }
}

void dispose() {
}

static int distanceSquaredToLine(int xp, int yp, int x0, int y0, int x1, int y1) {
  int dx, dy, i;
  dx = x1 - x0;
  dy = y1 - y0;
  int denom = fmul(dx, dx) + fmul(dy, dy);
  if (denom == 0) {
    dx = xp - x1;
    dy = yp - y1;
    i = fmul(dx, dx) + fmul(dy, dy);
  }
  else {
    int denomi = (1 << 30) / denom;
    int u = fmul(fmul(xp - x0, dx) + fmul(yp - y0, dy), denomi);
    if (u >= 0 && u <= 32768) {
      int x = x0 + fmul(u, dx);
      int y = y0 + fmul(u, dy);
      dx = x - xp;
      dy = y - yp;
      i = fmul(dx, dx) + fmul(dy, dy);
    }
    else
      i = 0x7FFFFFFF;
  }
  return i;
}

boolean eval() {
  boolean result = true;
  String pin = m_pin;
  int n = pin.length();
  int csum = 0;
  for (int i = 0; i < n; i++) {
    if (i < 5 || i >= n - 5)
      csum += m_pin.charAt(i) & 255;
  }
  int keyVersion = prefRead(PREFS_KEY);
  if (m_keyTries != 3) {
    int c0;
    if (n == 0)
      c0 = 0;
    else
      c0 = m_pin.charAt(0) & 31;
    int key = ((csum << 12) | (MAGIC << 5) | c0) & 0xFFFF;
    if (keyVersion == key)
      result = false;
  }
  else {
    if (((keyVersion >> 5) & 127) == MAGIC)
      result = false;
  }
  return result;
}

int evalHash(int n) {
  return (n << 5) & 0xFFFF | (n >> 11) & 0x1F;
}

void fadeIn(Vsprite p) {
  int alpha = 1 << 11;
  waitMs(0);
  while (alpha < 1 << 15 && isRunning()) { /* Fade in */
    p.setAlpha(alpha);
    render();
    waitMs(32);
    alpha += m_tlast << 6;
  }
  p.setAlpha(1 << 15);
}

void fadeOut(Vsprite p) {
  int alpha = p.getAlpha() - (1 << 11);
  waitMs(0);
  while (alpha > 0 && isRunning()) { /* Fade out */
    p.setAlpha(alpha);
    render();
    waitMs(32);
    alpha -= m_tlast << 6;
  }
  p.setAlpha(0);
  render();
}

void flagWave() {
  Vsprite flag = m_flago;
  if (m_terrain.isLinked())
    flag = m_flag;
  int t = m_display.time() >> 8;
  t &= 3;
  if (t == 3)
    t = 1;
  flag.setImage(t + 26);
}

void flush() {
  if (!m_oturn) {
    while (keyGet() != 0) {
    }
    m_mousex = 0;
    m_mousey = 0;
    m_dragx = 0;
    m_dragy = 0;
  }
}

void forceSet() {
  flagWave();
  char key = keyGet();
  if ((key == '\u0006' || key == '\b') && !m_oturn) {
    remove(m_forceControl);
    m_state = STATESWINGWAIT;
  }
  else {
    int t = m_tlast;
    if (t > 100)
      t = 100;
    t <<= 11;
    if (m_club != CLUBPUTTER && m_club != CLUBWEDGE)
      t += t >> 1;
    int f = m_force + t;
    if (f > 100 * 65536)
      f = 100 * 65536;
    boolean done;
    if (m_oturn) {
      if (f > m_oforce)
        done = true;
      else
        done = false;
    }
    else
      done = keyFire(key);
    if (m_force == 0 || (m_force < 100 * 65536 && !done)) {
      m_force = f;
      f /= 100 * 65536 / FORCEHEIGHT;
      m_forceSprite.setWidthHeight(FORCEWIDTH, f);
      m_forceSprite.setXyi(0, FORCEHEIGHT - f);
      m_forceSprite.setColor(0xFFFF8040);
    }
    else {
      remove(m_forceControl);
      if (m_oturn) {
        m_force = m_oforce;
        done = true;
      }
      m_bad = false;
      if (!done) { /* Force maxed out without a fire press */
        m_bad = true;
        sound("bad");
        int a = franRange(INCHES, INCHES * 3 / 2);
        if (fran() < 16384)
          a = -a;
        m_aim += a;
      }
      else if (m_mousex != 0)
        click();
      if (m_club == CLUBPUTTER)
        m_state = STATE_PUTT;
      else
        m_state = STATE_SWING;
    }
  }
}

void golferFrame(int pic) { /* Show one golfer frame */
  if (!isRunning() || (m_state != STATE_BALL_MOVE && m_state != STATE_PUTT && m_state != STATE_SWING) || m_sunk)
    return;
  m_golfer.setImage(pic);
  int wait = 96;
  int vel = m_ballp.m_velocity.magnitudeApprox();
  if (vel != 0) {
    for (int i = 0; i < SWINGFRAMES; i++) {
      if (m_state == STATE_BALL_MOVE && !ballMove())
        break;
      render();
      waitMs(32);
      wait -= m_tlast;
      if (wait < 0)  {
        break;
      }
    }
  }
  else {
    render();
    waitMs(wait);
  }
  keyGet();
  m_mousex = 0;
}

final void golfer(int pic) {
  m_golfer.setImage(m_golferPic + pic - 37);
}

void help() {
  final int MRGN = 24;
  m_dragy = 0;
  m_menum.off();
  Vtext pt = new Vtext();
  pt.setColor(MENUCOLORBG);
  int w = m_width - (m_width >> 2);
  pt.setWidthHeight(w, 0);
  pt.setFile(m_display, "help.txt");
  w += 12;
  pt.setWidthHeight(w, pt.getHeight());
  addCenter(pt);
  int xs = (pt.getX() >> 15) + w - 12;
  Vsprite close = new Vsprite();
  close.setImage(m_lib, 25);
  close.setXyi(xs, 6);
  add(close);
  Vsprite up = new Vsprite();
  up.setImage(m_lib, 21);
  up.setXyi(xs, MRGN * 4 - 32);
  Vsprite down = new Vsprite();
  down.setImage(m_lib, 23);
  down.setXyi(xs, m_height - 10);
  int x = (m_width - w) << 14;
  int y = 0;
  pt.setXy(x, y);
  int fh0 = Vtext.getFontDefault().getHeight();
  int fh = (m_height / fh0 - 1) * fh0 << 15;
  while (isRunning()) {
    if (screenResize()) {
      remove(pt);
      close.off();
      up.off();
      down.off();
      help();
      return;
    }
    /* Scroll up */
    if (y < 0) {
      if (!up.isLinked())
        add(up);
    }
    else
      up.off();
    int h = (y >> 15) + pt.getHeight();
    if (h > m_height) {
      if (!down.isLinked())
        add(down);
    }
    else
      down.off();    
    render();
    waitMs(32);
    char key = keyGet();
    if (m_mousex != 0) {
      if (key == '\u0005') {
        boolean scroll;
        if (m_mousex > xs - MRGN && m_mousex < xs + MRGN + 8)
          scroll = true;
        else
          scroll = false;
        if (scroll && up.isLinked() && m_mousey >= up.m_sy0 && m_mousey < up.m_sy1 + MRGN)
          key = '\u0003';
        else if (scroll && down.isLinked() && m_mousey >= down.m_sy0 - MRGN && m_mousey < down.m_sy1 + MRGN)
          key = '\u0004';
        else if (scroll && m_mousey >= close.m_sy0 - 6 && m_mousey < close.m_sy1 + MRGN)
          ; /* Touched the close button */
        else
          key = 0; /* Touched in help area. Not close */
      }
      m_mousex = 0;
      if (key != 0)
        m_dragy = 0;
    }
    if (key == '2' || key == '\u0003') {
      if (y < 0) {
        y += fh;
        if (y > 0)
          y = 0;
      }
      pt.setXy(x, y);
      continue;
    }
    if (key == '8' || key == '\u0004') {
      if (h > m_height)
        y -= fh;
      pt.setXy(x, y);
      continue;
    }
    if (m_dragy != 0) {
      /* Mouse scroll */
      y += m_dragy << 15;
      int lim = m_height - pt.getHeight() << 15;
      if (y > 0)
        y = 0;
      else if (y < lim)
        y = lim;
      pt.setXy(x, y);
      m_dragx = 0;
      m_dragy = 0;
      continue;
    }
    if (key == 0)
      continue; /* Spin loop for touch drag hold */
    break;
  }
  remove(pt);
  close.off();
  up.off();
  down.off();
}

final void holeInit() {
  holeInit0();
  wipeLeftToRight();
  if (!m_menuHide && !m_menu.isLinked()) {
    if (m_menu.m_square == 0)
      m_menu.select('5');
    menuShow(m_menu);
  }
  flush();
}

final void holeInit0() {
  m_overlayHole.setNumber(m_hole + 1);
  if (m_overlayStroke != null) {
    StringBuffer sb = sbinit("Par ");
    sb.append(m_par[m_hole]);
    sb.append(" - ");
    m_overlayStroke.setText(sb.toString());
  }
  m_strokes = 0;
  m_ostrokes = 0;
  m_bad = false;
  m_state = STATESWINGWAIT;
  if (m_terrain != null) {
    m_terrain.removeAll();
    remove(m_terrain);
  }
  if (m_overhead != null) {
    m_overhead.removeAll();
    remove(m_overhead);
  }
  StringBuffer sb;
  if (m_course == C_MOUNTAIN)
    sb = sbinit("c0_");
  else if (m_course == C_DESERT)
    sb = sbinit("c1_");
  else if (m_course == C_OCEAN)
    sb = sbinit("c2_");
  else
    sb = sbinit("c3_");
  sb.append(m_holeTerrain[m_hole]);
  String name = sb.toString();
  if (!name.equals(m_terrainName))
    terrainInit(name);
  else
    m_overhead.add(m_contour);
  add(m_terrain);
  int i = (m_course * HOLEN + m_hole) * HOLESKEW;
  int wx = m_holeCoords[i];
  int wz = m_holeCoords[i + 1];
  int hx = m_holeCoords[i + 2];
  int hz = m_holeCoords[i + 3];
  m_ballShadow = spriteTerrain(35, wx, wz, 3640, BALLMINSCALE);
  m_ballShadow.setAlpha(16384);
  m_ball = spriteTerrain(36, wx, wz, 3640, BALLMINSCALE);
  m_oturn = false;
  m_golferPic = m_pbase;
  if (m_opponent != 0) {
    m_oballx = m_ball.m_wx;
    m_obally = m_ball.m_wy;
    m_oballz = m_ball.m_wz;
    m_pballx = m_oballx;
    m_pbally = m_obally;
    m_pballz = m_oballz;
    m_odone = false;
    m_pdone = false;
  }
  m_ballTracer = spriteTerrain(36, wx, wz, 3640, 1);
  m_ballTracer.setAlpha(32768 - 8192);
  m_balloShadow = sprite2d(m_overhead, 35, wx, wz, 0, BALLMINSCALE);
  m_balloShadow.setScale(8192);
  m_balloShadow.setAlpha(16384);
  m_ballo = sprite2d(m_overhead, 36, wx, wz, 0, BALLMINSCALE);
  m_ballo.setScale(8192);
  m_flag = spriteTerrain(26, hx, hz, 76454, 2048);
  m_flag.m_shadow = true;
  m_flag.m_noSubPixel = true;
  m_flago = sprite2d(m_overhead, 26, hx, hz, 0, 5461);
  m_flago.m_noSubPixel = true;
  m_flago.setScale(5461);
  m_golfer = spriteTerrain(54, wx, wz, 65532, 1);
  m_golfer.m_shadow = true;
  holeViewChange(m_holeCoords[i + 4] << 15, m_holeCoords[i + 5] << 15);
  /* Scenery placed relative to the view */
  int x = 8 * FEET;
  if (m_course == C_JUNGLE) {
    spriteTerrainRot(29, -x, -5 * FEET, 10 * FEET, 1, true);
    spriteTerrainRot(30, 7 * FEET, -3 * FEET, 2 * FEET, 1, true);
  }
  else if (m_course == C_DESERT) {
    spriteTerrainRot(33, -x + FEET, -3 * FEET, 15 * FEET, 1, true);
    spriteTerrainRot(34, 7 * FEET, -4 * FEET, 5 * FEET, 1, true);
  }
  else if (m_course == C_MOUNTAIN) {
    spriteTerrainRot(31, -x, -7 * FEET, 12 * FEET, 1, true);
    spriteTerrainRot(31, x, -7 * FEET, 12 * FEET, 1, true);
  }
  else {
    spriteTerrainRot(32, -x - 2 * FEET, -7 * FEET, 12 * FEET, 1, true);
    spriteTerrainRot(32, x, -7 * FEET, 12 * FEET, 1, true);
  }
  m_wait.off();
}

void holeViewChange() { /* Pick who is up and set the view toward the flag */
  int flagx = m_flag.getWx();
  int flagz = m_flag.getWz();
  m_bad = false;
  tracerOff();
  if (m_opponent != 0) {
    playerSave();
    int disto;
    if (m_odone)
      disto = -1;
    else
      disto = fdist(flagx - m_oballx, flagz - m_oballz);
    int distp;
    if (m_pdone)
      distp = -1;
    else
      distp = fdist(flagx - m_pballx, flagz - m_pballz);
    if ((disto > distp) != m_oturn) {
      m_oturn = !m_oturn;
      if (m_oturn) {
        m_ball.setWxyz(m_oballx, m_obally, m_oballz);
        m_ballShadow.setWxyz(m_oballx, m_obally, m_oballz);
        if (m_opponent == 1)
          m_golferPic = 116 - 4;
        else
          m_golferPic = 91 - 4;
        m_score = m_oscore;
        m_strokes = m_ostrokes;
        menuOff(m_menu);
        int i = (m_course * HOLEN + m_hole) * HOLESKEW;
        if (m_oballx >> 15 == m_holeCoords[i] && m_oballz >> 15 == m_holeCoords[i + 1]) {
          flagx = m_holeCoords[i + 4] << 15;
          flagz = m_holeCoords[i + 5] << 15;
        }
      }
      else {
        m_ball.setWxyz(m_pballx, m_pbally, m_pballz);
        m_ballShadow.setWxyz(m_pballx, m_pbally, m_pballz);
        m_golferPic = m_pbase;
        m_score = m_pscore;
        m_strokes = m_pstrokes;
      }
      m_overlayStroke.setNumber(m_strokes);
      m_overlayScore.setNumber(m_score);
    }
  }
  holeViewChange(flagx, flagz);
}

void holeViewChange(int lookx, int lookz) { /* Figure golfer look-at point and club based on distance */
  m_sunk = false;
  int wx = m_ball.getWx();
  int wy = m_ball.getWy();
  int wz = m_ball.getWz();
  m_golfer.setWxyz(wx, wy, wz);
  int dist = fdist(wx - lookx, wz - lookz);
  int fx = m_flag.getWx();
  int fz = m_flag.getWz();
  if (fx != lookx || fz != lookz)
    dist += fdist(fx - lookx, fz - lookz);
  m_terrain.setWxyz(wx, wy, wz);
  m_terrain.lookAt(lookx, lookz);
  if (!m_oturn) {
    /* Small random heading offset */
    int h = (m_display.time() & 0xF) - 9;
    h *= 45;
    m_terrain.setHeading(m_terrain.getHeading() + h);
  }
  m_terrain.setHeight(m_camheight);
  m_ty0 = m_terrain.m_wy;
  m_terrain.move(-m_camdist);
  m_aim = m_terrain.getHeading();
  m_state = STATESWINGWAIT;
  clubSelectDistance(dist);
  if (m_oturn) { /* Force for the opponent */
    int elev = m_flag.m_wy - m_ball.m_wy;
    int cdist = m_clubRangeLoft[m_club << 1];
    if (dist > cdist) {
      if (m_course == C_MOUNTAIN && m_hole == 14)
        m_oforce = 32768 * 160;
      else if (m_course == C_DESERT && m_hole == 11)
        m_oforce = 32768 * 200;
      else
        m_oforce = franRange(32768 * 180, 32768 * 200);
      elev = 0;
    }
    else
      m_oforce = fdiv(dist, cdist) * 200;
    if (m_club == CLUBPUTTER)
      elev = fmul(elev, franRange(1 << 15 << 1, 1 << 15 << 3));
    else
      elev = fmul(elev, franRange(0, 1 << 15 << 1));
    elev <<= 1;
    m_oforce += elev;
  }
  if (m_overlayStroke != null) {
    m_overlayStroke.setNumber(m_strokes + 1);
    m_overlayScore.setNumber(m_score + m_strokes);
  }
  if (m_club == CLUBPUTTER && dist < FEET * 100) {
    m_overlayYards.setText("Feet ");
    m_overlayYards.setNumber(dist / FEET);
  }
  else {
    m_overlayYards.setText("Yards ");
    m_overlayYards.setNumber(dist / YARDS);
  }
}

@Override
public
void init(Vdisplay display) {
  super.init(display);
  m_state = STATE_MAIN_MENU;
}

void keyDebug(char key) {
  switch (key) {
    case '*':
      if (m_state != STATEOVERHEAD) {
        if (m_strokes == 0) {
          m_strokes = (m_display.time() & 7) + 1;
          m_overlayStroke.setNumber(m_strokes + 1);
          m_overlayScore.setNumber(m_score + m_strokes + 1);
        }
        scoreCard();
      }
      break;
    default:
      break;
  }
}

final boolean keyFire(char key) {
  return key == '\u0005' || key == '5' || key == ' ' || key == '\n';
}

void keyMove() {
  for (char key = keyGet(); key != 0; key = keyGet()) {
    switch (key) {
      case '\u0004':
      case '8':
        m_terrain.move(-(1 << 15));
        break;
      case '\u0003':
      case '2':
        m_terrain.move(1 << 15);
        break;
      case '\u0001':
      case '4':
        m_terrain.setHeading(m_terrain.getHeading() - (1 << 9));
        break;
      case '\u0002':
      case '6':
        m_terrain.setHeading(m_terrain.getHeading() + (1 << 9));
        break;
      case '\u0006':
      case '\b':
        m_state = STATESWINGWAIT;
        break;
    }
  }
}

void keyOverhead() {
  char key;
  wind();
  Vsprite pov = m_overhead;
  if (m_oturn)
    return;
  do {
    key = keyGet();
    if (m_menuo.m_square != 0) {
      if (m_menuHide && key == '\u0005' && m_mousex > 0) {
        if (m_menuo.pick(m_mousex, m_mousey)) {
          m_menuo.select('9');
          key = '0';
        }
      }
    }
    if (!m_menuHide) {
      if (!m_menuo.isLinked()) {
        m_menuo.select('9');
        menuShow(m_menuo);
      }
      if (key == '\u0005' && m_mousex > 0) {
        if (m_overlay.pick(m_mousex, m_mousey))
          key = '0';
      }
      key = menuKey(m_menuo, key);
      if (key == '9' || key == '\u0006')
        menuOff(m_menuo);
      else if (key == '0') {
        menuHide(m_menuo);
        key = 0;
      }
    }
    if (m_dragx != 0 || m_dragy != 0) {
      pov.addXy(m_dragx << 15, m_dragy << 15);
      overheadScrollChange();
      m_dragx = 0;
      m_dragy = 0;
    }
    if (key == 0)
      break;
    int oscale = pov.getScale();
    switch (key) {
      case '+':
      case '1':
        if (oscale < 32768 * 4) {
          overheadZoom(ZOOMSCALE);
        }
        break;
      case '-':
      case '3':
        if (oscale > 4096)
          overheadZoom(ZOOMSCALEINV);
        break;
      case '6':
      case '\u0002':
        pov.addXy(-SCROLLAMT, 0);
        overheadScrollChange();
        break;
      case '4':
      case '\u0001':
        pov.addXy(SCROLLAMT, 0);
        overheadScrollChange();
        break;
      case '8':
      case '\u0004':
        pov.addXy(0, -SCROLLAMT);
        overheadScrollChange();
        break;
      case '2':
      case '\u0003':
        pov.addXy(0, SCROLLAMT);
        overheadScrollChange();
        break;
      case '0':
        m_menuHide = false;
        menuShow(m_menuo);
        break;
      case '9':
      case '7':
      case '\u0006':
      case '\b':
        m_state = STATESWINGWAIT;
        m_menuHide = false;
        perspectiveSwitch();
        return;
    }
  } while (true);
  if (key == 0) {
    flagWave();
    if (m_aimdist >= INCHES * 480)
      m_aimdist = 0;
    int t = m_tlast;
    if (t < 0 || t > 100) /* Moving too fast */
      t = 100;
    m_aimdist += t * INCHES;
    int x = m_ball.getWx() + fmul(fsin(m_aim), m_aimdist);
    int z = m_ball.getWz() - fmul(fcos(m_aim), m_aimdist);
    m_ballo.setXy(x, z);
  }
}

void keyPerspective() {
  char key;
  wind();
  boolean fire;
  int msq = m_menu.m_square;
  do {
    if (m_oturn) {
      if (m_state == STATESWINGWAIT) {
        key = '\u0005';
        menuOff(m_menu);
      }
      else
        key = 0;
      m_mousex = 0;
    }
    else
      key = keyGet();
    if (key == '\u0005' && m_mousex > 0) {
      m_dragok = false;
      if (msq != 0 && m_menuHide && m_menu.pick(m_mousex, m_mousey)) {
        click();
        m_menu.off();
        m_menu.select('9');
        key = '0';
      }
      else if (!m_menuHide && m_overlay.pick(m_mousex, m_mousey))
        key = '0';
      else if (m_menuHide
            || (msq != 0 && (m_mousey < m_menu.m_child.m_sy0
                          || (m_mousex > msq && m_mousex < m_width - msq && m_mousey < m_height - msq)))
            || (msq == 0 && (m_mousex < m_menu.m_sx0 || m_mousey < m_menu.m_sy0))) {
        m_dragok = true;
        if (m_golfer.pick(m_mousex, m_mousey)) {
          key = '5';
          if (msq != 0)
            menuOff(m_menu);
        }
        else {
          if (m_mousex < m_ball.m_sx0)
            key = '4';
          else
            key = '6';
        }
      }
    }
    if (!m_oturn) {
      if (!m_menuHide) {
        if (!m_menu.isLinked()) {
          if (msq == 0)
            m_menu.select('5');
          menuShow(m_menu);
        }
        key = menuKey(m_menu, key);
        fire = keyFire(key);
        if (fire)
          menuOff(m_menu);
        else if (key == '0') {
          menuHide(m_menu);
          key = 0;
        }
      }
      else {
        if (msq != 0) {
          fire = keyFire(key);
          if (m_menu.isLinked()) {
            if (fire)
              menuOff(m_menu);
          }
          else if (!fire) {
            addTail(m_menu);
            menuHidePos(m_menu);
          }
        }
      }
      if (key == 0) {
        if (m_dragx != 0) {
          if (m_dragok)
            aim(m_dragx * -64);
        }
        else if (m_dragy != 0) {
          if (m_dragok) {
            int y = m_terrain.getWy() + m_dragy * 5461;
            if (y < m_ty0)
              y = m_ty0;
            m_terrain.setWxyz(m_terrain.getWx(), y, m_terrain.getWz());
            wipeLeftToRight();
          }
        }
        else {
          /* Animate the aim tracer */
          if (m_aimdist >= 4 * YARDS)
            m_aimdist = 0;
          int t = m_tlast;
          if (t < 0 || t > 100) /* Moving too fast */
            t = 100;
          m_aimdist += t * (INCHES / 3);
          int x = m_ball.getWx() + fmul(fsin(m_aim), m_aimdist);
          int z = m_ball.getWz() - fmul(fcos(m_aim), m_aimdist);
          if (!m_ballTracer.isLinked())
            m_terrain.add(m_ballTracer);
          int yg = m_contour.getHeight(x, z);
          m_ballTracer.setWxyz(x, yg + 4 * INCHES, z);
          flagWave();
          return;
        }
        m_dragx = 0;
        m_dragy = 0;
      }
    }
    switch (key) {
      case '2':
      case '\u0003':
        m_terrain.setWxyz(m_terrain.getWx(), m_terrain.getWy() + FEET, m_terrain.getWz());
        wipeLeftToRight();
        break;
      case '8':
      case '\u0004':
        {
          int y = m_terrain.getWy() - FEET;
          if (y < m_ty0)
            y = m_ty0;
          m_terrain.setWxyz(m_terrain.getWx(), y, m_terrain.getWz());
          wipeLeftToRight();
        }
        break;
      case '4':
      case '\u0001':
        aim(-128);
        break;
      case '6':
      case '\u0002':
        aim(128);
        break;
      case '1':
        menuOff(m_menu);
        menuClub();
        if (!m_menuHide) {
          if (m_menu.m_square == 0)
            m_menu.select('5');
          menuShow(m_menu);
        }
        break;
      case '0':
        if (m_menuHide) {
          m_menuHide = false;
          menuShow(m_menu);
        }
        break;
      case '9':
      case '\u0006':
      case '\b':
        menuOff(m_menu);
        m_state = STATE_MAIN_MENU;
        return;
      case '7':
        menuOff(m_menu);
        overheadSwitch(STATEOVERHEAD);
        return;
      case '5':
      case '\n':
      case '\u0005':
      case ' ':
        m_aimdist = 0;
        m_ballTracer.off();
        int y = m_height - 8;
        if (y > m_ball.m_sy1) /* No force box below the ball */
          y = m_ball.m_sy1;
        y -= FORCEHEIGHT;
        m_forceControl.setXyi((m_width >> 1) + (m_width >> 2) - FORCEWIDTH / 2, y);
        add(m_forceControl);
        m_ballp.setVelocity(0, 0, 0);
        m_force = 0;
        waitMs(0);
        forceSet();
        m_state = STATE_FORCE_SET;
        return;
    }
  } while (true);
}

boolean keyPressed() {
  char key = keyGet();
  return key != 0 && key != '\u0003' && key != '\u0004' && key != '\u0001' && key != '\u0002';
}

void mcenter(Vtext pt, String s) {
  pt.setText(s);
  if (m_menum.m_square != 0) {
    Vsprite ps = pt.m_parent;
    if (ps != null) {
      ps = ps.m_child;
      if (ps != null)
        pt.setXyi((ps.m_width - pt.m_width) >> 1, pt.m_sy >> 15);
    }
  }
}

void mend(Vmenu m, boolean force) {
  if (Vmenu.m_mouse && m_width > 176 && m_height > 176 || force) {
    boolean fsmall;
    if (m_height <= 160 || m_width <= 176 || (m_height <= 320 && m_width <= 320))
      fsmall = true;
    else
      fsmall = false;
    boolean fbig;
    if (m_height > 360 && m_width > 360)
      fbig = true;
    else
      fbig = false;
    Vsprite selected = m.getSelected();
    Vsprite p = m.m_child;
    m.m_child = null;
    m.m_color = 0;
    int pic;
    if (fbig)
      pic = 14;
    else if (fsmall)
      pic = 12;
    else
      pic = 13;
    int h = m_height;
    int wi = m_width;
    if (h > wi && Vmenu.m_mouse)
      h = wi;
    int vscale = (h - ADHEIGHT << 15) / m.m_height;
    if (vscale > 65536 + (1 << 14))
      vscale = 65536 + (1 << 14);
    Vsprite next;
    for (; p != null; p = next) {
      Vsprite root = new Vsprite();
      root.m_id = p.m_id;
      m.addTail(root);
      if (p == selected) {
        selected = null;
        m.m_selected = root;
      }
      Vsprite q = new Vsprite();
      q.setImage(m_lib, pic);
      int w = q.m_width;
      m.m_width = q.m_width;
      root.m_width = w;
      root.m_height = q.m_height;
      int y = fmul(vscale, p.m_sy);
      root.setXy(0, y);
      m.m_height = (y >> 15) + q.m_height;
      next = p.m_sibling;
      int img = p.m_libi;
      int yadjust = 0;
      if (img != -1) {
        int alpha = p.m_alpha;
        p.m_parent = null;
        int id = p.m_id;
        p = new Vsprite();
        p.m_id = id;
        p.setImage(m_lib, img);
        p.m_alpha = alpha;
      }
      else if (fsmall)
        yadjust = 1;
      p.setXyi(w - p.m_width >> 1, (q.m_height - p.m_height + 1 >> 1) + yadjust);
      q.setZ(1);
      root.add(q);
      p.m_parent = null;
      root.add(p);
    }
  }
}

void menuAbout() {
  m_copyright.setColor(MENUCOLORBG);
  addCenter(m_copyright);
  render();
  while (!keyPressed() && isRunning()) {
    if (screenResize()) {
      remove(m_copyright);
      addCenter(m_copyright);
      renderWait();
    }
    waitMs(32);
  }
  remove(m_copyright);
}

boolean menuCheck() {
  char key = keyGet();
  m_mousex = 0;
  m_dragx = 0;
  m_dragy = 0;
  if (key == '\u0005' || key == '\u0006' || key == '\b' || key == '0' || key == '5' || key == '9') {
    int state = m_state;
    m_state = STATE_MAIN_MENU;
    while (isRunning()) {
      screenResize();
      menuMain();
      renderWait();
      if (m_state != STATE_MAIN_MENU)
        break;
    }
    if (m_state == STATE_NEWHOLE || m_strokes == 0) /* A new game, or the hole set up anew */
      return true;
    m_state = state;
    return false;
  }
  return false;
}

int menuChoice(String[] s, int sel, Vmenu caller, String choiceName) { /* Menu of choices */
  caller.off();
  Vtext but = caller.getSelectedText();
  Vmenu m = new Vmenu();
  int i;
  for (i = 0; i < s.length; i++) {
    char id = (char) ('1' + i);
    m.add(s[i], id);
    if (i == sel)
      m.select(id);
  }
  mend(m, true);
  addCenter(m);
  int sel2 = sel;
  while (isRunning()) {
    char key = menuKey(m, keyGet());
    if (key == 0) { /* No key */
      render();
      waitMs(32);
      continue;
    }
    i = key - '1';
    if (sel != i && i >= 0 && i < s.length) {
      sel2 = i;
      menuChoiceSet(but, choiceName, s[sel2]);
    }
    break;
  }
  m.removeAllStar();
  m.off();
  addCenter(caller);
  return sel2;
}

void menuChoiceSet(Vtext but, String choiceName, String choiceText) {
  StringBuffer caption = new StringBuffer();
  caption.append(choiceName);
  caption.append(": ");
  caption.append(choiceText);
  mcenter(but, caption.toString());
}

void menuClub() {
  m_menuc.selectOrdinal(m_club);
  menuShow(m_menuc);
  while (isRunning()) { /* Club menu displayed */
    if (screenResize())
      menuShow(m_menuc);
    render();
    waitMs(32);
    char key = menuKey(m_menuc, keyGet());
    if (key == 0)
      continue;
    if (key != '0')
      clubSelect(m_menuc.selectedOrdinal());
    break;
  }
  menuOff(m_menuc);
}

void menuEval() {
  Vsprite p;
  addCenter(m_evalMenu);
  Vtext in = m_evalIn;
  StringBuffer sb = sbinit("_"); /* Trailing cursor */
  in.setField(sb);
  int i = 0;
  while (isRunning()) {
    if (screenResize()) {
      remove(m_evalMenu);
      addCenter(m_evalMenu);
    }
    char key = keyGet();
    if (key == '\u0005' && m_mousex != 0) {
      key = 0;
      p = m_evalMenu.m_child;
      while (p != null) {
        int id = p.m_libi;
        if (id != -1 && p.pick(m_mousex, m_mousey, 16)) {
          switch (id) {
            case 18:
              key = '\u0001';
              break;
            case 19:
              key = '\u0002';
              break;
            case 20:
              key = '\u0005';
              break;
            case 21:
              key = '\u0003';
              break;
            case 23:
              key = '\u0004';
              break;
          }
        }
        p = p.m_sibling;
      }
      m_mousex = 0;
    }
    boolean up = (key == '\u0003');
    if (up || key == '\u0004') {
      /* Cycle the last digit */
      if (i > 0) {
        key = sb.charAt(i - 1);
        i--;
        sb.deleteCharAt(i);
        if (up) {
          if (key == '9')
            key = '0';
          else
            key++;
        }
        else {
          if (key == '0')
            key = '9';
          else
            key--;
        }
      }
      else
        key = '0';
    }
    else if (key == '\u0002')
      key = '0';
    if (key >= '0' && key <= '9') {
      if (i == 6) {
        sb.deleteCharAt(0);
        i--;
      }
      sb.insert(i, key);
      in.setField(sb);
      i++;
    }
    else if (key == '\u0001' || key == '\u007f' || key == '\b') {
      if (i > 0) {
        i--;
        sb.deleteCharAt(i);
        in.setField(sb);
      }
    }
    else if (key == '\u0005' || key == '\n') {
      if (i > 1) {
        sb.deleteCharAt(i);
        int k = Integer.parseInt(sb.toString());
        if (k == prefRead(PREFS_KEY))
          m_keyTries++;
        else {
          m_keyTries = 1;
          prefWrite(PREFS_KEY, k);
        }
        prefSave();
      }
      break;
    }
    else if (key == '\u0006')
      break;
    render();
    waitMs(32);
  }
  remove(m_evalMenu);
  if (!eval()) {
    m_menum.removeAllStar();
    m_menum.setWidthHeight(0, 0);
    menuMakeMain(m_menum);
    m_menum.select(78);
  }
  else if (m_keyTries != 0) {
    p = new Vsprite();
    p.setColor(MENUCOLORBG);
    p.addCenterBs("The key and PIN");
    p.addCenterBs("do not agree.");
    p.addCenterBs("Both must match");
    p.addCenterBs("purchase info.");
    addCenter(p);
    render();
    while (!keyPressed() && isRunning() && !screenResize())
      waitMs(32);
    remove(p);
    p.removeAll();
  }
}

void menuHide(Vmenu m) {
  m_menuHide = true;
  int msq = m.m_square;
  if (msq != 0) {
    m.erase();
    menuHidePos(m);
  }
  else
    m.off();
  m_overlay.off();
}

void menuHidePos(Vmenu m) {
  int msq = m.m_square;
  int xoff = m.m_child.m_sx >> 15;
  m.m_child.setXyi(xoff, 0);
  m.setWidthHeight(msq, msq);
  m.setXyi(0, m_height - msq - xoff);
}

char menuKey(Vmenu m, char key) {
  char key1 = m.key(key, m_mousex, m_mousey);
  if (m_mousex != 0 || m_mousey != 0) {
    if (key1 != 0)
      click();
    m_mousex = 0;
    m_mousey = 0;
    render();
  }
  return key1;
}

void menuMain() {
  m_display.ads(true);
  if (!m_menum.isLinked()) {
    boolean once;
    if (m_terrain == null)
      once = true;
    else
      once = false;
    if (once) {
      /* First call: show the title while loading */
      setColor(SKYTOP);
      setColorGradient(SKYBOT);
      Vsprite title = new Vsprite();
      title.setImage(m_lib, 0);
      if (m_width > 288)
        title.setScale(1 << 16);
      add(title);
      int y1 = m_height - m_copyright.getHeight();
      if (m_height > 240)
        y1 -= 32;
      m_copyright.setXyi((m_width - m_copyright.getWidth()) >> 1, y1);
      addTail(m_copyright);
      title.center(0, 0, m_width, y1);
      m_wait = new Vtext("Loading...");
      addTail(m_wait);
      m_wait.center(0, y1 - m_wait.m_height + 4, m_width, y1);
      render();
      waitMs(0);
      m_lib.deletePicture(0);
      removeAll();
      setColor(0);
      setColorGradient(0);
      sizeInit();
      m_hole = prefRead(PREFS_HOLE);
      m_score = prefRead(PREFS_SCORE);
      m_oscore = m_score >> 8;
      m_score &= 255;
      m_course = prefRead(PREFS_COURSE);
      m_hole = 0;
      m_score = 0;
      m_oscore = 0;
      holeInit0();
      m_menum.select('R');
      m_state = STATE_MAIN_MENU;
      waitMs(500);
      flush();
    }
    if (m_resume == (m_hole == 0 && m_strokes == 0 && once)) {
      m_resume = !m_resume;
      m_menum.removeAllStar();
      m_menum.setWidthHeight(0, 0);
      menuMakeMain(m_menum);
      if (m_resume)
        m_menum.select('R');
      else
        m_menum.select('N');
    }
    addCenter(m_menum);
  }
  char key = menuKey(m_menum, keyGet());
  boolean exit = false;
  if (key == '\b' && m_menum.getSelected().getId() != 'E')
    m_menum.select('E');
  else {
    switch (key) {
      case '\u0006':
      case '\b':
      case '9':
      case 'R':
        m_state = STATESWINGWAIT;
        m_menuHide = false;
        exit = true;
        break;
      case 'N':
        m_menum.off();
        m_random = false;
        if (menuNewGame())
          exit = true;
        break;
      case 'H':
        m_display.ads(false);
        help();
        break;
      case 'A':
        remove(m_menum);
        menuAbout();
        break;
      case 'S':
        soundOn(m_soundOff);
        break;
      case 'B':
        if (URL != null)
          m_display.showUrl(URL);
        break;
      case 'E':
        m_display.exit();
        break;
    }
  }
  if (exit) {
    m_menum.off();
    render();
    m_display.ads(false);
    setColor(0);
    setColorGradient(0);
  }
}

void menuMake() {
  Vsprite.m_inset = MENUINSET;
  Vtext.setTextColorDefault(TEXTCOLOR);
  int msquare = 0;
  if (Vmenu.m_mouse) {
    Vmenu.m_mouse = true;
    if (m_width >= 176 && m_height >= 176) {
      if (m_width >= 294 && m_height >= 294)
        msquare = 72;
      else
        msquare = 48;
    }
  }
  if (m_display.prefsRead("par72golf", m_prefs)) {
    int flags = prefRead(PREFS_FLAGS);
    if ((flags & 1) != 0)
      m_soundOff = true;
    if ((flags & 2) != 0)
      m_golferPic = 62;
    else
      m_golferPic = 37;
    m_pbase = m_golferPic;
    m_opponent = (flags >> 4) & 3;
    if (m_opponent > 2)
      m_opponent = 2;
    m_resume = m_hole != 0;
  }
  int t = prefRead(PREFS_PIN);
  if (t == 0) {
    t = m_display.time() & 65535;
    prefWrite(PREFS_PIN, t);
  }
  String pin = m_display.getPin();
  int n = pin.length();
  if (n == 0) {
    pin = String.valueOf(t);
    n = pin.length();
  }
  m_pin = pin;
  Vfont f = new Vfont();
  boolean small;
  if (m_height <= 176 || m_width <= 176 || (m_height < 320 && m_width <= 320))
    small = true;
  else
    small = false;
  if (small)
    f.open(m_display, "f10.bin");
  else if (m_width > 360 && m_height > 360)
    f.open(m_display, "f25.bin");
  else if (m_width < 320 || m_height < 320)
    f.open(m_display, "f13.bin");
  else
    f.open(m_display, "f16.bin");
  Vtext.setFontDefault(f);
  Vmenu.setColorDefault(MENUCOLORBG);
  Vtext.setTextColorDefault(TEXTCOLOR);
  m_lib = new Vilib(m_display, "golf", 0);
  Vmenu.m_lib = m_lib;
  Vmenu m = new Vmenu();
  menuMakeMain(m);
  m = new Vmenu();
  m_menu = m;
  if (msquare != 0) {
    m.m_square = msquare;
    Vmenu.m_lib = m_lib;
    m.m_color = 0;
    m.m_dim = 24576;
    m.addTouch('9', 15);
    m.addTouch('1', 16);
    m.addTouch('7', 17);
    m.addTouch('4', 18);
    m.addTouch('6', 19);
    m.addTouch('5', 20);
  }
  else {
    m.add("1 Club");
    m.addIcon("4 Left", 18);
    m.add("5 Swing");
    m.addIcon("6 Right", 19);
    m.add("7 Above");
    m.add("9 Back");
    mend(m, false);
  }
  m = new Vmenu();
  m_menuo = m;
  if (msquare != 0) {
    m.m_square = msquare;
    Vmenu.m_lib = m_lib;
    m.m_color = 0;
    m.m_dim = 28672;
    m.addTouch('9', 15);
    m.addTouch('2', 21);
    m.addTouch('1', 22);
    m.addTouch('8', 23);
    m.addTouch('3', 24);
    m.addTouch('4', 18);
    m.addTouch('6', 19);
  }
  else {
    m.add("1 In");
    m.add("3 Out");
    m.addIcon("2 Up", 21);
    m.addIcon("8 Down", 23);
    m.addIcon("4 Left", 18);
    m.addIcon("6 Right", 19);
    m.add("9 Back");
    mend(m, false);
  }
  m = new Vmenu();
  m_menuc = m;
  for (int i = 0; i < CLUBN; i++) {
    m.add(m_clubs[i]);
  }
  Vsprite p = new Vsprite();
  m_scoreCard = p;
  p.setWidthHeight(4 * f.tab(0) + 4, 0);
  p.setColor(MENUCOLORBG);
  m_scoreTitle = p.addBs("");
  m_scoreHole = p.addBs("");
  m_scoreStrokes = p.addBs("");
  m_scoreRound = p.addBs("");
  m_scoreScore = p.addBottom("", 4);
  p = new Vsprite();
  m_overlay = p;
  p.setXyi(Vsprite.m_inset, Vsprite.m_inset);
  p.setColor(MENUCOLORBG);
  m_overlayHole = p.addBottom("Hole ", Vsprite.m_inset * 1);
  m_overlayStroke = p.addBottom("Par 3 -", Vsprite.m_inset);
  m_overlayScore = p.addBottom("Score ", Vsprite.m_inset * 3 / 2);
  m_overlayYards = p.addBottom("Yards ", Vsprite.m_inset * 3 / 2);
  m_overlayClub = p.addBs("PT-100");
  m_overlayWind = p.addBottom("Wind ", Vsprite.m_inset * 1);
  m_windArrow = new Vpolyn();
  m_windArrow.m_rotate = 16384;
  m_windSwf = new Vswf();
  m_windArrow.setWidthHeight(24, 24);
  m_windArrow.setXy(m_overlayWind.getX() + ((m_overlayWind.getWidth() - 10) << 15),
  m_overlayWind.getY() - ((28 - m_overlayWind.getHeight()) << 14));
  p.addTail(m_windArrow);
  wind();
  p = new Vsprite();
  m_forceControl = p;
  m_forceSprite = new Vsprite();
  p.add(m_forceSprite);
  final int FORCESPLIT = FORCEHEIGHT >> 2;
  p.add(new Vsprite(0, FORCESPLIT * 0, FORCEWIDTH, FORCESPLIT, 0x80E0E0E0));
  p.add(new Vsprite(0, FORCESPLIT * 1, FORCEWIDTH, FORCESPLIT, 0x80A0A0A0));
  p.add(new Vsprite(0, FORCESPLIT * 2, FORCEWIDTH, FORCESPLIT, 0x80606060));
  p.add(new Vsprite(0, FORCESPLIT * 3, FORCEWIDTH, FORCESPLIT, 0x80202020));
  p = new Vsprite();
  m_evalMenu = p;
  p.setColor(MENUCOLORBG);
  p.setWidthHeight(Vtext.getFontDefault().stringWidth("www.acmegames.example") + (Vsprite.m_inset << 1), 0);
  p.addCenterBs("Trial Version");
  p.addCenterBs("1 of 18 Holes");
  StringBuffer sb = sbinit("PIN: ");
  sb.append(m_pin);
  p.addCenterBs(sb.toString());
  m_evalIn = p.addCenterBottom("Enter key: ", 7);
  if (Vmenu.m_mouse) {
    /* Touch arrows for entering the key */
    int y = p.m_height + 16;
    p.m_height = y + 128;
    int w = p.m_width;
    int xc = (w >> 1) - 4;
    new Vsprite(p, m_lib, 21, xc, y + 8);
    new Vsprite(p, m_lib, 23, xc, y + 128 - 24);
    y += 54;
    new Vsprite(p, m_lib, 20, xc, y);
    new Vsprite(p, m_lib, 18, 24, y);
    new Vsprite(p, m_lib, 19, w - 24 - (Vsprite.m_inset << 2), y);
  }
  p = new Vsprite();
  m_copyright = p;
  p.m_width = Vtext.getFontDefault().stringWidth("Copyright 2015 AcmeGames");
  p.addCenterBs("Par 72 Golf Lite 3.0.8");
  p.addCenterBs("Plays first hole");
  p.addCenterBs("Buy full version for more");
  p.addCenterBs("Copyright 2017 AcmeGames");
  p.addCenterBs("All rights reserved");
  p.addCenterBs("support@acmegames.example");
}

void menuMakeMain(Vmenu m) {
  m_menum = m;
  m.add("New Game");
  if (m_resume)
    m.add("Resume");
  if (m_display.isAudioSupported()) {
    if (m_soundOff)
      m_soundMenu = m.add("Sound: Off");
    else
      m_soundMenu = m.add("Sound: On");
  }
  m.add("Help");
  m.add("About");
  if (URL != null)
    m.add("Buy Full Version");
  m.add("Exit");
  mend(m, true);
}

boolean menuNewGame() {
  int opWas = m_opponent;
  Vmenu m = new Vmenu();
  m.add("Start Game");
  m.select('S');
  m.add("Course");
  if (m_pbase == 37)
    m.add("Player: Male");
  else
    m.add("Player: Female");
  menuChoiceSet(m.add("Opponent: None"), "Opponent", m_opponentName[m_opponent]);
  m.add("Back");
  mend(m, true);
  addCenter(m);
  do {
    if (screenResize()) {
      m.off();
      addCenter(m);
    }
    char key = menuKey(m, keyGet());
    if (!isRunning())
      key = '9';
    switch (key) {
      case 'S':
        sound("music");
        if (!m_random)
          m_hole = 0;
        m_oscore = 0;
        m_score = 0;
        m_state = STATE_NEWHOLE;
        if (m_oturn) {
          m_oturn = false;
          m_golferPic = m_pbase;
          m_score = m_pscore;
          m_strokes = m_pstrokes;
        }
        prefSave();
        m.off();
        m.removeAllStar();
        m_menuHide = false;
        return true;
      case 'C':
        {
          m.off();
          Vmenu mc = new Vmenu();
          for (int i = 0; i <= 3; i++) {
            mc.add(m_courseName[i]);
          }
          mc.select('1' + m_course);
          mc.add("Back");
          mend(mc, true);
          addCenter(mc);
          while (isRunning()) {
            if (screenResize()) {
              mc.off();
              addCenter(mc);
            }
            char key1 = menuKey(mc, keyGet());
            render();
            waitMs(32);
            int course = key1 - '1';
            if (course >= 0 && course <= 3) {
              if (course != m_course) {
                m_course = key1 - '1';
                m_hole = 0;
                m_random = m_course == 3;
                if (m_random)
                  m_course = franRange(0, 2);
                holeInit0();
                wipeLeftToRight();
                m_state = STATE_MAIN_MENU;
              }
              break;
            }
            if (key1 == '\u0006' || key1 == '0' || key1 == 'B')
              break;
          }
          mc.off();
          mc.removeAllStar();
          addCenter(m);
        }
        break;
      case 'P':
        {
          Vtext ps = m.getSelectedText();
          if (m_pbase == 37) {
            m_golferPic = 62;
            mcenter(ps, "Player: Female");
          }
          else {
            m_golferPic = 37;
            mcenter(ps, "Player: Male");
          }
          m_pbase = m_golferPic;
          prefSave();
          if (m_golfer != null) {
            if (m_club == CLUBPUTTER)
              m_golfer.setImage(m_golferPic + 17);
            else
              m_golfer.setImage(m_golferPic);
          }
        }
        break;
      case 'O':
        m_opponent++;
        if (m_opponent >= 3)
          m_opponent = 0;
        menuChoiceSet(m.getSelectedText(), "Opponent", m_opponentName[m_opponent]);
        break;
      case '9':
      case '\u0006':
      case '\b':
      case 'B':
        if (opWas != m_opponent)
          holeInit0();
        m.off();
        m.removeAllStar();
        return false;
    }
    renderWait();
  } while (true);
}

void menuOff(Vmenu menu) {
  menu.off();
  m_overlay.off();
}

void menuShow(Vmenu menu) {
  if (!m_oturn) {
    if (menu.m_width != 0)
      menu.off();
    if (!menu.isLinked()) {
      if (menu.m_square != 0)
        menu.resize(m_width, m_height - m_overlay.m_height + 16);
      addTail(menu);
    }
    int x = 0;
    if (menu.m_square == 0)
      x = m_width - menu.m_width;
    menu.setXyi(x, m_height - menu.m_height);
    addTail(m_overlay);
  }
}

void message(String s) {
  m_message = new Vtext(s);
  addCenter(m_message);
}

void overheadOff() {
  setColor(0);
  menuOff(m_menuo);
  remove(m_overhead);
}

void overheadScrollChange() {
  Vsprite p = m_overhead;
  int scale = p.getScale();
  int x0 = p.getX();
  int y0 = p.getY();
  int x1 = x0 + (scale * WORLDDIM);
  int y1 = y0 + (scale * WORLDDIM);
  int w = m_width << 15;
  int h = m_height << 15;
  if (x0 > 0 && x1 > w) {
    x1 -= x0;
    x0 = 0;
  }
  if (x1 < w && x0 < 0) {
    x0 += w - x1;
    x1 = w;
  }
  if (x0 >= 0 && x1 <= w) { /* Smaller than the screen: center */
    x1 -= x0;
    x0 = w - x1 >> 1;
    x1 += x0;
  }
  if (y0 > 0 && y1 > h) {
    y1 -= y0;
    y0 = 0;
  }
  if (y1 < h && y0 < 0) {
    y0 += h - y1;
    y1 = h;
  }
  if (y0 >= 0 && y1 <= h) {
    y1 -= y0;
    y0 = h - y1 >> 1;
    y1 += y0;
  }
  p.setXy(x0, y0);
  if (x0 != m_ovx || y0 != m_ovy) {
    m_ovx = x0;
    m_ovy = y0;
  }
}

void overheadSwitch(int state) {
  setColor(0xFF051A56);
  m_state = state;
  m_ballo.setXy(m_ball.getWx(), m_ball.getWz());
  remove(m_terrain);
  add(m_overhead);
  m_ovx--; /* Force an overhead scroll adjust */
  overheadView();
  if (!m_menuHide && state == STATEOVERHEAD) {
    if (m_menuo.m_square == 0)
      m_menuo.select('9');
    menuShow(m_menuo);
  }
  else if (m_state == STATEOVERHEAD && m_menuo.m_square != 0 && !m_menuo.isLinked()) {
    addTail(m_menuo);
    menuHide(m_menuo);
  }
  if (m_width <= 480)
    m_overlay.off();
  wipeTopToBottom();
  waitMs(0);
}

void overheadView() {
  int x0 = m_flag.getWx();
  int y0 = m_flag.getWz();
  int x1 = m_ball.getWx();
  int y1 = m_ball.getWz();
  if (x0 > x1) {
    int t = x0; x0 = x1; x1 = t;
  }
  if (y0 > y1) {
    int t = y0; y0 = y1; y1 = t;
  }
  int n = 32 * 32768;
  x0 -= n;
  x1 += n;
  y0 -= n;
  y1 += n;
  int w = x1 - x0;
  int h = y1 - y0;
  int scale = (m_width << 15) / (w >> 15);
  int scale2 = (m_height << 15) / (h >> 15);
  if (scale2 < scale)
    scale = scale2;
  if (scale > 32768 * 4)
    scale = 32768 * 4;
  else if (scale < m_scalemin)
    scale = m_scalemin;
  x0 = fmul(scale, (x0 + x1) >> 1);
  x0 >>= 15;
  y0 = fmul(scale, (y0 + y1) >> 1);
  y0 >>= 15;
  m_overhead.setXyi((m_width >> 1) - x0, (m_height >> 1) - y0);
  m_overhead.setScale(scale);
  if (m_state == STATEOVERHEADBALLMOVE) {
    m_overhead.remove(m_ballo);
    m_overhead.remove(m_balloShadow);
    overheadScrollChange();
    m_overhead.add(m_balloShadow);
    m_overhead.add(m_ballo);
  }
  else
    overheadScrollChange();
}

void overheadZoom(int scale) {
  Vsprite pov = m_overhead;
  int scale0 = pov.getScale();
  int scale0i = (1 << 30) / scale0;
  int x = ((m_width >> 1) - (pov.getX() >> 15)) * scale0i;
  int y = ((m_height >> 1) - (pov.getY() >> 15)) * scale0i;
  int scale1 = fmul(scale, scale0);
  if (scale1 < m_scalemin)
    scale1 = m_scalemin;
  pov.setScale(scale1);
  pov.setXy((m_width << 14) - fmul(x, scale1), (m_height << 14) - fmul(y, scale1));
  overheadScrollChange();
}

void perspectiveSwitch() {
  overheadOff();
  tracerOff();
  add(m_terrain);
  wipeLeftToRight();
  if (!m_menuHide)
    menuShow(m_menu);
  else if (m_menu.m_square != 0 && !m_menu.isLinked()) {
    addTail(m_menu);
    menuHidePos(m_menu);
  }
  flush();
}

void playerLoad() {
}

void playerSave() {
  if (m_oturn) {
    m_oballx = m_ball.getWx();
    m_obally = m_ball.getWy();
    m_oballz = m_ball.getWz();
    m_ostrokes = m_strokes;
    m_oscore = m_score;
  }
  else {
    m_pballx = m_ball.getWx();
    m_pbally = m_ball.getWy();
    m_pballz = m_ball.getWz();
    m_pstrokes = m_strokes;
    m_pscore = m_score;
  }
}

int prefRead(int i) {
  return (m_prefs[i] & 255) + ((m_prefs[i + 1] & 255) << 8);
}

void prefSave() {
  int flags = 0;
  if (m_soundOff)
    flags |= 1;
  if (m_pbase == 62)
    flags |= 2;
  flags |= m_opponent << 4;
  if (m_random)
    prefWrite(PREFS_HOLE, 0);
  else
    prefWrite(PREFS_HOLE, m_hole);
  prefWrite(PREFS_COURSE, m_course);
  int score = m_score;
  if (score > 255)
    score = 255;
  if (m_opponent != 0)
    score |= m_oscore << 8;
  prefWrite(PREFS_SCORE, score);
  prefWrite(PREFS_FLAGS, flags);
  m_display.prefsWrite("par72golf", m_prefs);
}

void prefWrite(int i, int w) {
  m_prefs[i] = (byte) w;
  m_prefs[i + 1] = (byte) (w >> 8);
}

void preload(int first, int last) {
  if (!m_preloadFail) {
    if (!m_lib.preload(first, last))
      m_preloadFail = true;
  }
}

@Override
public
void run() {
  if (m_lib == null)
    menuMake();
  while (isRunning()) {
    screenResize();
    switch (m_state) {
      case STATE_BALL_MOVE:
        if (m_bad)
          golfer(4 + 56);
        if (!menuCheck()) {
          boolean vis;
          if ((m_ball.m_zclipped == 0 && m_ball.m_sx1 > 0 && m_ball.m_sx0 < m_width && m_ball.m_sy0 > -20)
              || (m_ballShadow.m_zclipped == 0 && visible(m_ballShadow)))
            vis = true;
          else
            vis = false;
          if (!vis) {
            overheadSwitch(STATEOVERHEADBALLMOVE);
            break;
          }
          else if (!ballMove() && m_state != STATE_SCORE) {
            holeViewChange();
            wipeLeftToRight();
          }
        }
        break;
      case STATENEWSIZE:
        sizeInit();
        m_state = STATE_NEWHOLE;
        continue;
      case STATE_OVERHEAD_SINK:
        {
          int i = m_ballo.getAlpha() - 512;
          if (i >= 0) {
            m_ballo.setAlpha(i);
            m_ballo.setXy(m_ballo.getX(), m_ballo.getY() + (1 << 11));
          }
          else {
            m_ballo.setAlpha(32768);
            m_state = STATESWINGWAIT;
            perspectiveSwitch();
          }
        }
        break;
      case STATEOVERHEADBALLMOVE:
        if (!menuCheck()) {
          if (!ballMove()) {
            if (m_state != STATE_SCORE) {
              holeViewChange();
              m_terrain.renderTerrain();
              m_state = STATESWINGWAIT;
              perspectiveSwitch();
            }
          }
          else if (!visible(m_ballo) && !visible(m_balloShadow))
            overheadView();
        }
        break;
      case STATESWINGWAIT:
        keyPerspective();
        break;
      case STATE_NEWHOLE:
        holeInit();
        break;
      case STATE_PUTT:
        {
          m_bad = false;
          int p = m_golferPic + 16;
          preload(p + 2, p + 6);
          golferFrame(p + 2);
          sound("hit");
          ballHit();
          golferFrame(p + 3);
          golferFrame(p + 4);
          golferFrame(p + 5);
          golferFrame(p + 6);
        }
        break;
      case STATE_SCORE:
        {
          if (keyPressed()) {
            remove(m_scoreCard);
            topInsert();
            prefSave();
            m_hole = 0;
            if (m_hole == 0)
              topShow();
            m_score = 0;
            m_oscore = 0;
            if (m_hole == 0) {
              m_course++;
              if (m_course == COURSEN)
                m_course = 0;
              m_state = STATE_NEWHOLE;
            }
            else {
              if ((m_hole % 3) == 0) {
                addCenter(m_wait);
                render();
              }
              if (eval()) {
                menuEval();
                if (eval()) {
                  m_hole = 0;
                  m_score = 0;
                  m_oscore = 0;
                }
              }
              remove(m_overhead);
              m_state = STATE_NEWHOLE;
            }
            flush();
            continue;
          }
        }
        break;
      case STATE_SWING:
        {
          int p = m_golferPic - 1;
          preload(p + 2, p + 17);
          golferFrame(p + 2);
          golferFrame(p + 3);
          golferFrame(p + 4);
          golferFrame(p + 5);
          golferFrame(p + 6);
          golferFrame(p + 7);
          golferFrame(p + 8);
          sound("swing");
          golferFrame(p + 9);
          golferFrame(p + 10);
          if (isRunning()) {
            ballHit();
            golferFrame(p + 11);
            golferFrame(p + 12);
            golferFrame(p + 13);
            golferFrame(p + 14);
            golferFrame(p + 15);
            golferFrame(p + 16);
            golferFrame(p + 17);
          }
        }
        break;
      case STATE_FORCE_SET:
        forceSet();
        break;
      case STATE_MAIN_MENU:
        menuMain();
        break;
      case STATE_OVERHEAD_MESSAGE:
        if (keyGet() != 0) {
          remove(m_message);
          m_message = null;
          m_state = STATESWINGWAIT;
          m_menuHide = false;
          perspectiveSwitch();
        }
        break;
      case STATE_MOVE:
        keyMove();
        break;
      case STATEOVERHEAD:
        keyOverhead();
        break;
    }
    render();
    waitMs(32);
  }
}

private final StringBuffer sbinit(String s) {
  m_sb.setLength(0);
  m_sb.append(s);
  return m_sb;
}

private final void sbSigned(int n) {
  m_sb.append('\1');
  if (n < 0) {
    m_sb.append('-');
    n = -n;
  }
  else
    m_sb.append('+');
  m_sb.append(n);
}

private final void sbUnsigned(int n) {
  m_sb.append('\1');
  m_sb.append(n);
}

void scoreCard() {
  int par = m_par[m_hole];
  if (m_opponent != 0 && m_oturn) {
    playerSave();
    m_oturn = false;
    m_golferPic = m_pbase;
    m_score = m_pscore;
    m_strokes = m_pstrokes;
  }
  String s;
  switch (par - m_strokes) {
    case 0:  s = "Par"; break;
    case 1:  s = "Birdie!"; break;
    case 2:  s = "Eagle!"; break;
    case 3:  s = "Double Eagle!"; break;
    default: s = "Scorecard"; break;
  }
  scoreCard0(s);
  m_score += m_strokes;
  m_oscore += m_ostrokes;
  render();
  m_odone = false;
  m_pdone = false;
  m_state = STATE_SCORE;
  m_hole++;
  if (m_hole == HOLEN) {
    topInsert();
    m_hole = 0;
    m_oscore = 0;
    m_score = 0;
  }
  prefSave();
  sound("music");
}

private final void scoreCard0(String s) {
  int par = m_par[m_hole];
  boolean two;
  if (m_opponent != 0)
    two = true;
  else
    two = false;
  if (two && m_oturn) {
    playerSave();
    m_oturn = false;
    m_score = m_pscore;
    m_strokes = m_pstrokes;
  }
  m_scoreTitle.setText(s);
  m_scoreTitle.setXyi((m_scoreCard.getWidth() - m_scoreTitle.getWidth()) >> 1, 0);
  StringBuffer sb = sbinit("Hole ");
  sb.append(m_hole + 1);
  int n = m_strokes - par;
  sb.append('\t');
  sb.append('\t');
  if (!two)
    sb.append('\t');
  sbSigned(n);
  if (two) {
    sb.append('\t');
    n = m_ostrokes - par;
    sbSigned(n);
  }
  m_scoreHole.setText(sb.toString());
  sb = sbinit("Strokes\t\t");
  if (!two)
    sb.append('\t');
  sbUnsigned(m_strokes);
  if (two) {
    sb.append('\t');
    sbUnsigned(m_ostrokes);
  }
  m_scoreStrokes.setText(sb.toString());
  sb = sbinit("Round\t\t");
  if (!m_random) {
    int roundPar = 0;
    for (int i = 0; i <= m_hole; i++)
      roundPar += m_par[i];
    n = m_score + m_strokes - roundPar;
    if (!two)
      sb.append('\t');
    sbSigned(n);
    if (two) {
      n = m_oscore + m_ostrokes - roundPar;
      sb.append('\t');
      sbSigned(n);
    }
  }
  m_scoreRound.setText(sb.toString());
  sb = sbinit("Score\t\t");
  if (!two)
    sb.append('\t');
  sbUnsigned(m_score + m_strokes);
  if (two) {
    sb.append('\t');
    sbUnsigned(m_oscore + m_ostrokes);
  }
  m_scoreScore.setText(sb.toString());
  addCenter(m_scoreCard);
  m_scoreCard.m_sy = 32768 * 4;
}

private final boolean screenResize() {
  boolean result = false;
  while (true) {
    if (m_width != m_width2 || m_height != m_height2) {
      if (m_terrain == null || m_width2 == 0 || m_height2 == 0)
        return false;
      result = true;
      Vmenu m = m_menu;
      if (m.isLinked())
        m.off(); /* Wipe the menu when orientation changes */
      else {
        m = m_menuo;
        if (m.isLinked())
          m.off();
        else
          m = null;
      }
      m_menum.off();
      m_menuc.off();
      m_overlay.off();
      super.setWidthHeight(m_width2, m_height2);
      m_terrain.setWidthHeight(m_width2, m_height2);
      sizeInit2();
      if (m_width2 > m_height2)
        m_overhead.setScale(m_width2 * 64);
      else
        m_overhead.setScale(m_height2 * 64);
      overheadScrollChange();
      if (m != null) {
        if (m.m_square != 0) {
          if (m_menuHide) { /* menuHidePos() sets size depending on orientation */
            menuShow(m);
            menuHide(m);
          }
          else {
            m_overlay.off();
            menuShow(m);
          }
        }
      }
    }
    if (!m_pause || !isRunning())
      break;
    render();
    waitMs(32);
  }
  return result;
}

@Override
public
void setWidthHeight(int width, int height) {
  if ((width & 1) != 0)
    width++; /* Keep width even */
  m_scalemin = width << 6;
  int s = height << 6;
  if (s < m_scalemin)
    m_scalemin = s;
  if (m_width != 0) {
    m_width2 = width;
    m_height2 = height;
  }
  else {
    m_width2 = width;
    m_height2 = height;
    super.setWidthHeight(width, height);
  }
}

void sizeInit() {
  if (m_terrain != null) {
    remove(m_terrain);
    m_terrain.destroy();
  }
  boolean dbuf = true;
  m_terrain = new Vterrain(m_width, m_height, dbuf);
  m_terrainName = null;
  sizeInit2();
  m_terrain.setZ(8388607);
}

void sizeInit2() {
  int h = m_height;
  m_terrain.move(m_camdist);
  m_camdist = CAMDIST;
  int dim = h;
  if (m_width < dim)
    dim = m_width;
  h >>= 2;
  final int CAMHEIGHT = 144716;
  int frac = 15728640 / dim;
  if (frac < 32768)
    frac = 32768;
  m_camheight = fmul(((h * CAMHEIGHT) / 200), frac);
  int d = fmul(CAMDIST, frac);
  if (d > YARDS * 25)
    d = YARDS * 25;
  m_camdist = d;
  m_terrain.setHeight(m_camheight);
  m_ty0 = m_terrain.m_wy;
  m_terrain.move(-m_camdist);
  m_terrain.setHorizon(h);
  m_terrain.setSkyGradient(SKYTOP, SKYBOT);
}

void sound(String name) {
  if (!m_soundOff && isRunning()) {
    if (!m_display.audio(name))
      m_soundOff = true;
  }
}

void soundOn(boolean on) {
  m_soundOff = !on;
  if (m_soundMenu != null) {
    if (on)
      m_soundMenu.setText("Sound: On");
    else
      m_soundMenu.setText("Sound: Off");
  }
  prefSave();
}

Vsprite sprite2d(Vsprite parent, int libi, int x, int y, int id, int minscale) {
  Vsprite ps;
  ps = new Vsprite();
  ps.setImage(m_lib, libi);
  ps.setXyi(x, y);
  ps.setId(id);
  ps.setScaleMin(minscale);
  parent.add(ps);
  return ps;
}

Vsprite spriteTerrain(int libi, int x, int z, int heightInches, int minscale) {
  Vsprite ps;
  ps = new Vsprite();
  spriteTerrainf(ps, libi, x << 15, z << 15, heightInches, minscale);
  return ps;
}

void spriteTerrainf(Vsprite ps, int libi, int x, int z, int heightInches, int minscale) {
  ps.setImage(m_lib, libi);
  int ht = ps.getHeight();
  if (ht != 0) {
    ps.setScale(fdiv(heightInches, ht << 15));
    ps.setScaleMin(minscale);
    ps.setWxyz(x, m_contour.getHeight(x, z), z);
    m_terrain.add(ps);
  }
}

Vsprite spriteTerrainRot(int libi, int x, int z, int heightInches, int minscale, boolean shadow) {
  /* Offset is rotated by the terrain heading, relative to the ball */
  int wx = m_ball.getWx();
  int wz = m_ball.getWz();
  wx += m_terrain.rotateX(x, z);
  wz += m_terrain.rotateZ(x, z);
  Vsprite ps = new Vsprite();
  spriteTerrainf(ps, libi, wx, wz, heightInches, minscale);
  ps.m_shadow = shadow;
  return ps;
}

void terrainInit(String name) {
  if (!name.equals(m_terrainName)) {
    VpolyTerrain p;
    m_terrainName = name;
    p = m_contour;
    if (p == null)
      p = new VpolyTerrain();
    else
      p.off();
    m_ballp.setGround(p);
    Vphob.setGravity(-GRAVITY);
    m_contour = p;
    m_terrain.m_contour = p;
    m_terrain.m_lib = m_lib;
    p.setZ(8388607);
    m_swf.make(m_display, p, name, WORLDDIM, WORLDDIM, 16900, 64, 0);
    int[] pc = p.m_color;
    int texi;
    int i;
    /* Map each contour color to a texture and surface physics */
    for (i = 0; i < p.m_colorn; i++) {
      int c = pc[i];
      int r = (c >> 16) & 255;
      int g = (c >> 8) & 255;
      int b = c & 255;
      int friction = 16384;
      int restitution = 0;
      if (r == 0 && g == 0 && b != 0) {
        friction = 32768;
        restitution = 0;
        texi = 3;
        c = b;
      }
      else if (r == 0 && g != 0 && b == 0) {
        friction = 32768 * 3 / 10;
        texi = 2;
        c = g;
      }
      else if (r != 0 && g == 0 && b == 0) {
        friction = 32768 * 6 / 10;
        texi = 1;
        c = r;
      }
      else if (r == 0 && g != 0 && b != 0) {
        friction = 32768 * 3 / 10;
        texi = 4;
        c = b;
      }
      else if (r != 0 && g == 0 && b != 0) {
        if (m_course == C_MOUNTAIN)
          texi = 8;
        else if (m_course == C_OCEAN)
          texi = 10;
        else
          texi = 5;
        c = b;
      }
      else if (r != 0 && g != 0 && b == 0) {
        friction = 32768 * 7 / 10;
        texi = 6;
        c = r;
      }
      else {
        if (m_course == C_MOUNTAIN)
          texi = 9;
        else if (m_course == C_OCEAN)
          texi = 11;
        else
          texi = 7;
        if (c == 0 && m_course == C_OCEAN)
          c = 64;
        else
          c = b;
      }
      p.setTexture(i, m_lib, texi);
      p.setColor(i, c);
      p.setFrictionRestitution(i, friction, restitution);
    }
    p.makeHeight();
    m_overhead = new Vsprite();
    m_overhead.setZ(8388607);
    p.setScale(32768);
    m_overhead.add(p);
    if (m_width > m_height)
      m_overhead.setScale(m_width * 64);
    else
      m_overhead.setScale(m_height * 64);
  }
}

void topInsert() {
  if (!m_random) {
    int score = m_oscore << 8 | m_score;
    int flags = m_course;
    int i = 0;
    int j;
    for (; i < TOPN; i++) {
      j = i << 2;
      int s = prefRead(j + PREFS_TOP);
      int f = prefRead(j + PREFS_TOP + 2);
      if ((score & 255) <= (s & 255) || s == 0) {
        prefWrite(j + PREFS_TOP, score);
        prefWrite(j + PREFS_TOP + 2, flags);
        /* Shift the rest down */
        while (++i < TOPN) {
          j += 4;
          int s0 = prefRead(j + PREFS_TOP);
          int f0 = prefRead(j + PREFS_TOP + 2);
          prefWrite(j + PREFS_TOP, s);
          prefWrite(j + PREFS_TOP + 2, f);
          s = s0;
          f = f0;
        }
      }
    }
  }
}

void topShow() {
  if (!m_random) {
    m_display.ads(true);
    Vsprite p = new Vsprite();
    p.setColor(MENUCOLORBG);
    p.setWidthHeight(Vtext.getFontDefault().stringWidth("\t\tMaritime Moors"), 0);
    p.addCenterBs("Top Scores");
    StringBuffer sb = m_sb;
    char separator = '\t';
    Vtext ps;
    int i = 0;
    int score;
    int score2;
    for (; i < TOPN; i++) {
      score = prefRead((i << 2) + PREFS_TOP);
      score2 = score >> 8;
      score &= 255;
      if (score == 0)
        p.addBs("--\t--\t--");
      else {
        int flags = prefRead((i << 2) + PREFS_TOP + 2);
        sb.setLength(0);
        sb.append(score);
        sb.append(separator);
        if (score2 == 0)
          sb.append("--");
        else
          sb.append(score2);
        sb.append(separator);
        int course = flags;
        if (course < 0 || course >= COURSEN)
          course = 0;
        sb.append(m_courseName[course].substring(2));
        ps = p.addBs(sb.toString());
        if (score == m_score && score2 == m_oscore && course == m_course)
          ps.setTextColor(0xFFFFFF00); /* Mark our current score */
      }
    }
    addCenter(p);
    p.m_sy = 32768 * 4;
    while (isRunning()) {
      if (screenResize()) {
        p.off();
        addCenter(p);
      }
      char key = keyGet();
      if (key == '\u0005' || key == '\u0006' || key == '\b' || key == '\n' || key == '5' || key == ' ')
        break;
      renderWait();
    }
    p.off();
    p.removeAll();
    m_display.ads(false);
  }
  else
    m_random = false;
}

void tracerOff() {
  for (int i = 0; i < TRACERN; i++) {
    Vsprite p = m_tracer[i];
    if (p != null)
      p.off();
  }
}

void wind() {
  int d = m_windMph2 - m_windMph >> WINDBITS;
  if (d == 0)
    m_windMph2 = m_display.time() & 0x3FFFF;
  else {
    if (d > 0)
      m_windMph += WINDSTEP;
    else
      m_windMph -= WINDSTEP;
  }
  d = m_windAngle2 - m_windAngle >> WINDBITS;
  if (d == 0)
    m_windAngle2 = m_display.time() & 0x7FFF;
  else {
    if (d > 0)
      m_windAngle += WINDSTEP >> 6;
    else
      m_windAngle -= WINDSTEP >> 6;
  }
  m_overlayWind.setNumber((m_windMph + 16384) >> 15);
  int dir = m_windAngle;
  if (m_state != STATEOVERHEAD && m_terrain != null)
    dir += m_terrain.getHeading();
  int a = 0x7C00 & dir;
  if (a != m_windArrow.m_rotate) {
    m_windArrow.m_rotate = a;
    m_windSwf.make(m_display, m_windArrow, "arrow", 24, 24, 48, 2, a);
  }
}

private final boolean yesNo(String prompt) {
  boolean result = false;
  Vmenu m = new Vmenu();
  m.add(prompt);
  char y = prompt.charAt(0);
  m.select(y);
  m.add("No, Continue", 'Z');
  mend(m, true);
  addCenter(m);
  while (isRunning()) {
    if (screenResize()) {
      m.off();
      addCenter(m);
    }
    char key = m.key(keyGet(), m_mousex, m_mousey);
    if (key == y) {
      result = true;
      break;
    }
    if (key == 'Z')
      break;
    render();
    waitMs(32);
  }
  m.off();
  m.removeAll();
  return result;
}

}
