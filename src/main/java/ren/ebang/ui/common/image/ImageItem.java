/*
 * Serializable record of one image: id, thumbnail path, full path and a selection flag.
 */
package ren.ebang.ui.common.image;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
