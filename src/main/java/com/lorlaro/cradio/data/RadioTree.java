/*
 * Builds the flat RadioItem list for one level of a category, or for a keyword search, from
 * indented tree text loaded by RadioData.loadTree. Each line holds slash-separated fields with the
 * id third and the name fourth. A negative id marks a category, and leading tabs give its depth.
 * goGroup and SearchRadio clear the shared list and the dedup set, run one extraction pass, and
 * record the mode, group and key so reload can repeat the same pass. goGroup then notifies the
 * TreeCallBack.
 */
package com.lorlaro.cradio.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 电台目录，用于生成目录树，只生成指定目录的下一级，
 * 生成后的结果可以供树形目录使用，也可以供分页显示使用，
 * 每次生成后产生一个List<RadioItem>，是当前目录的所有项的内容。
 */
public class RadioTree {
	private int groupID; //当前目录号
	/**
	 * Positive ids already added in the current pass, so a radio listed under several categories
	 * appears once; it is cleared before and after each pass.
	 */
	private Set<Integer> ids; //清除重复
	private String curKeyStr; //当前关键字
	/**
	 * Chooses which pass reload repeats: true after SearchRadio, false after goGroup.
	 */
	private boolean isSearchRadio; //搜索界面，只输出符合关键字的内容
	private List<RadioItem> radioItems;
	private TreeCallBack treeCallBack;

	public RadioTree(TreeCallBack onGoGroupBack) {
		radioItems = new ArrayList<RadioItem>();
		ids = new HashSet<Integer>();
		groupID = 0;
		curKeyStr = "";
		treeCallBack = onGoGroupBack;
	}

	public int getGroupID(){
		return groupID;
	}
	
	public void setGroupID(int gid) {
		// A negative id is stored as its magnitude; any other value stores 0, e.g. -7 gives 7 and
		// 5 gives 0.
		if (gid < 0)
			groupID = -gid;
		else
			groupID = 0;
	}
	
	public List<RadioItem> getList(){
		return radioItems;
	}
	
	//加入一个内容条目，id如果是个负数，name是目录名称
	private int AddRadio(String str) {
		int ret;
		// Index 2 is the id and index 3 the name; a line with fewer than four fields returns 0 and
		// adds nothing, and a non-numeric id field throws NumberFormatException.
		String[] opts = str.split("/");
		if (opts.length < 4)
			ret = 0;
		else {
			int fid = Integer.valueOf(opts[2]);
			// Returns the parsed id even when nothing is added, so callers detect a category line
			// by a negative result; only positive ids become items.
			ret = fid;
			if (fid > 0) {
				if (ids.add(fid)) {
					radioItems.add(new RadioItem(fid, opts[3]));
				}
			}
		}
		return ret;
	}
	
	//加入一个目录条目（fid>0时去除重复）
	private int AddRadioGroup(String str) {
		int ret;
		String[] opts = str.split("/");
		if (opts.length < 4)
			ret = 0;
		else {
			int fid = Integer.valueOf(opts[2]);
			// Unlike AddRadio, a non-positive id is also added, as a category item and without
			// deduplication; e.g. "a/b/-5/News" adds an item with id -5 and name News.
			ret = fid;
			if (fid > 0) {
				if (ids.add(fid)) {
					radioItems.add(new RadioItem(fid, opts[3]));
				}
			}
			else
	    		radioItems.add(new RadioItem(ret, opts[3])); //在输出目录中加入一个分类，id是负数，name是目录名称
		}
		return ret;
	}
	
	//在搜索中输出一条目录内容
	public void AddRadioItem(RadioItem item) {
		radioItems.add(item);
	}
	
