package com.zalneno.smw.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.zalneno.smw.utils.FileUtil;
import com.zalneno.smw.utils.ResUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：把文字中的表情代码（如 "[微笑]"）换成表情图片
 */
public class FaceConversionUtil {

	/** 表情代码的格式 */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\]]+\\]");

	/**
	 * Shared instance, created on first getInstace() call.
	 */
	private static FaceConversionUtil mFaceConversionUtil;

	/** 表情代码 -> 图片资源名，顺序同表情文件 assets/emoji */
	private LinkedHashMap<String, String> emojiMap = new LinkedHashMap<String, String>();

	private FaceConversionUtil() {
	}

	/**
	 * Synchronized so concurrent first calls all get the same instance.
	 */
	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 把文字中的表情代码换成表情图片
	 */
	public SpannableString getExpressionString(Context context, String str) {
		// A null string is treated as empty text.
		return getExpressionString(context, new SpannableString(str == null ? "" : str));
	}

	/**
	 * 在原有的 SpannableString 上加入表情图片，原有样式保留，返回同一对象
	 */
	public SpannableString getExpressionString(Context context, SpannableString spannableString) {
		LinkedHashMap<String, String> emojis = getEmojiMap(context);
		ResUtil res = ResUtil.getResofR(context);
		// The pattern needs at least one character between brackets, so "[]" is never matched;
		// codes not in the table stay as plain text.
		Matcher matcher = EMOJI_PATTERN.matcher(spannableString);
		while (matcher.find()) {
			String name = emojis.get(matcher.group());
			if (name == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(res.getDrawable(name));
			// ImageSpan draws within the drawable's bounds; unset bounds would leave the image
			// with zero size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the code out of the image
			// span.
			spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * 表情表，首次使用时从表情文件读入（每行 "emoji_1.png,[微笑]"）
	 */
	synchronized LinkedHashMap<String, String> getEmojiMap(Context context) {
		// Loading runs while the table is empty, so a missing or empty file is read again on every
		// call.
		if (emojiMap.isEmpty()) {
			List<String> lines = FileUtil.getEmojiFile(context);
			if (lines != null) {
				for (String line : lines) {
					String[] parts = line.split(",");
					if (parts.length < 2) {
						continue;
					}
					// "emoji_1.png,[微笑]" gives key "[微笑]" and name "emoji_1"; a repeated code
					// keeps its first position but takes the later name.
					String name = parts[0].substring(0, parts[0].lastIndexOf('.'));
					emojiMap.put(parts[1].trim(), name.trim());
				}
			}
		}
		return emojiMap;
	}
}
