/*
 * Static helpers for the seekhelp screens. They hold intent keys, request codes and list type
 * constants, and they open personal pages behind a login check and an open-page cap. They also
 * turn server JSON into PageInfoBean and PageListDetailBean rows. The list parsers build each row
 * with parseSeekhelp, parseSkComment or parseSkJoint, then set timeLine and isTimeShow so that
 * only the first row of a date group shows its date. contentToArray and contentReplace split HTML
 * content at elements carrying an m2o_mark attribute. Parse errors are printed, and the rows built
 * up to that point are returned.
 */
package com.alsavo.app.mc4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsavo.app.mc4.bean.PageBaseTime;
import com.alsavo.app.mc4.bean.PageInfoBean;
import com.alsavo.app.mc4.bean.PageListDetailBean;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.control.DDController;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.utils.DDJsonUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SeekhelpUtil {
	public static final int MENU_RIGHT_USER = 1000;
	public static final int MENU_RIGHT_MORE = 1001;
	public static final int MENU_RIGHT_EDIT = 1002;
	public static final int MENU_RIGHT_SECTION = 1003;
	public static final int MENU_LEFT_SWITCH = 1004;

	/**
	 * These values serve both as the listType argument of parsePageList and as the dataType a
	 * parsed row carries.
	 */
	public static final int LIST_TYPE_SEEKHELP = 0;
	public static final int LIST_TYPE_IMAGE = 1;
	public static final int LIST_TYPE_COMMENT = 2;
	public static final int LIST_TYPE_JOINT = 3;
	
	public static String SEEKHELP_DATA = "seekhelp";
	public static String SEEKHELP_ID = "seekhelp_id";
	public static String HOMEPAGE_DATA = "home_page";
	public static String COMMENT_DATA = "comment";
	public static String SECTION_LIST = "section_list";
	public static String SECTION_DATA = "section";
	public static String SECTION_ID = "section_id";
	public static String SECTION_NAME = "section_name";

	public static int LIST_PAGE_COUNT = 20;
	/**
	 * This is a mutable static shared by every caller; goToHomePage compares it with OPEN_PAGE_MAX
	 * but never changes it.
	 */
	public static int OPEN_PAGE_COUNT = 0;
	public static final int OPEN_PAGE_MAX = 5;

	// 发表评论
	public static final int INTENT_COMMENT = 2002;
	// 发表主贴
	public static final int INTENT_PUBLISH = 2001;
	// 主贴详情
	public static final int INTENT_DETAIL = 2000;
	//删除主贴
	public static final int INTENT_DELETE = 2003;

	//重点图片标记
	public static final String IMAGE_MARK="[图片]";

	public static final String COMMENT_TYPE_VICE = "vice";
	// 主贴，发表常见问题标记
	public static final String COMMENT_TYPE_MAIN = "main";

	// 相关联的帖子
	public static final String DATA_TYPE_COM_JOINT = "joint_comment";
	public static final String DATA_TYPE_JOINT = "joint";
	
	public static String MEMBER_ID = "member_id";

	/**
	 * Returns "" when the object is null, when the key is absent, or when getString throws. So
	 * this helper never returns null.
	 */
	public static String parseJsonBykey(JSONObject ob, String key) {
		String str = "";
		if (ob != null && ob.has(key)) {
			try {
				str = ob.getString(key);
			} catch (JSONException e) {
			}
		}
		return str;
	}

	// 进入我的主页
	public static void goToMyPage(Context mContext) {
		// A signed-out user goes straight to login. The context is cast to Activity there, so
		// passing any other Context type throws a ClassCastException.
		if (DDUserSharePreference.getSp().isLogin()) {// 已登录
			Intent intent = new Intent(mContext,
					SeekhelpPageActivity.class);
			mContext.startActivity(intent);
		} else {
			DDController.goToLogin((Activity) mContext);
		}
	}

	// 进入他人主页，打开总数不能超过MAX
	public static void goToHomePage(Context mContext, String memberId) {
		if (DDUserSharePreference.getSp().isLogin()) {// 已登录
			// Pages opened without this check can push OPEN_PAGE_COUNT past OPEN_PAGE_MAX, so any
			// count at or above the maximum refuses.
			if (OPEN_PAGE_COUNT >= OPEN_PAGE_MAX) {
				// 不能在创建
				DDToast.showToast(
						mContext,
						mContext.getResources().getString(
								R.string.seekhelp4_page_limit));
			} else {
				Intent intent = new Intent(mContext,
						SeekhelpPageActivity.class);
				// With no member id, or the signed-in member's own, the page is opened without the
				// extra, as one's own page.
				if (!TextUtils.isEmpty(memberId) && !memberId.equals(
						DDUserSharePreference.getSp().getUser().memberId)) {
					intent.putExtra(MEMBER_ID, memberId);
				}
				mContext.startActivity(intent);
			}
		} else {
			// A signed-out user sees a toast before being sent to login. As in goToMyPage, the
			// context must be an Activity.
			DDToast.showToast(
					mContext,
					mContext.getResources().getString(
							R.string.seekhelp4_check_after_login));
			DDController.goToLogin((Activity) mContext);
		}
	}

	// 解析主页的列表，解析历史帖子，问题贴，关联帖
	public static PageInfoBean parsePageList(String result) {
		// Expects an object with relatemeNum, background, count and a content array of date
		// groups. Each group has formatTime and optional data holding seekhelp, comment and joint
		// blocks, each with a data array and an optional more. Within one group, rows are appended
		// in that block order.
		PageInfoBean pageBean = new PageInfoBean();
		ArrayList<PageListDetailBean> list = new ArrayList<PageListDetailBean>();

		try {
			JSONObject tempObj = new JSONObject(result);
			pageBean.relateNum = parseJsonBykey(tempObj, "relatemeNum");
			if (tempObj.has("background")) {
				String bgImg = tempObj.getString("background");
				DDImage imageResult = DDJsonUtils.parseBean(bgImg,
						DDImage.class);
				if (imageResult != null) {
					pageBean.background = imageResult;
				}
			}

			pageBean.count = parseJsonBykey(tempObj, "count");

			String tmpData = DDJsonUtils.parseJsonBykey(result, "content");
			// 获得所有的日期列表
			JSONArray contentArray = new JSONArray(tmpData);
			for (int i = 0; i < contentArray.length(); i++) {
				JSONObject contentObj = contentArray.getJSONObject(i);
				// 这些日期不可能为空
				PageBaseTime baseTime = DDJsonUtils.parseBean(
						contentObj.getString("formatTime"), PageBaseTime.class);
				// isFirst is reset per date group but shared by all three blocks. For a group with
				// 2 posts and 1 comment, only the first post gets isTimeShow true.
				boolean isFirst = true;

				if (contentObj.has("data")) {
					// 含有数据
					JSONObject dataObj = contentObj.getJSONObject("data");
					if (dataObj.has("seekhelp")) {
						// 他人主页帖子
						JSONObject otherSeekhelpObj = dataObj
								.getJSONObject("seekhelp");
						JSONArray otherSeekhelpArray = otherSeekhelpObj
								.getJSONArray("data");
						for (int j = 0; j < otherSeekhelpArray.length(); j++) {
							PageListDetailBean detailBean = parseSeekhelp(otherSeekhelpArray
									.getJSONObject(j));
							detailBean.timeLine = baseTime;
							if (isFirst) {
								detailBean.isTimeShow = true;
								isFirst = false;
							} else {
								detailBean.isTimeShow = false;
							}
							list.add(detailBean);
						}
					}
					if (dataObj.has("comment")) {
						// 包含常见问题，关联和评论
						JSONObject tmpObj = dataObj.getJSONObject("comment");
						JSONArray tmpArray = tmpObj.getJSONArray("data");
						int addNum = 0;
						ArrayList<PageListDetailBean> commentList = new ArrayList<PageListDetailBean>();
						for (int s = 0; s < tmpArray.length(); s++) {
							JSONObject tmpDetail = tmpArray.getJSONObject(s);
							PageListDetailBean listBean = parseSkComment(tmpDetail);
							listBean.timeLine = baseTime;
							if (isFirst) {
								listBean.isTimeShow = true;
								isFirst = false;
							} else {
								listBean.isTimeShow = false;
							}
							addNum++;
							commentList.add(listBean);
						}
						// 需要在进行更多的处理
						if (tmpObj.has("more")
								&& (commentList != null && commentList.size() > 0)) {
							int moreNum = tmpObj.getInt("more");
							if (moreNum > addNum) {
								PageListDetailBean tmpBean = commentList
										.get(commentList.size() - 1);
								tmpBean.more = moreNum;
							}
						}
						list.addAll(commentList);
					}
					if (dataObj.has("joint")) {
						// 关联帖列表
						int addNum=0;
						JSONObject comObj = dataObj.getJSONObject("joint");
						JSONArray comArray = comObj.getJSONArray("data");
						ArrayList<PageListDetailBean> jointList = new ArrayList<PageListDetailBean>();
						for (int j = 0; j < comArray.length(); j++) {
							PageListDetailBean detailBean = parseSkJoint(comArray
									.getJSONObject(j));
							detailBean.timeLine = baseTime;
							if (isFirst) {
								detailBean.isTimeShow = true;
								isFirst = false;
							} else {
								detailBean.isTimeShow = false;
							}
							addNum++;
							jointList.add(detailBean);
						}
						// 处理more
						if (comObj.has("more")) {
							int moreNum = comObj.getInt("more");
							// 如果大于就记录在最后一项
							if (moreNum > addNum) {
								if (jointList != null && jointList.size() > 0) {
									PageListDetailBean tmpBean = jointList
											.get(jointList.size() - 1);
									tmpBean.more = moreNum;
								}
							}
						}
						list.addAll(jointList);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even after an exception, so the page bean receives whatever rows were parsed
		// before the failure.
		pageBean.addList(list);
		return pageBean;
	}

	// 第一个参数为列表结果集，第二个参数为日期，第三个为LIST_TYPE
	public static ArrayList<PageListDetailBean> parsePageList(String result,
			PageBaseTime time, int listType) {
		// With no date given, the private overload derives each row's date from its own createTime
		// instead.
		if (time == null || time.isEmpty()) {
			return parsePageList(result, listType);
		}
		ArrayList<PageListDetailBean> list = new ArrayList<PageListDetailBean>();
		try {
			String tempStr = DDJsonUtils.parseJsonBykey(result, "data");
			JSONArray contentArray = new JSONArray(tempStr);
			// isFirst spans the whole call, so every row takes the given time but only the first
			// shows it. Three rows get true, false, false.
			boolean isFirst = true;
			for (int j = 0; j < contentArray.length(); j++) {
				PageListDetailBean detailBean;
				JSONObject detailObj = contentArray.getJSONObject(j);
				// A listType outside the four constants adds no row for that item.
				switch (listType) {
				case LIST_TYPE_SEEKHELP:
				case LIST_TYPE_IMAGE:
					detailBean = parseSeekhelp(detailObj);
					detailBean.timeLine = time;
					if (isFirst) {
						detailBean.isTimeShow = true;
						isFirst = false;
					} else {
						detailBean.isTimeShow = false;
					}
					list.add(detailBean);
					break;
				case LIST_TYPE_COMMENT:
					detailBean = parseSkComment(detailObj);
					detailBean.timeLine = time;
					if (isFirst) {
						detailBean.isTimeShow = true;
						isFirst = false;
					} else {
						detailBean.isTimeShow = false;
					}
					list.add(detailBean);
					break;
				case LIST_TYPE_JOINT:
					// 关联帖, 我关联
					detailBean = parseSkJoint(detailObj);
					detailBean.timeLine = time;
					if (isFirst) {
						detailBean.isTimeShow = true;
						isFirst = false;
					} else {
						detailBean.isTimeShow = false;
					}
					list.add(detailBean);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	// 该时间不需要排序
	private static ArrayList<PageListDetailBean> parsePageList(String result,
			int listType) {
		ArrayList<PageListDetailBean> list = new ArrayList<PageListDetailBean>();
		try {
			// 区分日期，区分提问，评论
			String contentStr = DDJsonUtils.parseJsonBykey(result, "data");
			// Missing or empty data yields an empty list, without an exception.
			if (TextUtils.isEmpty(contentStr)) {
				return list;
			}
			JSONArray contentArray = new JSONArray(contentStr);
			String lastTime = null;
			for (int i = 0; i < contentArray.length(); i++) {
				JSONObject contentObj = contentArray.getJSONObject(i);
				PageListDetailBean detailBean = new PageListDetailBean();
				// For an unknown listType the blank bean created above stays and is still added to
				// the list.
				switch (listType) {
				case LIST_TYPE_SEEKHELP:
				case LIST_TYPE_IMAGE:
					detailBean = parseSeekhelp(contentObj);
					break;
				case LIST_TYPE_COMMENT:
					// 评论
					detailBean = parseSkComment(contentObj);
					break;
				case LIST_TYPE_JOINT:
					detailBean = parseSkJoint(contentObj);
					break;
				}
				detailBean.timeLine = parseTime(detailBean.createTime);
				// Only adjacent rows are compared. createTime values A, A, B give isTimeShow true,
				// false, true, while A, B, A show all three.
				if (TextUtils.equals(lastTime, detailBean.createTime)) {
					// 原来的日期是显示的，相同就不显示
					detailBean.isTimeShow = false;
				} else {
					detailBean.isTimeShow = true;
					lastTime = detailBean.createTime;
				}
				list.add(detailBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/** After a server failure the empty state shows only over an empty list; shown rows stay. */
	public static void showEmptyOrRows(ListViewLayout listView) {
		// The choice rests on the adapter's current row count. Rows already loaded stay visible
		// instead of being swapped for the empty state.
		if (listView.getListView().getMyAdapter().getCount() == 0) {
			listView.showEmpty();
		} else {
			listView.showData(false);
		}
	}

	/**
	 * Jsoup parses the HTML and returns each element carrying an m2o_mark attribute in document
	 * order. Each element's serialized text is searched for literally in the raw string, starting
	 * where the last piece ended. The text before it becomes one piece and the element becomes
	 * IMAGE_MARK. For example, "ab" + element + "cd" gives ["ab", IMAGE_MARK, "cd"]. An element
	 * whose serialized form does not occur verbatim from end onward adds nothing.
	 */
	public static ArrayList<String> contentToArray(String result) {
		ArrayList<String> resultList=new ArrayList<String>();
		if (!TextUtils.isEmpty(result)) {
			Document document = Jsoup.parse(result);
			Elements elements = document.getElementsByAttribute("m2o_mark");
			int end=0;
			for (Element element : elements) {
				//获得元素
				Pattern pattern = Pattern.compile(Pattern.quote(element.toString()));
				Matcher matcher = pattern.matcher(result);
				// 查找符合img=...订阅字符串的子串; the search starts where the last piece ended, so
				// each element takes its own occurrence.
				if (matcher.find(end)) {
					// Since find(end) cannot match before end, this case means the element starts
					// exactly at end. It adds a mark with no text piece before it, as for content
					// that opens with an element.
					if (matcher.start()<=end) {
						resultList.add(IMAGE_MARK);
						end=end+element.toString().length();
						continue;
					}
					//start-end之间是一段文字
					String temStr=result.substring(end, matcher.start());
					resultList.add(temStr);
					// After this step end equals matcher.start(). Adding the element length below
					// then moves end just past the match.
					end+=temStr.length();
					resultList.add(IMAGE_MARK);
					end=end+element.toString().length();
				}
			}
			// Text after the last matched element becomes the final piece. Empty input returns an
			// empty list.
			if (end<result.length()) {
				String temStr=result.substring(end,result.length());
				resultList.add(temStr);
			}
		}
		return resultList;
	}
	
	/**
	 * Each IMAGE_MARK becomes two spaces and the other pieces are joined unchanged. ["ab",
	 * IMAGE_MARK, "cd"] gives "ab  cd".
	 */
	public static String contentReplace(String result) {
		if (TextUtils.isEmpty(result)) {
			return "";
		}
		ArrayList<String> resultList=contentToArray(result);
		StringBuilder builder=new StringBuilder();
		for (int i = 0; i < resultList.size(); i++) {
			if (TextUtils.equals(resultList.get(i), IMAGE_MARK)) {
				builder.append("  ");
			}else {
				builder.append(resultList.get(i));
			}
		}
		return builder.toString();
	}

	// 解析帖子内容，包括历史帖子，问题帖和关联帖
	public static PageListDetailBean parseSeekhelp(JSONObject contentObj) {
		// dataType is set only when contentImage is present; otherwise the bean keeps its default.
		// A JSONException stops at the failing field, and the fields set before it remain on the
		// returned bean.
		PageListDetailBean detailBean = new PageListDetailBean();

		try {
			// 判断有没有重点图片
			if (contentObj.has("contentImage")) {
				String contentImageStr = contentObj.getString("contentImage");
				ArrayList<DDImage> imageResultList = (ArrayList<DDImage>) DDJsonUtils
						.parseList(contentImageStr, DDImage.class);
				// 是否有重点图片
				if (imageResultList != null && imageResultList.size() > 0) {
					// 主贴是否有重点图片，有就显示大图模式
					detailBean.dataType = LIST_TYPE_IMAGE;
					detailBean.contentImage = imageResultList;
				} else {
					// 文字帖子
					detailBean.dataType = LIST_TYPE_SEEKHELP;
				}
			}
			// ID
			detailBean.id = parseJsonBykey(contentObj, "id");
			// 类别ID,用于关联帖
			detailBean.cid = parseJsonBykey(contentObj, "cid");
			// 排序ID
			detailBean.sortId = parseJsonBykey(contentObj, "sortId");
			// 板块ID
			detailBean.sectionId = parseJsonBykey(contentObj, "sectionId");
			// 所在板块，名称
			detailBean.sectionName = parseJsonBykey(contentObj, "sectionName");
			// 地址
			detailBean.location = parseJsonBykey(contentObj, "location");
			// 评论数
			detailBean.commentNum = parseJsonBykey(contentObj, "commentNum");
			// 关联数
			detailBean.jointNum = parseJsonBykey(contentObj, "jointNum");
			// 分享数
			detailBean.shareNum = parseJsonBykey(contentObj, "shareNum");
			// 发表时间
			detailBean.createTime = parseJsonBykey(contentObj, "createTime");
			// 用户ID
			detailBean.memberId = parseJsonBykey(contentObj, "memberId");
			// 用户名称
			detailBean.memberName = parseJsonBykey(contentObj, "memberName");
			// 正文
			// Stored content has image markup turned into spaces for list display.
			detailBean.content = contentReplace(parseJsonBykey(contentObj, "content"));
			// 问题帖问题内容
			detailBean.seekhelpContent = parseJsonBykey(contentObj, "seekhelpContent");
			// The empty-string guard skips getBoolean, which throws on "". org.json's getBoolean
			// accepts true/false values or "true"/"false" strings, and any other value throws, so
			// memberAvatar is then left unread.
			if (contentObj.has("is_joint")
					&& !TextUtils.isEmpty(contentObj.getString("is_joint"))) {
				// 是否是关联帖
				detailBean.is_joint = contentObj.getBoolean("is_joint");
			}
			// 作者头像
			if (contentObj.has("memberAvatar")) {
				String thumbImgStr = contentObj.getString("memberAvatar");
				DDImage imageResult = DDJsonUtils.parseBean(thumbImgStr,
						DDImage.class);
				if (imageResult != null) {
					detailBean.memberAvatar = imageResult;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detailBean;
	}

	// 解析评论 item
	public static PageListDetailBean parseSkComment(JSONObject commentObj) {

		// dataType is set after is_joint, so a bad is_joint value throws first and leaves dataType
		// at its default.
		PageListDetailBean detailBean = new PageListDetailBean();

		try {
			// ID
			detailBean.id = parseJsonBykey(commentObj, "id");
			// 类别ID
			detailBean.cid = parseJsonBykey(commentObj, "cid");
			// 评论/回复
			detailBean.commentType = parseJsonBykey(commentObj, "commentType");
			// 排序ID
			detailBean.sortId = parseJsonBykey(commentObj, "sortId");
			// 地址
			detailBean.location = parseJsonBykey(commentObj, "location");
			// 评论数
			detailBean.commentNum = parseJsonBykey(commentObj, "commentNum");
			// 关联数
			detailBean.jointNum = parseJsonBykey(commentObj, "jointNum");
			if (commentObj.has("is_joint")
					&& !TextUtils.isEmpty(commentObj.getString("is_joint"))) {
				// 是否是关联帖
				detailBean.is_joint = commentObj.getBoolean("is_joint");
			}
			// 正文
			detailBean.content = parseJsonBykey(commentObj, "content");

			// 被评论的内容
			detailBean.seekhelpContent = parseJsonBykey(commentObj, "seekhelpContent");

			// 发表时间
			detailBean.createTime = parseJsonBykey(commentObj, "createTime");
			// 用户ID
			detailBean.memberId = parseJsonBykey(commentObj, "memberId");
			// 用户名称
			detailBean.memberName = parseJsonBykey(commentObj, "memberName");
			// 评论类型
			detailBean.dataType = LIST_TYPE_COMMENT;
			
			if (commentObj.has("memberAvatar")) {
				String thumbImgStr = commentObj.getString("memberAvatar");
				DDImage imageResult = DDJsonUtils.parseBean(thumbImgStr,
						DDImage.class);
				if (imageResult != null) {
					detailBean.memberAvatar = imageResult;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detailBean;
	}

	// 关联我的问题
	public static PageListDetailBean parseSkJoint(JSONObject jointObj) {
		// No id is read for joint rows. is_joint and dataType are fixed at the end, and
		// seekhelpContent has its image markup replaced while content is kept raw.
		PageListDetailBean detailBean = new PageListDetailBean();
		try {
			// 类别ID
			detailBean.cid = parseJsonBykey(jointObj, "cid");
			// 关联类型
			detailBean.jointType = parseJsonBykey(jointObj, "jointType");
			// 用户ID
			detailBean.memberId = parseJsonBykey(jointObj, "memberId");
			// 用户名称
			detailBean.memberName = parseJsonBykey(jointObj, "memberName");
			// 发表时间
			detailBean.createTime = parseJsonBykey(jointObj, "createTime");
			// 用户头像
			if (jointObj.has("memberAvatar")) {
				String thumbImgStr = jointObj.getString("memberAvatar");
				DDImage imageResult = DDJsonUtils.parseBean(thumbImgStr,
						DDImage.class);
				if (imageResult != null) {
					detailBean.memberAvatar = imageResult;
				}
			}
			// 内容
			detailBean.content = parseJsonBykey(jointObj, "content");

			// 被关联的帖子内容
			detailBean.seekhelpContent = contentReplace(parseJsonBykey(jointObj, "seekhelpContent"));
			//我关联设为true
			detailBean.is_joint = true;
			// 类型为关联帖
			detailBean.dataType = LIST_TYPE_JOINT;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detailBean;
	}

	/**
	 * Splits on "-". Three parts fill year, month and day, and two parts fill month and day only.
	 * Any other count, or an empty input, returns a bean with none of these set; for example
	 * "x-y-z" gives year x, month y, day z.
	 */
	public static PageBaseTime parseTime(String time) {
		PageBaseTime timeBean = new PageBaseTime();
		if (!TextUtils.isEmpty(time)) {
			String[] strs = time.split("-");
			if (strs.length == 3) {
				timeBean.year = strs[0];
				timeBean.month = strs[1];
				timeBean.day = strs[2];
			} else if (strs.length == 2) {
				timeBean.month = strs[0];
				timeBean.day = strs[1];
			}
		}
		return timeBean;
	}

}
