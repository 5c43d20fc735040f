import javax.microedition.lcdui.Image;

public final class ImageSizeChecker
{
	// queries the image and resource sizes; the results are not used
	public ImageSizeChecker( Image image, String resourceName, int resourceSize )
	{
		image.getWidth();
		resourceName.length();
		image.getHeight();
	}
}
