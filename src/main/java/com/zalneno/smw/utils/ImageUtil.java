/*
 * Builds image and avatar URLs by joining a ServerConfig base with a path and a size suffix, and
 * decodes bitmaps sized for display. The loadMipmap variants first read only the image bounds,
 * derive a sample size from how the image width compares with the wanted display width, decode
 * with it, and pass the result to scalerBitmapAndReleaseSource, which resizes it to exactly the
 * display width and recycles the intermediate. readBitmap instead retries a raw-resource decode
 * with a doubled sample size after each OutOfMemoryError.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;

import com.zalneno.smw.config.ServerConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 图像新加工具类
 * 
 * @Description 图像处理功能
 * 
 */
public class ImageUtil {
	/**
	 * Inserted before the file extension, or before .jpg for avatars, to address the small and
	 * large renditions of one image.
	 */
	private static final String SMALLSUFFIX = "-smallicon";
	private static final String LARGESUFFIX = "-largeicon";
	/**
	 * Copies icon onto a new ARGB_8888 bitmap of the same size (source and destination rects
	 * match, so nothing is scaled), draws newNoticeIcon with its top-left at width-20, 5, then
	 * draws num in 14px bold white starting at x width-16 on baseline 12. For a 48px icon the
	 * badge starts at x 28 and the text at x 32; a null or empty num draws only the badge.
	 */
	public static Bitmap generatorContactCountIcon(Bitmap icon, String num, Bitmap newNoticeIcon) {
		int bitmapwidth = icon.getWidth();
		int bitmaphight = icon.getHeight();
		Bitmap contactIcon = Bitmap.createBitmap(bitmapwidth, bitmaphight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(contactIcon);

		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		Rect dst = new Rect(0, 0, bitmapwidth, bitmaphight);
		canvas.drawBitmap(icon, src, dst, iconPaint);
		
		canvas.drawBitmap(newNoticeIcon, bitmapwidth-20, 5, iconPaint);

		if (!TextUtils.isEmpty(num)) {
				Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG
						| Paint.DEV_KERN_TEXT_FLAG);
				countPaint.setColor(Color.WHITE);
				countPaint.setTextSize(14);
				countPaint.setTypeface(Typeface.DEFAULT_BOLD);
				canvas.drawText(num, bitmapwidth - 16, 12, countPaint);
		}
		return contactIcon;
	}

	/**
	 * 
	 * 描述 : 根据链接return 图片的大图URL
	 * 
	 */
	public static String getLargeImageUrl(Context context, String url) {
		String s="";
		// url must be non-null, as length() runs outside the try. The last dot splits off the
		// extension, so "a/b.jpg" becomes base + "a/b-largeicon.jpg"; a url without a dot gives pt
		// -1, substring throws, and the catch leaves the empty string.
		if (url.length() > 0) {
			try {
				int pt = url.lastIndexOf(".");
				String preurl = url.substring(0, pt);
				String suffixurl = url.substring(pt, url.length());
				StringBuffer sbt = new StringBuffer();
					sbt.append(ServerConfig.getImageUri()).append(preurl)
							.append(LARGESUFFIX).append(suffixurl);
					s=sbt.toString();
			} catch (Exception e) {
			}
		}
		return s;
	}


	/**
	 * 
	 * 描述 ： 根据链接return 图片的Url
	 * 
	 */
	public static String getImageUrl(Context context, String url) {
		String s="";
		// An empty url gives an empty string rather than the bare base URL; a null url throws
		// before the try is reached.
		if (url.length() > 0) {
			try {
				StringBuffer sbt = new StringBuffer();
				sbt.append(ServerConfig.getImageUri()).append(url);
				s=sbt.toString();
			} catch (Exception e) {
			}
		}
		return s;
	}
	
