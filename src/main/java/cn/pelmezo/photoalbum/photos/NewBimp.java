package cn.pelmezo.photoalbum.photos;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册里选中的图片：缩略图 bmp 和路径 drr
 */
public class NewBimp {
    public static List<Bitmap> bmp = new ArrayList<>();
    public static List<String> drr = new ArrayList<>();
}
