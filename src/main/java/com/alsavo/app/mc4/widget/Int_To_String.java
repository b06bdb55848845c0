/*
 * Turns a floor number into Chinese numerals ending in 楼, walking the digits from the highest and
 * pairing each nonzero digit with a positional unit from unitMap. The maps are rebuilt on each
 * call, and the unit counter num is a static field reset at the start of each call and shared by
 * all callers.
 */
package com.alsavo.app.mc4.widget;

import java.util.HashMap;
import java.util.Map;

public class Int_To_String {
	private static int num = 0;

	// 把楼层数字转换为中文楼层写法
	public static StringBuffer formatTo(int floor) {
		Map<Integer, String> digitMap = new HashMap<Integer, String>();// 中文数字
		Map<Integer, String> unitMap = new HashMap<Integer, String>();// 中文单位
		StringBuffer sb = new StringBuffer();
		digitMap.put(1, "一");
		digitMap.put(2, "二");
		digitMap.put(3, "三");
		digitMap.put(4, "四");
		digitMap.put(5, "五");
		digitMap.put(6, "六");
		digitMap.put(7, "七");
		digitMap.put(8, "八");
		digitMap.put(9, "九");
		digitMap.put(0, "零");

		unitMap.put(2, "十");
		unitMap.put(3, "百");
		unitMap.put(4, "千");
		unitMap.put(5, "万");
		unitMap.put(6, "十");
		unitMap.put(7, "百");
		unitMap.put(8, "千");
		unitMap.put(9, "亿");
		unitMap.put(10, "十");
		unitMap.put(11, "百");
		unitMap.put(12, "千");
		unitMap.put(13, "万");

		// 把输入的数字转换为字符串
		String floorStr = "" + floor;
		int floorLength = floorStr.length();
		// num 为当前位对应的单位序号，从最高位开始递减
		num = floorLength;
		// 亿级时，万级四位中是否有非零数字
		boolean flag = false;
		// Reversed, index i holds the digit for 10^i, so indices 4 to 7 are the 万 group; 100010000
		// sets flag and 100000000 does not.
		String txt = new StringBuffer(floorStr).reverse().toString();
		if (floorLength >= 9) {
			for (int i = 4; i < 8; i++) {
				int key = Character.getNumericValue(txt.charAt(i));
				if (key != 0) {
					flag = true;
					break;
				}

			}
		}

		for (int i = 0; i < floorLength; i++) {

			int key = Character.getNumericValue(floorStr.charAt(i));
			// Only non-last digits lower num, so after floorLength - 1 decrements num is 1 at the
			// ones digit.
			if (i < floorLength - 1) {
				if (key == 0) {
					// A zero in the 万 place still writes 万 for 5 to 8 digits, as 100000 gives
					// 一十万楼; with 9 or more digits 亿 is always written and 万 only when flag is set.
					if ((num == 5 && floorLength < 9 && floorLength >= 5)
							|| (num == 9 && floorLength >= 9)
							|| (num == 5 && floorLength >= 9 && flag)) {
						// 不输出零，输出单位
						sb.append(unitMap.get(num));
					}
					// 检查下一个
					if (i + 1 < floorLength
							&& Character.getNumericValue(floorStr.charAt(i + 1)) != 0) {
						// A zero is written only before a nonzero digit, so 105 gives 一百零五楼, 10005
						// gives 一万零五楼 with one 零 for the run, and 100 gives 一百楼.
						sb.append(digitMap.get(key));
					}
				} else if (key == 1 && i == 0 && num == 2) {
					// A leading 1 of the tens is dropped, so 10 gives 十楼 and 12 gives 十二楼.
					sb.append(unitMap.get(num));
				} else {

					// The digit and its unit are paired, e.g. 3 in the hundreds gives 三百; a
					// leading 1 from the hundreds up keeps 一, as in 一百.
					sb.append(digitMap.get(key)).append(unitMap.get(num));
				}
				num--;
			}
			if (i == floorLength - 1) {
				// 个位时加上"楼"
				if (num == 1) {
					// A zero ones digit adds only 楼, as in 十楼.
					if (key == 0) {
						sb.append("楼");
					} else {
						sb.append(digitMap.get(key)).append("楼");
					}
				}
			}
		}
		return sb;
	}
}
