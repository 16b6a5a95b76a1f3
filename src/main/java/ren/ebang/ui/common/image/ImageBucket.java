/*
 * Plain holder for a named group of ImageItem entries plus a separately stored count.
 */
package ren.ebang.ui.common.image;

import java.util.List;

public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