	//取得前部tab缩进数量
	private int TabLeftCount(String s) {
		// Counts only leading tabs, stopping at the first other character; e.g. "\t\ta/b/3/X"
		// gives 2.
		int ret = 0;
		String tab = "\t";
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == tab.charAt(0))
				ret++;
			else
				break;
		return ret;
	}
	
	//取得一组文件中的所有含某关键字的电台（不包括分类，ids是文件id的数组）
	private void distillRadio(String keystr, int[] ids) {
		// An empty key lists every radio line of the given trees; otherwise matching runs on a
		// lowercased copy while lines are cut from the original text.
		boolean isall = "".equals(keystr);
		if (!isall)
			keystr = keystr.toLowerCase(); //不区分大小写
		String treestr, lowtree; //treestr是原树，lowtree是小写树，用于搜索

		for (int id : ids) {
			treestr = RadioData.loadTree(id);
			if (treestr.length() > 0) {
				if (!isall) {
					lowtree = treestr.toLowerCase();
					int istart = 0;
					int ipos, istart2, ipos2;
					do {
						ipos = lowtree.indexOf(keystr, istart); //关键字在此行
						if (ipos < 0)
							break;
						else {
							// Widens the match to its whole line, from just after the previous
							// newline (or text start) to the next newline (or text end).
							istart2 = lowtree.lastIndexOf('\n', ipos); //回到行首
							if (istart2 < 0)
								istart2 = 0;
							else
								istart2++;
							ipos2 = lowtree.indexOf('\n', ipos); //到行尾
							if (ipos2 < 0)
								ipos2 = lowtree.length();

							String s2 = treestr.substring(istart2, ipos2);
							// A matched category line pulls in every following line indented
							// deeper than it; the first line at the same or lower depth ends the
							// block.
							if (AddRadio(s2) < 0) { //id为负数说明这是一个目录，把其下缩进更深的电台都加入
								int ltc = TabLeftCount(s2);
								istart = ipos2 + 1;
								while (istart < lowtree.length()) {
									ipos2 = lowtree.indexOf('\n', istart); // 下一行的结束位置
									if (ipos2 < 0)
										ipos2 = lowtree.length(); // 读到最后一个字符
									s2 = treestr.substring(istart, ipos2); //下一行串
									if (TabLeftCount(s2) <= ltc) {
										ipos2 = istart; //下次从这一行开始搜索，它也可能含关键字
										break;
									} else
										AddRadio(s2); //将这一行加入对象
									istart = ipos2 + 1;
								}
							}

							// Resumes at the line that ended the block, or at the matched line's
							// newline, so that line can still match but no line is matched twice.
							istart = ipos2;
						}
					} while (istart < lowtree.length());
				} else {
					String[] lines = treestr.split("\n");
					for (int i = 0; i < lines.length; i++)
						AddRadio(lines[i]);
				}
			}
		}
	}

	// 取得指定目录中的电台以及下一级子目录
	private void distillGroup(String keystr, int id) {
		// Unlike distillRadio, the key is matched case-sensitively against the original text.
		boolean isall = "".equals(keystr);
		String treestr = RadioData.loadTree(id);
		int istart = 0, ipos, ipos2, ltc;
		if (treestr.length() <= 0)
			return;
		if (!isall) {
			do {
				ipos = treestr.indexOf(keystr, istart); //关键字在此行
				if (ipos < 0)
					break;
				else {
					istart = treestr.lastIndexOf('\n', ipos); //回到行首
					if (istart < 0)
						istart = 0;
					else
						istart++;
					ipos2 = treestr.indexOf('\n', ipos); //到行尾
					if (ipos2 < 0)
						ipos2 = treestr.length();

					String str = treestr.substring(istart, ipos2);
					if (AddRadio(str) < 0) { //id为负数说明这是一个目录，把其下一级的条目加入
						ltc = TabLeftCount(str);
						istart = ipos2 + 1;
						while (istart < treestr.length()) {
							ipos2 = treestr.indexOf('\n', istart); // 下一行的结束位置
							if (ipos2 < 0)
								ipos2 = treestr.length(); // 读到最后一个字符
							str = treestr.substring(istart, ipos2); //下一行串
							int tc = TabLeftCount(str);
							if (tc <= ltc) { //已经离开这个目录，下次从这一行开始搜索
								ipos2 = istart;
								break;
							} else if (tc == ltc + 1)
								AddRadioGroup(str); //只加入下一级条目
							istart = ipos2 + 1;
						}
					}
					istart = ipos2;
				}
			} while (istart < treestr.length());
		} else {
			String[] lines = treestr.split("\n");
			if (lines.length > 0) {
				for (int i = 0; i < lines.length; i++) {
					// For tree 0 every line is taken; for other trees only lines with exactly one
					// leading tab.
					if (id == 0 || TabLeftCount(lines[i]) == 1)
						AddRadioGroup(lines[i]);
				}
			}
		}
	}

	/**
	 * 取得全部的符合关键字的电台
	 * @param gid 在哪个目录范围搜索
	 * @param keystr 关键字（分类的内容为关键字）
	 * */
	public void SearchRadio(int gid, String keystr) {
		isSearchRadio = true;
		groupID = gid;
		curKeyStr = keystr;
		// The local arrays declared below shadow this dedup field only inside their own blocks.
		ids.clear();
		radioItems.clear();

		// A negative gid lists all radios of tree -gid with no key. A positive gid searches,
		// case-insensitively, for "-1/" plus the key, which matches category lines with id -1
		// whose name begins with the key; the radios under those lines are then added.
		if (gid == 0) // 在15、13、12三个目录中搜索
		{
			int[] ids = { 15, 13, 12 }; //带有搜索目录的都在这
			distillRadio(keystr, ids);
		} else {
			String gkey = "";
			int id = gid;
			if (gid < 0) {
				gkey = "";
				id = -gid;
			} else if (gid > 0)
				gkey = "-1/" + keystr;
			int ids[] = { id };
			distillRadio(gkey, ids);
		}

		// The dedup set only needs to live for one pass.
		ids.clear();
	}

	/**
	 * 取得指定组中的所有子组和电台
	 * @param gid 指定组id（-1：在当前组中按keystr筛选；负数或0：取-gid组；正数：取gid组）
	 * @param keystr 分类关键字（只在gid为-1时使用）
	 */
	public void goGroup(int gid, String keystr) {
		isSearchRadio = false;
		String gkey = null;
		ids.clear();
		radioItems.clear();
		
		// Filters the current group by category name and leaves groupID unchanged. The prefixed
		// key is stored, so a reload with a positive groupID reaches the last branch, which keeps
		// this key.
		if (gid == -1)
		{
			gkey = "-1/" + keystr;
			curKeyStr = gkey; //按分类键筛选，reload时也用它
		} 
		else if (gid <= 0) {
			curKeyStr = "";
			groupID = -gid;
		} else {
			if (gid == 0)
				curKeyStr = "";
			groupID = gid;
		}
		// Uses the stored key and group, so the state set above decides the content.
		distillGroup(curKeyStr, groupID);
		ids.clear();
		if (treeCallBack != null)
			treeCallBack.onGoGroup(this);
	}
	
	public void goGroup(RadioItem treeItem) {
		goGroup(treeItem.getId(), treeItem.getName());
	}

	/**
	 * Repeats the last pass with the stored group and key; after SearchRadio, groupID holds the
	 * gid exactly as given, which may be negative.
	 */
	public void reload() {
		if (isSearchRadio)
			SearchRadio(groupID, curKeyStr);
		else
			goGroup(groupID, curKeyStr);
	}
}
