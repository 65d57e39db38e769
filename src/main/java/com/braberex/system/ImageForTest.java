/*
 * Wraps a BufferedImage for image tests. It is either created blank as ARGB or read from a file,
 * then compared pixel by pixel, differenced, saved, or encoded as PNG. clipImage trims the uniform
 * border that has the colour of the top-left pixel: columns are trimmed within extra of each side
 * and rows relative to a baseline row. It can also pad so that the baseline sits at a chosen
 * position. Methods other than create and read need bi to be set first.
 */
package com.braberex.system;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageForTest
{
	BufferedImage bi;
	
	public ImageForTest()
	{
	}
	
	private ImageForTest(BufferedImage bi)
	{
		this.bi = bi; 
	}
	
	public void create (int w, int h)
	{
		// ARGB keeps alpha, so colours drawn with transparency survive save and getBytes.
		bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	}
	
	public int getWidth()
	{
		return bi.getWidth();
	}
	
	public int getHeight()
	{
		return bi.getHeight();
	}
	
	public int getRGB(int x, int y)
	{
		return bi.getRGB(x, y);
	}
	
	public void save(String name)
	{
		try
		{
			File f = new File(name);
			File parent = f.getParentFile();
			// Missing parent directories are created first, so the write does not fail on a new
			// output path.
			if (parent != null && ! parent.isDirectory())
			{
				parent.mkdirs();
			}
			// The output is always PNG, whatever extension name has.
			ImageIO.write(bi, "png", f);
		}
		catch (IOException ex)
		{
			throw new Error(ex);
		}
	}
	
	public void read(String name)
	{
		try
		{
			// ImageIO.read returns null when no reader recognises the file, which leaves bi null.
			bi = ImageIO.read(new File(name));
		}
		catch(IOException ex)
		{
			throw new Error(ex);
		}
	}
	
	/**
	 * A size mismatch or the first differing packed ARGB value returns false. Both images must
	 * have bi set.
	 */
	public boolean compareImage(ImageForTest img)
	{
		int w = bi.getWidth();
		int h = bi.getHeight();
		if (img.bi.getWidth() != w)
		{
			return false;
		}
		if (img.bi.getHeight() != h)
		{
			return false;
		}
		for (int i = 0; i < w; i++)
		{
			for (int j = 0; j < h; j++)
			{
				if (bi.getRGB(i, j) != img.bi.getRGB(i, j))
				{
					return false;
				}
			}	
		}
		return true;
	}
	
	public ImageForTest difference(ImageForTest img)
	{
		int w = bi.getWidth();
		int h = bi.getHeight();
		ImageForTest out = new ImageForTest();
		out.create(w, h);
		
		if (img.bi.getWidth() != w)
		{
			return null;
		}
		if (img.bi.getHeight() != h)
		{
			return null;
		}
		for (int i = 0; i < w; i++)
		{
			for (int j = 0; j < h; j++)
			{
				// Each result pixel is the integer difference of the two packed ARGB ints, so
				// identical pixels give 0.
				out.bi.setRGB(i, j, bi.getRGB(i, j) - img.bi.getRGB(i, j));
			}	
		}
		return out;
	}
	
	public Graphics getAWTGraphics()
	{
		return bi.getGraphics();
	}
	
	public byte[] getBytes()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ImageIO.write(bi,  "png", baos);
			return baos.toByteArray();
		}
		catch (IOException e)
		{
			throw new Error(e);
		}
	}	

	/**
	 * Returns the count of uniform rows above ({dy0}) and below ({dy1}), judged against the
	 * top-left pixel. The top scan stops before baseline - 3 and the bottom scan covers at most h
	 * - baseline rows.
	 */
	private int[] clipVertical(BufferedImage image, int baseline) 
	{
		int w = image.getWidth();
		int h = image.getHeight();
		int r = image.getRGB(0, 0);
		boolean end = false;
		int dy0;
		for (dy0 = 0; (!end) && (dy0 < baseline - 3); dy0++) 
		{
			for (int x = 0; (!end) && (x < w); x++) 
			{
				if (image.getRGB(x, dy0) != r) 
				{
					end = true;
				}
			}
		}
		// When row k holds a differing pixel, the for step still runs once before the test fails,
		// so the decrement brings dy0 back to k.
		dy0--;
		end = false;
		int dy1;
		for (dy1 = 0; (!end) && (dy1 < h - baseline); dy1++) 
		{
			for (int x = 0; (!end) && (x < w); x++) 
			{
				if (image.getRGB(x, h - dy1 - 1) != r) 
				{
					end = true;
				}
			}
		}
		dy1--;
		return new int[] 
		{ dy0, dy1 };
	}
	
	/**
	 * x0 is the first column from the left that has a non-background pixel, and x1 is the same
	 * count from the right. A side with no such column among the first extra columns keeps the
	 * value extra.
	 */
	private int[] clipHorizontal(BufferedImage image, int extra) 
	{
		int r = image.getRGB(0, 0);
		int x0 = extra;
		int x1 = extra;
		boolean endx0 = false;
		boolean endx1 = false;
		int h = image.getHeight();
		int w = image.getWidth();
		for (int x = 0; x < extra && !(endx0 && endx1); x++) 
		{
			for (int y = 0; y < h && !(endx0 && endx1); y++) 
			{
				if (!endx0 && image.getRGB(x, y) != r) 
				{
					x0 = x;
					endx0 = true;
				}
				if (!endx1 && image.getRGB(w - x - 1, y) != r) 
				{
					x1 = x;
					endx1 = true;
				}
			}
		}
		return new int[] 
        { x0, x1 };
	}
	
	/**
	 * centerBaseline may be an integer string, "true" (treated as 0), or null or anything else (no
	 * centring).
	 */
	public ImageForTest clipImage(final int extra, final int baseline, final String centerBaseline, Color backColor) 
	{
		BufferedImage nbi = clipImage(bi,extra,baseline,centerBaseline,backColor);
		return new ImageForTest(nbi);
	}
	
	public void clearWithColor(int color) 
	{
		// The true flag makes Color read the int as ARGB, so its top byte is taken as alpha.
		clearWithColor(new Color(color,true));		
	}
	
	public void clearWithColor(Color color)	
	{
		Graphics g = getAWTGraphics(); 
		g.setColor(color);
		g.fillRect(0,0,bi.getWidth(),bi.getHeight());
	}
	
	private BufferedImage clipImage(BufferedImage image, int extra, int baseline, String centerBaseline, Color backColor) 
    {
		int[] dx = clipHorizontal(image, extra);
		
		int[] dy = clipVertical(image, baseline);
		int w = image.getWidth();
		int h = image.getHeight();

		if (centerBaseline != null) {
			int dcbl = -1;
			try
			{
				dcbl = Integer.parseInt(centerBaseline);
			}
			catch (NumberFormatException efe)
			{
				dcbl = -1;
			}
			if (centerBaseline.equalsIgnoreCase("true"))
			{
				dcbl = 0;
			}
			if (dcbl >= 0) {
				// ascent counts the kept rows above the baseline and descent the kept rows from
				// the baseline down.
				int ascent = baseline - dy[0];
				int descent = image.getHeight() - dy[1] - dy[0] - ascent;
				// The clip is adjusted so that ascent ends up exceeding descent by 2*dcbl. Example
				// with h=20, baseline=12, dy={2,3}, dcbl=0: ascent=10, descent=5, d=5, so dy[1]
				// becomes -2 and both halves become 10.
				int d = ascent - descent - 2*dcbl;
				if (d < 0) {
					dy[0] += d;
				}
				else {
					dy[1] += -d;
				}
			}
		}

		int w1 = w - dx[0] - dx[1];
		int h1 = h - dy[0] - dy[1];

		// With no negative offsets the result is a subimage, which shares pixels with the source.
		if (dy[0] >= 0 && dy[1] >= 0) {
			return image.getSubimage(dx[0], dy[0], w1, h1);
		}

		// A negative offset means padding. The new image is filled with backColor and the source
		// is drawn shifted so that the padded rows stay background.
		BufferedImage newImage = new BufferedImage(w1, h1, BufferedImage.TYPE_INT_ARGB);
		Graphics g = newImage.getGraphics();
		g.setColor(backColor);
		g.fillRect(0, 0, w1, h1);
		g.drawImage(image, -dx[0], -dy[0], null);
		return newImage;
	}
	
	public ImageForTest subimage(int x, int y, int width, int height)
	{
		return new ImageForTest(bi.getSubimage(x, y, width, height));
	}
}
