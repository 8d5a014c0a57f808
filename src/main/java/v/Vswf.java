/*
 * Turns the filled shapes of a SWF movie into polygons in a Vpolyn. make decodes the movie, keeps
 * the header's frame bounds and hands each shape tag to shape. shape walks the edge records with
 * an absolute pen, adding one point per line and four per curve. make then maps all points from
 * frame units into w by h and rotates them about the centre.
 */
package v;

import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieHeader;
import com.flagstone.transform.MovieTag;
import com.flagstone.transform.datatype.Bounds;
import com.flagstone.transform.datatype.Color;
import com.flagstone.transform.fillstyle.FillStyle;
import com.flagstone.transform.fillstyle.SolidFill;
import com.flagstone.transform.shape.Curve;
import com.flagstone.transform.shape.Line;
import com.flagstone.transform.shape.Shape;
import com.flagstone.transform.shape.ShapeData;
import com.flagstone.transform.shape.ShapeRecord;
import com.flagstone.transform.shape.ShapeStyle;
import com.flagstone.transform.shape.ShapeTag;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.DataFormatException;

/* Reads the filled shapes of a SWF file's DefineShape tags into a Vpolyn as polygons */
public class Vswf {

/* <name>.swf from the resources, scaled from the movie's frame into w x h and turned by rotate;
   points and polys are the room made for them. An absent file leaves the shape empty */
public void make(Vdisplay display, Vpolyn p, String name, int w, int h, int points, int polys, int rotate) {
  p.clear(points, polys);
  p.setWidthHeight(w, h);
  try (InputStream in = display.open(name + ".swf")) {
    Movie movie = new Movie();
    movie.decodeFromStream(in);
    Bounds frame = null;
    for (MovieTag t : movie.getObjects()) {
      if (t instanceof MovieHeader)
        frame = ((MovieHeader) t).getFrameSize();
      else if (t instanceof ShapeTag)
        shape(p, (ShapeTag) t);
    }
    int sin = Viewport.fsin(rotate);
    int cos = Viewport.fcos(rotate);
    int cx = w << 14;
    int cy = h << 14;
    for (int i = 0; i < p.m_ptn * 2; i += 2) {
      // Maps the frame onto w << 15 and subtracts the half width; with a 0..10240 frame and w 480,
      // x 5120 gives 240 << 15 minus cx, so 0, the centre, which the rotation leaves in place.
      int x = (int) ((long) (p.m_pt[i] - frame.getMinX()) * (w << 15) / frame.getWidth()) - cx;
      int y = (int) ((long) (p.m_pt[i + 1] - frame.getMinY()) * (h << 15) / frame.getHeight()) - cy;
      p.m_pt[i] = cx + Viewport.fmul(x, cos) - Viewport.fmul(y, sin);
      p.m_pt[i + 1] = cy + Viewport.fmul(x, sin) + Viewport.fmul(y, cos);
    }
  }
  catch (IOException | DataFormatException e) {
    // A failed read or decode leaves an empty shape, and made still runs below.
    p.clear(0, 0);
  }
  p.made();
}

private static int argb(Color c) {
  // Packs the components as ARGB; alpha 255, red 255 and the rest 0 give 0xFFFF0000.
  return c.getAlpha() << 24 | c.getRed() << 16 | c.getGreen() << 8 | c.getBlue();
}

private void shape(Vpolyn p, ShapeTag t) throws IOException {
  List<FillStyle> fills = t.getFillStyles();
  List<ShapeRecord> records = t.getShape().getObjects();
  // A first record holding raw shape data is decoded into records before the walk.
  if (!records.isEmpty() && records.get(0) instanceof ShapeData)
    records = Shape.shapeFromData((ShapeData) records.get(0)).getObjects();
  int x = 0;
  int y = 0;
  // Fill indexes are one-based into fills, and 0 means no fill; the value carries over to later
  // style records that do not set it.
  int fill = 0;
  for (ShapeRecord r : records) {
    if (r instanceof ShapeStyle) { /* A new path, or a new fill */
      ShapeStyle s = (ShapeStyle) r;
      if (!s.getFillStyles().isEmpty())
        fills = s.getFillStyles();
      if (s.getMoveX() != null) {
        x = s.getMoveX();
        y = s.getMoveY();
      }
      if (s.getAltFillStyle() != null)
        fill = s.getAltFillStyle();
      if (s.getFillStyle() != null && s.getFillStyle() != 0)
        fill = s.getFillStyle();
      // An index outside the list starts no polygon and clears m_open instead; fills other than
      // solid get opaque grey.
      if (fill > 0 && fill <= fills.size()) {
        FillStyle f = fills.get(fill - 1);
        p.polygon(f instanceof SolidFill ? argb(((SolidFill) f).getColor()) : 0xFF808080);
        p.point(x, y);
      }
      else
        p.m_open = false;
    }
    else if (r instanceof Line) {
      x += ((Line) r).getX();
      y += ((Line) r).getY();
      p.point(x, y);
    }
    else if (r instanceof Curve) { /* Flattened into four lines */
      Curve c = (Curve) r;
      int cx = x + c.getControlX();
      int cy = y + c.getControlY();
      int ax = cx + c.getAnchorX();
      int ay = cy + c.getAnchorY();
      for (int i = 1; i <= 4; i++) {
        int u = 4 - i;
        // Samples the quadratic Bezier at t = i / 4 scaled by 16: i = 2 gives (4 start + 8 control
        // + 4 anchor) / 16, and i = 4 lands exactly on the anchor; the division truncates toward
        // zero.
        p.point((u * u * x + 2 * u * i * cx + i * i * ax) / 16, (u * u * y + 2 * u * i * cy + i * i * ay) / 16);
      }
      x = ax;
      y = ay;
    }
  }
}

}
