import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Draws the placeholder PNGs of res/drawable from a list of names, sizes, shapes and colours
 * (art.list beside this file). Run by hand from the project root, not part of the build:
 *
 *   java -Djava.awt.headless=true build/placeholder-art/PlaceholderArt.java \
 *       build/placeholder-art/art.list src/main/res/drawable
 *
 * Each line of the list is: name width height shape[:x,y,w,h] colour word. The shape is one of
 * rect, round or circle and fills the canvas unless a box is given; the colour is #rrggbb or
 * #aarrggbb; the word ("-" for none) is drawn centred in DejaVu Sans Bold, white on dark colours
 * and dark grey on light ones, shrunk until it fits.
 */
public class PlaceholderArt {
	private static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";

	public static void main(String[] args) throws Exception {
		List<String> lines = Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8);
		File outDir = new File(args[1]);
		outDir.mkdirs();
		Font base = Font.createFont(Font.TRUETYPE_FONT, new File(FONT));
		int count = 0;
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] p = line.split("\\s+", 6);
			int w = Integer.parseInt(p[1]), h = Integer.parseInt(p[2]);
			String word = p.length > 5 && !p[5].equals("-") ? p[5] : null;
			BufferedImage img = draw(w, h, p[3], parseColor(p[4]), word, base);
			ImageIO.write(img, "png", new File(outDir, p[0] + ".png"));
			count++;
		}
		System.out.println(count + " PNGs written to " + outDir);
	}

	private static BufferedImage draw(int w, int h, String shape, Color color, String word, Font base) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// the shape's box: the whole canvas, or x,y,w,h after the colon
		int bx = 0, by = 0, bw = w, bh = h;
		String kind = shape;
		int colon = shape.indexOf(':');
		if (colon > 0) {
			kind = shape.substring(0, colon);
			String[] b = shape.substring(colon + 1).split(",");
			bx = Integer.parseInt(b[0]);
			by = Integer.parseInt(b[1]);
			bw = Integer.parseInt(b[2]);
			bh = Integer.parseInt(b[3]);
		}
		g.setColor(color);
		if (kind.equals("circle")) {
			g.fillOval(bx, by, bw, bh);
		} else if (kind.equals("round")) {
			int r = Math.min(bw, bh) / 2;
			g.fillRoundRect(bx, by, bw, bh, r, r);
		} else {
			g.fillRect(bx, by, bw, bh);
		}

		if (word != null) {
			g.setColor(isDark(color) ? Color.WHITE : new Color(0x22, 0x22, 0x22));
			// start large for one glyph, smaller for longer words; shrink to fit 80% of the box
			float size = bh * (word.length() == 1 ? 0.7f : 0.45f);
			FontMetrics fm;
			do {
				g.setFont(base.deriveFont(size));
				fm = g.getFontMetrics();
				size -= 0.5f;
			} while (size > 6 && fm.stringWidth(word) > bw * 0.8f);
			int tx = bx + (bw - fm.stringWidth(word)) / 2;
			int ty = by + (bh - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent();
			g.drawString(word, tx, ty);
		}
		g.dispose();
		return img;
	}

	private static Color parseColor(String s) {
		long v = Long.parseLong(s.substring(1), 16);
		if (s.length() == 7)
			v |= 0xff000000L;
		return new Color((int) v, true);
	}

	private static boolean isDark(Color c) {
		double l = 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
		return l < 150;
	}
}