	/**
	 * 
	 * 描述 : 根据链接return 图片的小图URL
	 * 
	 */
	public static String getSmallImageUrl(Context context, String url) {
		String s="";
		if (url!=null && url.length() > 0) {
			int pt = url.lastIndexOf(".");
			// pt <= 0 covers both no dot (-1) and a leading dot such as ".jpg", and either gives
			// an empty string; otherwise "a/b.png" becomes base + "a/b-smallicon.png".
			if(pt<=0){
				s="";
			}else{
			String preurl = url.substring(0, pt);
			String suffixurl = url.substring(pt, url.length());
			StringBuffer sbt = new StringBuffer();
				sbt.append(ServerConfig.getImageUri()).append(preurl)
						.append(SMALLSUFFIX).append(suffixurl);
				s=sbt.toString();
			}
		}
		return s;
	}
	
	public static String getHeadPhotoImgUrl(Context context, String phoneNum) {
		String s="";
		// Null or empty numbers return an empty string at once. Otherwise the result is the avatar
		// base, the name FileUtil derives from the number, and -smallicon.jpg; any exception while
		// building it leaves s empty and the partly filled buffer unused.
		if(TextUtils.isEmpty(phoneNum)){
			return s;
		}else{
			StringBuffer sbt = new StringBuffer();
			try {
				String prestr = FileUtil.getHeadPhoneName(phoneNum);
				sbt.append(ServerConfig.getAvatarUrl()).append(prestr).append(SMALLSUFFIX).append(".jpg");
				s=sbt.toString();
			} catch (Exception e) {
			}
		}
		return s;
	}
	
	/**
	 * Same construction as getHeadPhotoImgUrl with the large suffix, so the two URLs differ only
	 * in -smallicon versus -largeicon.
	 */
	public static String getLargeHeadPhotoImgUrl(Context context, String phoneNum) {
		String s="";
		if(TextUtils.isEmpty(phoneNum)){
			return s;
		}else{
			StringBuffer sbt = new StringBuffer();
			try {
				String prestr = FileUtil.getHeadPhoneName(phoneNum);
				sbt.append(ServerConfig.getAvatarUrl()).append(prestr).append(LARGESUFFIX).append(".jpg");
				s=sbt.toString();
			} catch (Exception e) {
			}
		}
		return s;
	}

