package com.braberex.util.ui;

import com.braberex.std.BaseCode;
import com.braberex.std.Bytes;
import com.braberex.util.graphics.Area;

/**
 * Image icon to use in components. Image can be retrieved from a file or embedded in the component data.
 */
public class ImageIcon implements Icon
{
	private String filePath;
	private Area cropBounds;
	private String base64Data;

	/**
	 * Create a new image icon from a file.
	 * @param filePath	Relative path to the image in the `media` directory.
	 * @return	Image icon.
	 */
	public static ImageIcon newFromFile(String filePath)
	{
		ImageIcon icon = new ImageIcon();
		icon.setFilePath(filePath);
		return icon;
	}

	/**
	 * Create a new image icon from base 64 byte data.
	 * @param base64Data	Image data encoded in Base 64.
	 * @return Image icon.
	 */
	public static ImageIcon newFromData(String base64Data)
	{
		ImageIcon icon = new ImageIcon();
		icon.setBase64Data(base64Data);
		return icon;
	}

	public ImageIcon()
	{
		this.filePath = null;
		this.cropBounds = null;
		this.base64Data = null;
	}

	/**
	 * For data-based icons this returns null, since only filePath is used as the name.
	 */
	public String getIconName()
	{
		return filePath;
	}

	public String getIconType()
	{
		return "image";
	}

	/**
	 * @return Path of the file inside the media folder.
	 */
	public String getFilePath()
	{
		return filePath;
	}

	/**
	 * @return Cropping bounds. Null means no cropping.
	 */
	public Area getCropBounds()
	{
		return cropBounds;
	}

	/**
	 * @return Icon data decoded in bytes or null if the icon is not embedded.
	 */
	public Bytes getBytes()
	{
		// Returns null for file-based icons, so callers must check hasData or handle null before
		// using the bytes.
		if (base64Data == null)
		{
			return null;
		}
		// Decodes with the standard Base64 alphabet; the stored string is expected to hold only
		// these characters.
		BaseCode codec = new BaseCode(Bytes.ofString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"));
		return codec.decodeBytes(Bytes.ofString(base64Data));
	}

	/**
	 * @return Data of the icon encoded in base 64.
	 */
	public String getBase64Data()
	{
		return base64Data;
	}

	/**
	 * Set path of the file inside the media folder.
	 * @param filePath	File path relative to the media folder.
	 */
	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	/**
	 * Set cropping bounds. Null means no cropping.
	 * @param cropBounds	Cropping bounds.
	 */
	public void setCropBounds(Area cropBounds)
	{
		this.cropBounds = cropBounds;
	}

	/**
	 * Set base 64 data of the icon.
	 * @param base64Data	Data encoded in base 64.
	 */
	public void setBase64Data(String base64Data)
	{
		this.base64Data = base64Data;
	}

	/**
	 * @return Whether the image icon is loaded from byte data instead of a file.
	 */
	public boolean hasData()
	{
		return base64Data != null;
	}

	public String toString()
	{
		if (hasData())
		{
			return "ImageIcon loaded from data";
		}
		return "ImageIcon loaded from " + this.filePath;
	}
}
