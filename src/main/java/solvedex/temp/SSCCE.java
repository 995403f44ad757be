package solvedex.temp;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Fills a 16-bit gray image with a custom Paint and shows it in a frame.
 */
public class SSCCE {

    public static class GrayFillPaintContext implements PaintContext {
        static final ColorModel ushortGryCM;

        static {
            ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            int[] nBits = { 16 };
            int transparency = Transparency.OPAQUE;
            int dataType = DataBuffer.TYPE_USHORT;
            ushortGryCM = new ComponentColorModel(cs, nBits, false, true, transparency, dataType);
        }

        private WritableRaster rast;
        private Rectangle devBounds;
        private double increment;

        public GrayFillPaintContext(Rectangle deviceBounds) {
            this.devBounds = deviceBounds;
            increment = (1.0 * deviceBounds.width * deviceBounds.height) / 65535;
        }

        @Override
        public ColorModel getColorModel() {
            return ushortGryCM;
        }

        @Override
        public Raster getRaster(int x, int y, int w, int h) {
            if ((rast == null) || (rast.getWidth() != w) || (rast.getHeight() != h)) {
                rast = ushortGryCM.createCompatibleWritableRaster(w, h);
            }

            short[] dataElem = new short[1];
            for (int j = y; j < (y + h); j++) {
                for (int i = x; i < (x + w); i++) {
                    // gray level derived from the pixel position within the device bounds
                    dataElem[0] = (short) ((((j - devBounds.y) * devBounds.width) + (i - devBounds.x)) / increment);
                    rast.setDataElements(i - x, j - y, dataElem);
                }
            }
            return rast;
        }

        @Override
        public void dispose() {
            devBounds = null;
            rast = null;
        }
    }

    /**
     * Custom Paint that generates gray levels from min to max based on position
     */
    public static class GrayFillPaint implements Paint {

        @Override
        public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                AffineTransform xform, RenderingHints hints) {
            return new GrayFillPaintContext(deviceBounds);
        }

        @Override
        public int getTransparency() {
            return OPAQUE;
        }

    }

    public static void main(String[] args) {
        // create a buffered image with USHORT_GRAY data
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_USHORT_GRAY);

        Graphics2D g = img.createGraphics();

        // fill the image with gray values from 0 to max (65535, 0xFFFF)
        // each pixel gets (((j - y) * w) + (i - x)) / increment
        // where increment is w * h / 65535
        g.setPaint(new GrayFillPaint());
        g.fillRect(0, 0, 256, 256);
        g.dispose();

        // create a label out of the buffered image
        JLabel l = new JLabel(new ImageIcon(img));

        // display the image
        JFrame f = new JFrame();
        f.setContentPane(l);
        f.pack();
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);
    }
}
