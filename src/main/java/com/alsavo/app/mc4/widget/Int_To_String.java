package com.alsavo.app.mc4.widget;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a floor number into Chinese numerals ending in "楼".
 */
public class Int_To_String {
	/**
	 * Static shared state, so concurrent calls to formatTo interfere.
	 */
	private static int num = 0;

	// 把楼层数字转换为中文楼层写法
	public static StringBuffer formatTo(int money) {
		// Both maps are rebuilt on every call.
		Map<Integer, String> moneyMap = new HashMap<Integer, String>();// 中文数字
		Map<Integer, String> moneyMap2 = new HashMap<Integer, String>();// 中文单位
		StringBuffer sb = new StringBuffer();
		moneyMap.put(1, "一");
		moneyMap.put(2, "二");
		moneyMap.put(3, "三");
		moneyMap.put(4, "四");
		moneyMap.put(5, "五");
		moneyMap.put(6, "六");
		moneyMap.put(7, "七");
		moneyMap.put(8, "八");
		moneyMap.put(9, "九");
		moneyMap.put(0, "零");

		// Keys are the digit position counted from the right, starting at 2; position 1 has no
		// unit.
		moneyMap2.put(2, "十");
		moneyMap2.put(3, "百");
		moneyMap2.put(4, "千");
		moneyMap2.put(5, "万");
		moneyMap2.put(6, "十");
		moneyMap2.put(7, "百");
		moneyMap2.put(8, "千");
		moneyMap2.put(9, "亿");
		moneyMap2.put(10, "十");
		moneyMap2.put(11, "百");
		moneyMap2.put(12, "千");
		moneyMap2.put(13, "万");

		// 把输入的数字转换为字符串
		String moneyStr = "" + money;
		int moneyLength = moneyStr.length();
		// num 为当前位对应的单位序号，从最高位开始递减
		num = moneyLength;
		// 亿级时，万级四位中是否有非零数字
		boolean flag = false;
		// Reversed so that index 4 to 7 are the 万 group digits; this is used only when there are 9
		// or more digits.
		String txt = new StringBuffer(moneyStr).reverse().toString();
		if (moneyLength >= 9) {
			for (int i = 4; i < 8; i++) {
				int key = Character.getNumericValue(txt.charAt(i));
				if (key != 0) {
					flag = true;
					break;
				}

			}
		}

		for (int i = 0; i < moneyLength; i++) {

			int key = Character.getNumericValue(moneyStr.charAt(i));
			// Every digit except the last is emitted here with its unit, and num then drops by
			// one.
			if (i < moneyLength - 1) {
				if (key == 0) {
					// A zero at position 5 or 9 still outputs 万 or 亿; with 9 or more digits, 万 is
					// output only when its group has a nonzero digit.
					if ((num == 5 && moneyLength < 9 && moneyLength >= 5)
							|| (num == 9 && moneyLength >= 9)
							|| (num == 5 && moneyLength >= 9 && flag)) {
						// 不输出零，输出单位
						sb.append(moneyMap2.get(num));
					}
					// 检查下一个
					if (i + 1 < moneyLength
							&& Character.getNumericValue(moneyStr.charAt(i + 1)) != 0) {
						sb.append(moneyMap.get(key));
					}
				} else if (key == 1 && i == 0 && num == 2) {
					// A leading 1 of the tens is dropped, so 10 gives 十楼 and 12 gives 十二楼.
					sb.append(moneyMap2.get(num));
				} else {

					sb.append(moneyMap.get(key)).append(moneyMap2.get(num));
				}
				num--;
			}
			if (i == moneyLength - 1) {
				// 个位时加上"楼"
				if (num == 1) {
					// A final 0 adds only 楼, so 20 gives 二十楼.
					if (key == 0) {
						sb.append("楼");
					} else {
						sb.append(moneyMap.get(key)).append("楼");
					}
				}
			}
		}
		return sb;
	}
}