	/**
	 * 获取图片Bitmap
	 * @param context
	 * @param resId
	 * @param config 可选的图片格式有：Bitmap.Config.ARGB_8888、Bitmap.Config.ARGB_4444
	 * @return
	 */
	public static Bitmap readBitmap(Context context, int resId, Bitmap.Config config) {
		// Makes at most four decode attempts with sample sizes 1, 2, 4 and 8. An OutOfMemoryError
		// brings a gc request, a 200 ms pause and a retry at double the sample size; a successful
		// or null decode ends the loop at once. If all four attempts run out of memory, null is
		// returned.
		Bitmap bitmap = null;
		// 获取资源图片
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = config;

		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = null;
		int scale = 4;
		for (int i = 0; i < scale; i++) {
			try {
				if (i == 0) {
					opt.inSampleSize = 1;
				} else {
					// inSampleSize keeps its value between iterations, so doubling from 1 yields
					// 2, 4, then 8.
					opt.inSampleSize *= 2;
				}
				is = context.getResources().openRawResource(resId);
				bitmap = BitmapFactory.decodeStream(is, null, opt);
				break;
			} catch (OutOfMemoryError e) { // 图片太大内存不够时，把图片进行缩小显示
				System.gc();
				if (is != null) {
					try {
						Thread.sleep(200);
						is.close();
					} catch (Exception ex) {
					}
				}
				is = null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
					is = null;
				}
			}
		}
		return bitmap;
	}


	/**
	 * @param context
	 *            内容提供者对象
	 * @param uri
	 *            图片Uri(要加载的超大图片)
	 * @param dispWidth
	 *            显示的图片的宽度，请参看有关API注解
	 * 
	 * @return 加载了图片的数据的Bitmap对象
	 * 
	 *         <p>
	 *         显示在屏幕上的图片的尺寸通常只有图片实际尺寸的几十分之一，因此全部读入图片，白白浪费了图片在存储空间和程序运行时占用的内存空间。应该根据用于显示的图片视图的宽度载入图片。<br>
	 *         采用该方法加载图片范例：<br>
	 *         Bitmap m = loadMipmap(context, image, getWindowManager ()
	 *         .getDefaultDisplay().getWidth());
	 * 
	 *         </p>
	 */
	public static Bitmap loadMipmap(Context context, Uri uri, int dispWidth) {
		// 显示的图片的宽度为0时，无法计算缩放比率，如若不然将引发被零除异常
		if (dispWidth <= 0)
			throw new IllegalArgumentException();

		// 设置仅读取图片尺寸大小而不加载图片实体数据
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// 获取图片输入流(注意：该方法内不能释放该流,否则后期无法再加载实体数据)
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			// A uri whose target cannot be opened returns null instead of throwing.
			return null;
		}
		// 根据输入流获取得该位图的尺寸大小(实际上并未加载位图到内存)
		BitmapFactory.decodeStream(in, null, options);
		// 设置缩放倍数: 2,4,8,16 ...
		int sampler = 0;
		// If the bounds decode fails, BitmapFactory sets outWidth to -1, so the else branch runs,
		// the full decode yields null and the scaler passes null back.
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		if (dispWidth < imageWidth) {
			while (true) {
				int nextWidth = imageWidth >> 1;
				int nextHeight = imageHeight >> 1;
				if (nextWidth == 0 || nextHeight == 0)
					break;

				// While dispWidth still fits within the next halving, the image is halved and
				// sampler counted; once the next half would be narrower than dispWidth, the else
				// branch makes a last choice and stops. Halving also stops when either dimension
				// would reach 0.
				if (dispWidth >= imageWidth || dispWidth <= nextWidth) {
					imageWidth = nextWidth;
					imageHeight = nextHeight;

					sampler++;
				} else {
					// With dispWidth 300 and a 2000-wide image, halving gives 1000 and 500
					// (sampler 2); the next half would be 250, so ratio1 = 300/500 = 0.6 and
					// ratio2 = 250/300 ≈ 0.83, and because ratio2 is larger sampler becomes 3.
					float ratio1 = (float) dispWidth / (float) imageWidth;// 理论缩放比率(X)
					float ratio2 = (float) nextWidth / (float) dispWidth;// 最近整数缩放比率(Y)
					// 缩放比率超过1/2,我们取 X/Y作为缩放量
					if (ratio2 > ratio1)
						sampler++;

					break;
				}
			}

			// 获取缩放生成的位图
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			options.inJustDecodeBounds = false;
			// 2 << sampler equals 2 to the power sampler+1, so sampler 3 from the trace above
			// gives inSampleSize 16.
			options.inSampleSize = (2 << sampler);
			// 상태를 다시 option으로 Setting할때와 같이 열어준는 방법.
			// 输入流未设置标记,无法重置,需重新打开该流
			try {
				// An IOException while closing or reopening is only logged, and decoding goes on
				// with whatever stream in then holds.
				in.close();
				in = context.getContentResolver().openInputStream(uri);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Bitmap temp = BitmapFactory.decodeStream(in, null, options);
			try {
				in.close();
			} catch (IOException e) {
			}

			// The decoded bitmap is resized to exactly dispWidth; the sampled intermediate is
			// recycled when its width differs.
			return scalerBitmapAndReleaseSource(temp, dispWidth);
		} else {
			// An image no wider than dispWidth is decoded at full size in its own config and then
			// scaled up to dispWidth, or returned as is when the widths already match.
			options.inJustDecodeBounds = false;
			
			// 输入流未设置标记,无法重置,需重新打开该流
			try {
				in.close();
				in = context.getContentResolver().openInputStream(uri);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Bitmap temp = BitmapFactory.decodeStream(in, null, options);
			try {
				in.close();
			} catch (IOException e) {
			}

			return scalerBitmapAndReleaseSource(temp, dispWidth);
		}
	}

	/**
	 * Same sampling as the Uri variant but reading a file path; decodeFile opens the file afresh
	 * on each call, so no stream has to be reopened, and an unreadable path ends in null from the
	 * scaler.
	 */
	public static Bitmap loadMipmap(String imagePath, int dispWidth) {
		if (dispWidth <= 0)
			throw new IllegalArgumentException();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagePath, options);

		int sampler = 0;
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		if (dispWidth < imageWidth) {
			while (true) {
				int nextWidth = imageWidth >> 1;
				int nextHeight = imageHeight >> 1;
				if (nextWidth == 0 || nextHeight == 0)
					break;

				if (dispWidth >= imageWidth || dispWidth <= nextWidth) {
					imageWidth = nextWidth;
					imageHeight = nextHeight;

					sampler++;
				} else {
					float ratio1 = (float) dispWidth / (float) imageWidth;// 理论缩放比率(X)
					float ratio2 = (float) nextWidth / (float) dispWidth;// 最近整数缩放比率(Y)
					// 缩放比率超过1/2,我们取 X/Y作为缩放量
					if (ratio2 > ratio1)
						sampler++;

					break;
				}
			}

			// 获取缩放生成的位图
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			options.inJustDecodeBounds = false;
			options.inSampleSize = (2 << sampler);
			Bitmap temp = BitmapFactory.decodeFile(imagePath, options);

			return scalerBitmapAndReleaseSource(temp, dispWidth);
		} else {
			options.inJustDecodeBounds = false;

			Bitmap temp = BitmapFactory.decodeFile(imagePath, options);

			return scalerBitmapAndReleaseSource(temp, dispWidth);
		}
	}

	/**
	 * @param context
	 *            内容提供者对象
	 * @param resid
	 *            图片资源ID(要加载的超大图片)
	 * @param dispWidth
	 *            显示的图片的宽度，请参看有关API注解
	 * 
	 * @return 加载了图片的数据的Bitmap对象
	 * 
	 *         <p>
	 * @link ImageUtil#loadMipmap(Context context, Uri uri, int dispWidth)
	 *       同样的API,api用法同上。至于加载图片的途径有所不同。
	 * 
	 *       </p>
	 */
	public static Bitmap loadMipmap(Context context, int resid, int dispWidth) {
		if (dispWidth <= 0)
			throw new IllegalArgumentException();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(context.getResources(), resid, options);

		int sampler = 0;
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		if (dispWidth < imageWidth) {
			while (true) {
				int nextWidth = imageWidth >> 1;
				int nextHeight = imageHeight >> 1;
				if (nextWidth == 0 || nextHeight == 0)
					break;

				if (dispWidth >= imageWidth || dispWidth <= nextWidth) {
					imageWidth = nextWidth;
					imageHeight = nextHeight;

					sampler++;
				} else {
					float ratio1 = (float) dispWidth / (float) imageWidth;// 理论缩放比率(X)
					float ratio2 = (float) nextWidth / (float) dispWidth;// 最近整数缩放比率(Y)
					// 缩放比率超过1/2,我们取 X/Y作为缩放量
					if (ratio2 > ratio1)
						sampler++;

					break;
				}
			}

			// 获取缩放生成的位图
			options.inJustDecodeBounds = false;
			// Unlike the Uri and path variants, this one keeps the resource's default pixel config
			// instead of forcing RGB_565.
			options.inSampleSize = (2 << sampler);

			Bitmap temp = BitmapFactory.decodeResource(context.getResources(),
					resid, options);

			return scalerBitmapAndReleaseSource(temp, dispWidth);
		} else {
			// 无须缩放(无须收缩),可以直接加载位图实体数据到内存
			options.inJustDecodeBounds = false;

			Bitmap temp = BitmapFactory.decodeResource(context.getResources(),
					resid, options);

			return scalerBitmapAndReleaseSource(temp, dispWidth);

		}
	}

	/**
	 * Decodes the resource at full size in both branches and then scales the result to dispWidth,
	 * so memory briefly holds the full bitmap and the scaled copy together.
	 */
	public static Bitmap loadMipmapNoZip(Context context, int resid, int dispWidth) {
		if (dispWidth <= 0)
			throw new IllegalArgumentException();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(context.getResources(), resid, options);

		int sampler = 0;
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		if (dispWidth < imageWidth) {
			while (true) {
				int nextWidth = imageWidth >> 1;
				int nextHeight = imageHeight >> 1;
				if (nextWidth == 0 || nextHeight == 0)
					break;

				if (dispWidth >= imageWidth || dispWidth <= nextWidth) {
					imageWidth = nextWidth;
					imageHeight = nextHeight;

					sampler++;
				} else {
					float ratio1 = (float) dispWidth / (float) imageWidth;// 理论缩放比率(X)
					float ratio2 = (float) nextWidth / (float) dispWidth;// 最近整数缩放比率(Y)
					// 缩放比率超过1/2,我们取 X/Y作为缩放量
					if (ratio2 > ratio1)
						sampler++;

					break;
				}
			}

			// 不设置采样率，按原尺寸加载后再缩放
			options.inJustDecodeBounds = false;

			Bitmap temp = BitmapFactory.decodeResource(context.getResources(),
					resid, options);

			return scalerBitmapAndReleaseSource(temp, dispWidth);
		} else {
			// 无须缩放(无须收缩),可以直接加载位图实体数据到内存
			options.inJustDecodeBounds = false;

			Bitmap temp = BitmapFactory.decodeResource(context.getResources(),
					resid, options);

			return scalerBitmapAndReleaseSource(temp, dispWidth);

		}
	}

	/**
	 * 缩放处理
	 * 
	 * @param src
	 *            指定的源图对象
	 * @param dispWidth
	 *            参考API:{@link #loadMipmap(Context, Uri, int)}
	 * @return 返回缩放后备图像生成对象
	 */
	public static Bitmap scalerBitmapAndReleaseSource(Bitmap src,
			int dispWidth, Bitmap.Config newConfig) {
		// Only a width mismatch triggers scaling; the height follows the same ratio, truncated. A
		// 1000x750 source with dispWidth 300 gives ratio 0.3 and a 300x225 result, while a
		// matching width returns src itself, not recycled.
		if (src.getWidth() != dispWidth) {
			float ratio = (float) dispWidth / (float) src.getWidth();
			// A scaled height under one pixel truncates to 0, and createBitmap rejects a zero
			// height with an exception.
			Rect dstRect = new Rect(0, 0, dispWidth,
					(int) (src.getHeight() * ratio));

			// 构建新的位图
			Bitmap dst = Bitmap.createBitmap(dstRect.width(),
					dstRect.height(), newConfig);
			Canvas g = new Canvas(dst);
			// 张开画布绘图模式，在当前画布中解析绘制前景位图
			g.drawBitmap(src, null, dstRect, null);

			// 释放源数据,使源数据能够及时给gc清理
			src.recycle();
			// src has been recycled by this point, so a caller must not use the bitmap it passed
			// in once a different one comes back.
			src = dst;
		}

		return src;
	}

	/**
	 * 缩放处理
	 * 
	 * @param src
	 *            指定的源图对象
	 * @param dispWidth
	 *            参考API:{@link #loadMipmap(Context, Uri, int)}
	 * @return 返回缩放后备图像生成对象
	 */
	public static Bitmap scalerBitmapAndReleaseSource(Bitmap src, int dispWidth) {
		// Passing null through lets every loadMipmap path hand over a failed decode directly; a
		// non-null source is scaled into a bitmap of its own config.
		if (src == null)
			return null;
		return scalerBitmapAndReleaseSource(src,dispWidth, src.getConfig());
	}

}
