/*
 * Turns "[smile=N]" tags inside text into emoji, either as an inline image span or as a bracketed
 * text label. The static table maps each index from 0 to 140 to its label, and the drawable for
 * index N is looked up by the name emoji_N. replaceSmileys walks the text once, copying plain
 * stretches and converting each complete tag. It hands each tag to buildEmojiSpan or
 * getSmileyText, depending on the text flag. SmileTag produces tags in the same format the parser
 * reads.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.quavovo.hsing.views.CenteredImageSpan;

import java.util.LinkedHashMap;

public class EmojiUtils {

	/**
	 * Pairs an emoji index with its tag text; new SmileTag(5).tag is "[smile=5]", which
	 * replaceSmileys later turns back into emoji 5.
	 */
	public static class SmileTag {
		public int index;
		public String tag;

		public SmileTag(int index) {
			this.index = index;
			this.tag = "[smile=" + this.index + "]";
		}
	}

	/**
	 * Insertion-ordered table from emoji index to the label used when emoji are rendered as text.
	 */
	private static LinkedHashMap<Integer, String> smileys = new LinkedHashMap<>();

	static {
		smileys.put(0, "大笑");
		smileys.put(1, "可愛");
		smileys.put(2, "色");
		smileys.put(3, "噓");
		smileys.put(4, "親");
		smileys.put(5, "呆");
		smileys.put(6, "口水");
		smileys.put(7, "呲牙");
		smileys.put(8, "鬼臉");
		smileys.put(9, "害羞");
		smileys.put(10, "偷笑");
		smileys.put(11, "調皮");
		smileys.put(12, "可憐");
		smileys.put(13, "敲打");
		smileys.put(14, "驚訝");
		smileys.put(15, "流感");
		smileys.put(16, "委屈");
		smileys.put(17, "流淚");
		smileys.put(18, "嚎哭");
		smileys.put(19, "驚恐");
		smileys.put(20, "怒");
		smileys.put(21, "酷");
		smileys.put(22, "閉嘴");
		smileys.put(23, "鄙視");
		smileys.put(24, "阿彌佗佛");
		smileys.put(25, "奸笑");
		smileys.put(26, "睡著");
		smileys.put(27, "口罩");
		smileys.put(28, "努力");
		smileys.put(29, "摳鼻孔");
		smileys.put(30, "疑問");
		smileys.put(31, "怒罵");
		smileys.put(32, "暈");
		smileys.put(33, "嘔吐");
		smileys.put(34, "汗");
		smileys.put(35, "拜一拜");
		smileys.put(36, "驚喜");
		smileys.put(37, "眨眼");
		smileys.put(38, "晚安");
		smileys.put(39, "燒香");
		smileys.put(40, "流汗");
		smileys.put(41, "賣萌");
		smileys.put(42, "心碎");
		smileys.put(43, "愛心");
		smileys.put(44, "鍾情");
		smileys.put(45, "唇");
		smileys.put(46, "相愛");
		smileys.put(47, "握手");
		smileys.put(48, "愛人");
		smileys.put(49, "鑽石");
		smileys.put(50, "戒指");
		smileys.put(51, "男孩");
		smileys.put(52, "女孩");
		smileys.put(53, "多雲");
		smileys.put(54, "閃電");
		smileys.put(55, "雨");
		smileys.put(56, "雪");
		smileys.put(57, "太陽");
		smileys.put(58, "有時晴");
		smileys.put(59, "帽子");
		smileys.put(60, "籃球");
		smileys.put(61, "足球");
		smileys.put(62, "壘球");
		smileys.put(63, "網球");
		smileys.put(64, "檯球");
		smileys.put(65, "咖啡");
		smileys.put(66, "啤酒");
		smileys.put(67, "乾杯");
		smileys.put(68, "檸檬汁");
		smileys.put(69, "餐具");
		smileys.put(70, "漢堡");
		smileys.put(71, "雞腿");
		smileys.put(72, "麵條");
		smileys.put(73, "冰淇淋");
		smileys.put(74, "冰沙");
		smileys.put(75, "生日蛋糕");
		smileys.put(76, "蛋糕");
		smileys.put(77, "糖果");
		smileys.put(78, "葡萄");
		smileys.put(79, "西瓜");
		smileys.put(80, "光盤");
		smileys.put(81, "手機");
		smileys.put(82, "電話");
		smileys.put(83, "電視");
		smileys.put(84, "聲音開啟");
		smileys.put(85, "聲音關閉");
		smileys.put(86, "鈴鐺");
		smileys.put(87, "鎖");
		smileys.put(88, "放大鏡");
		smileys.put(89, "燈泡");
		smileys.put(90, "錘子");
		smileys.put(91, "煙");
		smileys.put(92, "炸彈");
		smileys.put(93, "槍");
		smileys.put(94, "刀");
		smileys.put(95, "藥");
		smileys.put(96, "打針");
		smileys.put(97, "錢袋");
		smileys.put(98, "鈔票");
		smileys.put(99, "銀行卡");
		smileys.put(100, "手柄");
		smileys.put(101, "麻將");
		smileys.put(102, "調色板");
		smileys.put(103, "電影");
		smileys.put(104, "麥克風");
		smileys.put(105, "耳機");
		smileys.put(106, "音樂");
		smileys.put(107, "吉他");
		smileys.put(108, "火箭");
		smileys.put(109, "飛機");
		smileys.put(110, "火車");
		smileys.put(111, "公交");
		smileys.put(112, "轎車");
		smileys.put(113, "出租車");
		smileys.put(114, "警車");
		smileys.put(115, "自行車");
		smileys.put(116, "強");
		smileys.put(117, "弱");
		smileys.put(118, "OK");
		smileys.put(119, "拳頭");
		smileys.put(120, "勝利");
		smileys.put(121, "鼓掌");
		smileys.put(122, "發怒");
		smileys.put(123, "骷髏");
		smileys.put(124, "糞便");
		smileys.put(125, "火");
		smileys.put(126, "皇冠");
		smileys.put(127, "五角星");
		smileys.put(128, "外星人");
		smileys.put(129, "父母");
		smileys.put(130, "跳舞");
		smileys.put(131, "溜");
		smileys.put(132, "禮物");
		smileys.put(133, "狗");
		smileys.put(134, "貓");
		smileys.put(135, "豬");
		smileys.put(136, "兔子");
		smileys.put(137, "小雞");
		smileys.put(138, "公雞");
		smileys.put(139, "鬼");
		smileys.put(140, "聖誕老人");
	}

	public static CharSequence replaceSmileys(Context ctx, CharSequence cs, int emojiEdge) {
		// Image form: same as the four-argument overload with text set to false.
		return replaceSmileys(ctx, cs, emojiEdge, false);
	}

	/**
	 * Null input comes back as an empty string, and input without any "[smile=" comes back
	 * unchanged. Otherwise each round copies the text before the next tag, then converts the tag.
	 * Example: "ab[smile=3]c" appends "ab", then the span or label for 3, then "c" once no further
	 * tag is found. A tag whose digits don't parse, like "[smile=x]", is copied as written. A tag
	 * with no closing bracket is copied together with the rest of the text.
	 */
	public static CharSequence replaceSmileys(Context ctx, CharSequence cs, int emojiEdge, boolean text) {
		if (cs == null) {
			cs = "";
		} else {
			String s = (String) cs;
			if (s.contains("[smile=")) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				int startIndex = 0;
				int endIndex = s.length() - 1;
				// The loop also ends when the last tag closes the text, so the builder is returned
				// after the loop as well.
				while (startIndex <= endIndex) {
					int nextTag = s.indexOf("[smile=", startIndex);
					if (nextTag == -1) {
						ssb.append(cs.subSequence(startIndex, cs.length()));
						cs = ssb;
						return cs;
					} else {
						ssb.append(cs.subSequence(startIndex, nextTag));
						int tagEnd = s.indexOf("]", nextTag);
						if (tagEnd == -1) {
							ssb.append(cs.subSequence(nextTag, cs.length()));
							cs = ssb;
							return cs;
						} else {
							CharSequence subSeq = cs.subSequence(nextTag, tagEnd + 1);
							int index;
							try {
								// Strips the "[smile=" prefix and the trailing bracket, leaving
								// only the digits to parse.
								String tmp = (String) subSeq.subSequence("[smile=".length(), subSeq.length() - 1);
								index = Integer.valueOf(tmp);
							} catch (NumberFormatException nfe) {
								ssb.append(subSeq);
								startIndex = (tagEnd + 1);
								continue;
							}
							if (text) {
								CharSequence smileyText = getSmileyText(index);
								ssb.append(smileyText);
							} else{
								SpannableString ss = buildEmojiSpan(ctx, subSeq.toString(), index, emojiEdge);
								ssb.append(ss);
							}

							startIndex = (tagEnd + 1);
						}
					}
				}
				cs = ssb;
				return cs;
			}
		}
		return cs;
	}

	/**
	 * The spannable keeps the tag text and lays a square image of emojiEdge dp over all of it. If
	 * no drawable named emoji_<index> exists, getIdentifier gives 0 and the lookup throws
	 * Resources.NotFoundException. That exception is caught, so the tag text is returned without
	 * an image.
	 */
	public static SpannableString buildEmojiSpan(Context ctx, String tag, int index, int emojiEdge) {
		SpannableString ss = new SpannableString(tag);
		try {
			int resId = ctx.getResources().getIdentifier("emoji_" + index, "drawable", ctx.getPackageName());
			Drawable emoji = ctx.getResources().getDrawable(resId);
			emoji.setBounds(0, 0, DensityUtils.dpToPxLegacy(ctx, emojiEdge), DensityUtils.dpToPxLegacy(ctx, emojiEdge));
			CenteredImageSpan span = new CenteredImageSpan(emoji);
			ss.setSpan(span, 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return ss;
	}

	/**
	 * Wraps the table label in brackets; an index missing from the table gives "[null]".
	 */
	public static String getSmileyText(int id) {
		return "[" + smileys.get(id) + "]";
	}


}
