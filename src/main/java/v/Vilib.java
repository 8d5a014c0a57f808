/*
 * Loads each picture lazily through Vdisplay.open and caches it by index, so repeated get calls
 * share one image.
 */
package v;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import javax.imageio.ImageIO;

/* A library of pictures by index, read from the resources <name>/<index>.png when first used */
public class Vilib {

Vdisplay m_display;
String m_name;
HashMap<Integer, BufferedImage> m_pics = new HashMap<Integer, BufferedImage>();

public Vilib(Vdisplay display, String name, int flags) {
  m_display = display;
  m_name = name;
}

BufferedImage get(int pic) {
  BufferedImage b = m_pics.get(pic);
  if (b == null) {
    // A missing or unreadable file leaves b null and caches nothing, so later calls try the read
    // again.
    try (InputStream in = m_display.open(m_name + "/" + pic + ".png")) {
      b = ImageIO.read(in);
      m_pics.put(pic, b);
    }
    catch (IOException e) {
    }
  }
  return b;
}

public boolean preload(int first, int last) {
  boolean ok = true;
  // Keeps loading after a failure, so one bad index still loads the rest.
  for (int i = first; i <= last; i++) {
    if (get(i) == null)
      ok = false;
  }
  return ok;
}

public void deletePicture(int pic) {
  m_pics.remove(pic);
}

}
